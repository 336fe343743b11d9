package com.lorvinex.sg423.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int ic_launcher = 2131230981;
        public static final int ic_launcher_background = 2131230982;
        public static final int ic_launcher_foreground = 2131230983;
        public static final int lebian_main_background_normal = 2131231040;
        public static final int qk_game_load01 = 2131231055;
        public static final int qk_game_load02 = 2131231056;
        public static final int qk_game_load03 = 2131231057;
        public static final int qk_game_load04 = 2131231058;
        public static final int qk_game_load05 = 2131231059;
        public static final int qk_game_load06 = 2131231060;
        public static final int qk_game_load07 = 2131231061;
        public static final int qk_game_load08 = 2131231062;
        public static final int qk_game_loadbg = 2131231063;
        public static final int qk_game_loading = 2131231064;
    }

    public static final class id {
        private id() {
        }

        public static final int qk_img_loading = 2131362165;
    }

    public static final class layout {
        private layout() {
        }

        public static final int qk_game_view_loading = 2131558467;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int app_icon = 2131623936;
    }

    public static final class raw {
        private raw() {
        }

        public static final int splash_video = 2131689472;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131755047;
        public static final int facebook_app_id = 2131755120;
        public static final int fb_login_protocol_scheme = 2131755124;
        public static final int server_client_id = 2131755200;
    }

    public static final class style {
        private style() {
        }

        public static final int qk_game_style_loading = 2131820968;
    }

    public static final class xml {
        private xml() {
        }

        public static final int filepaths = 2131951617;
    }
}
