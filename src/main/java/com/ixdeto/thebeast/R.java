package com.ixdeto.thebeast;

public final class R {
    private R() {}
    public static final class drawable {
        public static int icon=0x7f0700d5;
        private drawable() {}
    }
    public static final class string {
        public static int app_name=0x7f10001c;
        private string() {}
    }
    public static final class style {
        public static int DCloudActivityTheme=0x7f1100a5;
        public static int DCloudTranslucentTheme=0x7f1100a8;
        private style() {}
    }
}
