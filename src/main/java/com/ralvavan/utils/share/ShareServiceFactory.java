/*
 * Builds an IShare for a chosen share service. Each ShareServiceEnum constant carries three
 * values: the app package name used to match installed apps, an optional class name of a dedicated
 * IShare implementation, and a display name.
 */
package com.ralvavan.utils.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

public class ShareServiceFactory
{
    /**
     * Enum constants are single shared objects, so the setters change these values for the whole
     * process.
     */
    public enum ShareServiceEnum
    {
        GMAIL("com.google.android.gm", null, "Gmail"),
        FACEBOOK("com.facebook.katana", "com.ralvavan.utils.share.facebook", "Facebook"),
        TWITTER("com.twitter.android", null, "Twitter"),
        PINTEREST("com.pinterest.android", "com.ralvavan.utils.share.pinterest", "Pinterest"),
        GOOGLE_PLUS("com.google.android.apps.plus", "com.ralvavan.utils.share.googleplus", "Google+"),
        /**
         * ALL has no package name and no class; create maps it to a DefaultShare with no service
         * filter.
         */
        ALL(null, null, "Application Store");

        private String _packageName;
        private String _displayName;
        private String _classPath;

        ShareServiceEnum(String packageName, String classPath, String displayName)
        {
            _packageName = packageName;
            _displayName = displayName;
            setClassPath(classPath);
        }

        public String getPackageName()
        {
            return _packageName;
        }

        public void setPackageName(String _packageName)
        {
            this._packageName = _packageName;
        }

        public void setDisplayName(String _displayName)
        {
            this._displayName = _displayName;
        }

        public String getDisplayName()
        {
            return _displayName;
        }

        public String getClassPath()
        {
            return _classPath;
        }

        public void setClassPath(String _classPath)
        {
            this._classPath = _classPath;
        }
    }

    /**
     * Starts from a DefaultShare limited to the chosen service. If the service has a class name,
     * it tries to replace that with the named class, built through a constructor taking a Context.
     * A missing class or any reflective failure leaves the DefaultShare in place; GMAIL, for
     * example, has no class name and always gets the DefaultShare.
     */
    public IShare create(Activity activity, ShareServiceEnum type)
    {
        IShare result = null;

        if (type == ShareServiceEnum.ALL)
        {
            result = new DefaultShare(activity);
        }
        else
        {
            try
            {
                result = new DefaultShare(activity);
                ((DefaultShare) result).addShareService(type);
                try
                {
                    if (!TextUtils.isEmpty(type.getClassPath()))
                    {
                        result = (IShare) Class.forName(type.getClassPath()).getDeclaredConstructor(Context.class).newInstance(activity);
                    }
                }
                catch (ClassNotFoundException e)
                {
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;

    }

}
