package com.ralvavan.dp.reader.model.stats;

/**
 * StatEventType is the type of event for report in statistics system.
 */
public enum StatEventType
{
    KIOSKBUYCOMPLETED,
    KIOSKBUYCANCELED,
    KIOSKREADISSUE,
    KIOSKLAUNCHAPP,
    KIOSKDOWNLOADISSUE,
    KIOSKREMOVEISSUE,
    KIOSKUSERLOGIN,
    KIOSKUSERLOGOUT,

/** An event for read page. */
    READ,
    /** An event for read video. */
    VIDEO,
    /**
     * An event for open web browser.
     **/
    LINK,
    /**
     * An event podcast playback start.
     **/
    PODCAST,
    /**
     * An event reading session start.
     **/
    STARTSESSION,
    /**
     * An event reading session stop.
     **/
    STOPSESSION,
    /**
     * An event action linked with object.
     **/
    ACTION,
    /**
     * An event click on image in full screen.
     **/
    IMAGEFULLSCREEN,
    /**
     * An event click on slideshow in full screen.
     **/
    SLIDESHOWFULLSCREEN,
    /**
     * Scroll in slidehsow in page (not in full screen).
     **/
    SLIDESHOWSCROLL,

    /**
     * Karaoke text play
     **/
    KARAOKE,
    /**
     * Comic mode
     **/
    COMIC,
    /**
     * Guided Reading mode
     **/
    GUIDEDREADING,
    /**
     * Sublayour mode
     **/
    SUBLAYOUT,
    /**
     * Drag an object.
     **/
    DRAGACTION,
    /**
     * add note in page.
     **/
    ADDNOTE,
    /**
     * remove note in page.
     **/
    REMOVENOTE,
    /**
     * add bookmark in page.
     **/
    ADDBOOKMARK,
    /**
     * remove bookmark in page.
     **/
    REMOVEBOOKMARK,
    /**
     * open show notes&bookmarks views.
     **/
    SHOWNOTESANDBOOKMARKS,
    /**
     * open help view.
     **/
    SHOWHELP,
    /**
     * open show of settings view.
     **/
    SHOWSETTIGNS,
    /**
     * search in content
     **/
    SEARCHINCONTENT,
    /**
     * go to summary.
     **/
    GOTOSUMMARY,
    /**
     * event show all pages.
     **/
    SHOWALLPAGES,
    /**
     * event show table of content.
     **/
    SHOWTOC,

    /** An event for content view. */
    CONTENT_VIEW;

    /**
     * These strings are the names sent in reports, so changing one changes reported data. Every
     * constant is mapped; the default branch is reached only by constants added later without a
     * case.
     */
    @Override
    public String toString()
    {
        String res = null;
        switch (this)
        {
            case READ:
                res = "readPage";
                break;
            case VIDEO:
                res = "watchVideo";
                break;
            case LINK:
                res = "openLink";
                break;
            case PODCAST:
                res = "listenAudio";
                break;
            case STARTSESSION:
                res = "startReading";
                break;
            case STOPSESSION:
                res = "stopReading";
                break;
            case ACTION:
                res = "action";
                break;
            case IMAGEFULLSCREEN:
                res = "imageFullscreen";
                break;
            case SLIDESHOWFULLSCREEN:
                res = "slideshowFullscreen";
                break;
            case SLIDESHOWSCROLL:
                res = "slideshowScroll";
                break;
            case KARAOKE:
                res = "playReadAloud";
                break;
            case COMIC:
                res = "readComic";
                break;
            case GUIDEDREADING:
                res = "launchGuidedReading";
                break;
            case SUBLAYOUT:
                res = "displaySubLayout";
                break;
            case DRAGACTION:
                res = "dragObject";
                break;
            case ADDNOTE:
                res = "addNote";
                break;
            case REMOVENOTE:
                res = "removeNote";
                break;
            case ADDBOOKMARK:
                res = "addBookmark";
                break;
            case REMOVEBOOKMARK:
                res = "removeBookmark";
                break;
            case SHOWHELP:
                res = "showHelp";
                break;
            // The constant is spelled SHOWSETTIGNS, but the reported name is spelled correctly.
            case SHOWSETTIGNS:
                res = "showSettings";
                break;
            case SHOWNOTESANDBOOKMARKS:
                res = "showNotesAndBookmarks";
                break;
            case SEARCHINCONTENT:
                res = "searchInContent";
                break;
            case GOTOSUMMARY:
                res = "goToSummary";
                break;
            case SHOWALLPAGES:
                res = "showAllPages";
                break;
            case SHOWTOC:
                res = "showTOC";
                break;
            case KIOSKUSERLOGIN:
                res = "login";
                break;
            case KIOSKUSERLOGOUT:
                res = "logout";
                break;
            case KIOSKBUYCOMPLETED:
                res = "buy";
                break;
            case KIOSKBUYCANCELED:
                res = "cancelBuy";
                break;
            // Kiosk events use short names; "read" is not the same as the "readPage" sent for
            // READ.
            case KIOSKREADISSUE:
                res = "read";
                break;
            case KIOSKDOWNLOADISSUE:
                res = "download";
                break;
            case KIOSKREMOVEISSUE:
                res = "remove";
                break;
            case KIOSKLAUNCHAPP:
                res = "launchApp";
                break;
            case CONTENT_VIEW:
                res = "content_view";
                break;
            default:
                res = "unknownEvent";
                break;
        }
        return res;
    }
}
