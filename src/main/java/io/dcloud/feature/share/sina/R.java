package io.dcloud.feature.share.sina;

public final class R {
    private R() {}
    public static final class drawable {
        public static int retry_btn_default=0x7f0700fa;
        public static int retry_btn_press=0x7f0700fb;
        public static int retry_btn_selector=0x7f0700fc;
        public static int weibosdk_common_shadow_top=0x7f070161;
        public static int weibosdk_empty_failed=0x7f070162;
        private drawable() {}
    }
    public static final class string {
        public static int dcloud_feature_share_sina_error_web_image_morethan_128KB=0x7f1000bb;
        public static int dcloud_feature_share_sina_error_web_image_multi=0x7f1000bc;
        public static int dcloud_feature_share_sina_plugin_des=0x7f1000bd;
        public static int dcloud_feature_share_sina_plugin_name=0x7f1000be;
        public static int dcloud_feature_share_sina_type_param_error=0x7f1000bf;
        public static int dcloud_feature_share_sina_web_title=0x7f1000c0;
        public static int dcloud_feature_share_sina_x86_not_support=0x7f1000c1;
        private string() {}
    }
}
