/*
 * Callback receiving the outcome of deep link handling; the Intent may be null.
 */
package com.ralvavan.framework.utils.deeplink;

import android.content.Intent;
import android.support.annotation.Nullable;

public interface OnDeepLinkHandledListener {

    void onDeepLinkHandled(@Nullable Intent returnIntent);

}
