package com.cynevia.fishgame.cocvang;

@SuppressWarnings("all")
public final class R {
    private R() {}

    public static final class mipmap {
        public static final int icon = 0x7f010000;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 0x7f020000;
        public static final int login_failed = 0x7f020001;
        public static final int login_success = 0x7f020002;
        public static final int pay_cancel = 0x7f020003;
        public static final int pay_failed = 0x7f020004;
        public static final int pay_success = 0x7f020005;
        public static final int str_copy = 0x7f020006;

        private string() {}
    }

    public static final class xml {
        public static final int network_security_config = 0x7f030000;

        private xml() {}
    }
}
