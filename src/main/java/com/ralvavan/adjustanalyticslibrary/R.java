package com.ralvavan.adjustanalyticslibrary;

public final class R {
    public static final class bool {
        public static final int adjust_analytics_prod_environment = 2131820551;
    }

    public static final class string {
        public static final int adjust_analytics_default_app_token = 2131362679;
        public static final int app_name = 2131362260;
    }

    public static final class array {
        public static final int analytics_dispatcher_classes = 2131492871;
    }
}
