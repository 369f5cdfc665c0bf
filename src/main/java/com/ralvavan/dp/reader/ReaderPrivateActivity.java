package com.ralvavan.dp.reader;

/**
 * The reader as the kiosk application declares it: the application starts this activity in place
 * of {@link ReaderActivity} (see KioskUtils.startReader), so its manifest entry (task, theme,
 * configuration changes) is the application's own.
 */
public class ReaderPrivateActivity extends ReaderActivity {
}
