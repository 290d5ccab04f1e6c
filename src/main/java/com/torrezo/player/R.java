package com.torrezo.player;

public final class R {

    public static final class color {
        
        
        public static int colorPrimary = 2131099718;
        
        
        public static int colorPrimaryDark = 2131099719;
        
        
        public static int splashscreen_background = 2131100004;
        
        private color() {
        }
    }

    public static final class drawable {
        
        
        public static int ic_launcher_background = 2131230996;
        
        
        public static int rn_edit_text_material = 2131231113;
        
        
        public static int src_images_bin = 2131231114;
        
        
        public static int src_images_logo = 2131231115;
        
        
        public static int src_images_logout = 2131231116;
        
        
        public static int src_images_pair = 2131231117;
        
        
        public static int src_images_pairing = 2131231118;
        
        
        public static int tvicon = 2131231123;
        
        private drawable() {
        }
    }

    public static final class integer {
        
        
        public static int react_native_dev_server_port = 2131427351;
        
        private integer() {
        }
    }

    public static final class mipmap {
        
        
        public static int ic_launcher = 2131623936;
        
        
        public static int ic_launcher_adaptive_back = 2131623937;
        
        
        public static int ic_launcher_adaptive_fore = 2131623938;
        
        
        public static int ic_launcher_round = 2131623939;
        
        private mipmap() {
        }
    }

    public static final class raw {
        
        public static int keep = 2131755009;
        
        private raw() {
        }
    }

    public static final class string {
        
        
        public static int app_name = 2131820573;
        
        
        public static int default_web_client_id = 2131820635;
        
        
        public static int expo_runtime_version = 2131820717;
        
        
        public static int expo_splash_screen_resize_mode = 2131820718;
        
        
        public static int expo_splash_screen_status_bar_translucent = 2131820719;
        
                public static int gcm_defaultSenderId = 2131820727;
                public static int google_api_key = 2131820728;
                public static int google_app_id = 2131820729;
                public static int google_crash_reporting_api_key = 2131820730;
                public static int google_storage_bucket = 2131820731;
        
        
        public static int project_id = 2131820794;
        
        private string() {
        }
    }

    public static final class style {
        
        
        public static int AppTheme = 2131886090;
        
        
        public static int ResetEditText = 2131886380;
        
        
        public static int Theme_App_SplashScreen = 2131886521;
        
        private style() {
        }
    }

    private R() {
    }
}
