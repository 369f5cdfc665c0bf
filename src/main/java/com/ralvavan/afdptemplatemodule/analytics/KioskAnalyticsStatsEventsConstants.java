/*
 * Holds the string constants used as names for kiosk analytics: screen names (VIEW_), event path
 * pieces (EVENTS_) and job names (JOB_). Most EVENTS_ values begin with a slash. Each outcome
 * value is built by joining a base piece with a suffix, so all outcomes of one action share the
 * same prefix.
 */
package com.ralvavan.afdptemplatemodule.analytics;

/**
 * Contains usefull constants for KioskAnalytics
 */
public class KioskAnalyticsStatsEventsConstants {

    /**
     * The standard and special store and library screens differ only by their prefix,
     * "standardIssue/" or "specialIssue/".
     */
    public final static String VIEW_STORE_STANDARD = "standardIssue/Store";
    public final static String VIEW_LIBRARY_STANDARD = "standardIssue/Library";
    public final static String VIEW_MORE_INFO = "MoreInfo";
    public final static String VIEW_SETTINGS = "Settings";
    public final static String VIEW_ACCOUNT = "Account";
    public final static String VIEW_WEBPAGE = "WebPage";
    public final static String VIEW_SPLASHSCREEN = "SplashScreen";
    public final static String VIEW_SUBSCRIPTION = "Subscription";
    public final static String VIEW_ISSUE_DETAIL_STANDARD = "IssueDetail";
    public final static String VIEW_STORE_SPECIAL = "specialIssue/Store";
    public final static String VIEW_LIBRARY_SPECIAL = "specialIssue/Library";

    /**
     * EVENTS_ACCOUNT has the same text as VIEW_ACCOUNT, "Account". EVENTS_SUBSCRIPTION ends with a
     * slash, which VIEW_SUBSCRIPTION does not.
     */
    public final static String EVENTS_ACCOUNT = "Account";
    public final static String EVENTS_SUBSCRIPTION = "Subscription/";
    /**
     * The base already ends in a slash and the suffix starts with one, so this value is
     * "Subscription//Succeeded".
     */
    public final static String EVENTS_SUBSCRIPTION_SUCCEEDED = EVENTS_SUBSCRIPTION + "/Succeeded";
    public final static String EVENTS_SUBSCRIPTION_CANCELED = EVENTS_SUBSCRIPTION + "/Canceled";
    public final static String EVENTS_OBTAIN = "/Get";
    /**
     * Built from EVENTS_OBTAIN, this gives "/Get/Canceled". The purchase pair below follows the
     * same pattern, for example "/Purchase/Succeeded".
     */
    public final static String EVENTS_OBTAIN_CANCELED = EVENTS_OBTAIN + "/Canceled";
    public final static String EVENTS_OBTAIN_SUCCEEDED = EVENTS_OBTAIN + "/Succeeded";
    public final static String EVENTS_PURCHASE = "/Purchase";
    public final static String EVENTS_PURCHASE_CANCELED = EVENTS_PURCHASE + "/Canceled";
    public final static String EVENTS_PURCHASE_SUCCEEDED = EVENTS_PURCHASE + "/Succeeded";
    public final static String EVENTS_DOWNLOAD_CANCEL = "/Download/Canceled";
    public final static String EVENTS_DOWNLOAD_SUCCEEDED = "/Download/Succeeded";
    public final static String EVENTS_DOWNLOAD_FAIL = "/Download/Failed";
    public final static String EVENTS_REMOVE = "/Remove";
    public final static String EVENTS_READER_CLICK_LINK = "/ClickLink";
    public final static String EVENTS_READER_VIDEO = "/Video";
    public final static String EVENTS_READER_AUDIO = "/Audio";
    public final static String EVENTS_READ = "/Read";

    /**
     * JOB_DOWNLOAD and JOB_START_READER begin with a colon. Link, Unlink and Restore have no
     * leading separator.
     */
    public final static String JOB_LINK = "Link";
    public final static String JOB_UNLINK = "Unlink";
    public final static String JOB_RESTORE = "Restore";
    public final static String JOB_DOWNLOAD = ":Download";
    public final static String JOB_START_READER = ":StartRead";
}
