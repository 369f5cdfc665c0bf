/*
 * Creates a layout element instance bound to the given Android context.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.content.Context;

public interface LEFactoryRunnable {

    LayoutElement<?> create(Context context);
}
