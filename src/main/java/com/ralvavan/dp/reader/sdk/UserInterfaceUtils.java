/*
 * Translates feature codes and menu item codes between the values the SDK uses and the values the
 * reader uses internally, and gives short labels for SDK codes. The two feature mappings are exact
 * inverses over the same eleven codes. For unknown feature codes, the mapping and label methods
 * throw a RuntimeException when ReaderEngineConstants.DEBUG_MODE is set; otherwise they return -2
 * or a fixed label. Menu item methods never throw and return -1 or "Unknown" for unknown codes.
 */
package com.ralvavan.dp.reader.sdk;

import com.ralvavan.dp.reader.engine.ReaderEngineConstants;

public class UserInterfaceUtils {


    /**
     * For example, SDK 5 (TOC) becomes internal 3, and mapFeatureCodeFromInternalToSDK turns 3
     * back into 5. Codes 1, 2, 12, 20 and -1 keep their value in both directions.
     */
    public static int mapFeatureCodeFromSDKToInternal(int featureCode) {
        switch (featureCode) {
            case 1: // menu bar
                return 1;
            case 2: // browse bar
                return 2;
            case 5: // TOC
                return 3;
            case 3: // help
                return 100;
            case 4: // settings
                return 101;
            case 6: // search
                return 4;
            case 7: // annotations
                return 6;
            case 12: // comics annotation previews
                return 12;
            case 8: // reflow
                return 7;
            case 20: // side toolbar
                return 20;
            case -1: // all features
                return -1;
            // Any other code, 0 included, reaches this branch. -2 stays distinct from -1, which
            // stands for all features.
            default:
                if(ReaderEngineConstants.DEBUG_MODE) {
                    throw new RuntimeException("Unknown feature code");
                }
                return -2;
        }
    }

    /**
     * Labels cover the same SDK codes as mapFeatureCodeFromSDKToInternal, and unknown codes get
     * the same debug-mode throw.
     */
    public static String getStringFromSDKFeatureCode(int featureCode) {
        switch (featureCode) {
            case 1:
                return "Menu";
            case 2:
                return "Browse";
            case 5:
                return "TOC";
            case 3:
                return "Help";
            case 4:
                return "Settings";
            case 6:
                return "Search";
            case 7:
                return "Annots";
            case 12:
                return "Comics Annotations";
            case 8:
                return "Reflow";
            case 20:
                return "Side Toolbar";
            case -1:
                return "All";
            default:
                if(ReaderEngineConstants.DEBUG_MODE) {
                    throw new RuntimeException("Unknown feature code");
                }
                return "Unknown feature code";
        }
    }

    /**
     * Inverse of mapFeatureCodeFromSDKToInternal: for example, internal 100 (help) returns SDK 3,
     * and internal 4 (search) returns SDK 6.
     */
    public static int mapFeatureCodeFromInternalToSDK(int featureCode) {
        switch (featureCode) {
            case 1: // menu bar
                return 1;
            case 2: // browse bar
                return 2;
            case 3: // TOC
                return 5;
            case 100: // help
                return 3;
            case 101: // settings
                return 4;
            case 4: // search
                return 6;
            case 6: // annotations
                return 7;
            case 12: // comics annotation previews
                return 12;
            case 7: // reflow
                return 8;
            case 20: // side toolbar
                return 20;
            case -1: // all features
                return -1;
            default:
                if(ReaderEngineConstants.DEBUG_MODE) {
                    throw new RuntimeException("Unknown feature code");
                }
                return -2;
        }
    }

    /**
     * Menu item SDK codes reuse the SDK feature numbers for shared items (5 is TOC in both) and
     * add 1000 to 1003. The internal menu codes differ from the internal feature codes, though:
     * TOC is 20 here but 3 as a feature. SDK 1 has no menu item and maps to -1.
     */
    public static int mapMenuItemCodeFromSDKToInternal(int featureCode) {
        switch (featureCode) {
            case 8: // reflow
                return 30;
            case 5: // TOC
                return 20;
            case 4: // settings
                return 2;
            case 2: // browser
                return 4;
            case 3: // help
                return 3;
            case 7: // annotations
                return 13;
            case 6: // search
                return 16;
            case 1000: // close
                return 1;
            case 1001: // summary
                return 7;
            case 1002: // bookmark
                return 11;
            case 1003: // screenshot
                return 24;
            // Unknown menu item codes return -1 with no debug-mode throw. Here -1 means unmapped,
            // not all features as in the feature mappings.
            default:
                return -1;
        }
    }

    /**
     * Labels cover the same eleven SDK menu item codes as mapMenuItemCodeFromSDKToInternal; any
     * other code gets "Unknown".
     */
    public static String getStringFromSDKMenuItemCode(int featureCode) {
        switch (featureCode) {
            case 8:
                return "Reflow";
            case 5:
                return "TOC";
            case 4:
                return "Settings";
            case 2:
                return "Browser";
            case 3:
                return "Help";
            case 7:
                return "Annots";
            case 6:
                return "Search";
            case 1000:
                return "Close";
            case 1001:
                return "Summary";
            case 1002:
                return "Bookmark";
            case 1003:
                return "Screenshot";
            default:
                return "Unknown";
        }
    }


    /**
     * Not a strict inverse: internal 12 and 13 both return SDK 7, so internal 12 comes back as 13
     * after a round trip (12, then 7, then 13).
     */
    public static int mapMenuItemCodeFromInternalToSDK(int featureCode) {
        switch (featureCode) {
            case 30: // reflow
                return 8;
            case 20: // TOC
                return 5;
            case 2: // settings
                return 4;
            case 4: // browser
                return 2;
            case 3: // help
                return 3;
            case 12:
            case 13: // annotations
                return 7;
            case 16: // search
                return 6;
            case 1: // close
                return 1000;
            case 7: // summary
                return 1001;
            case 11: // bookmark
                return 1002;
            case 24: // screenshot
                return 1003;
            default:
                return -1;
        }
    }
}
