package com.ralvavan.dp.kioskwidgets.monitoring;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so ProfiledAccess can read it by reflection; only fields declared directly on
 * the scanned class are seen.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DataRestriction {

    /**
     *
     * @return the key name (as used in {@link Monitored#getInfos()} map) that this annotation is relative to.
     */
    String key();

    /**
     *
     * @return the profile level which at least guarantees the access to the relative key
     */
    ProfiledMonitor.MonitoringProfile profile() default ProfiledMonitor.MonitoringProfile.TESTER;

}
