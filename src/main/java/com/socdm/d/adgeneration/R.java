package com.socdm.d.adgeneration;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int adg_native_ad_template_banner_cta=0x7f020001;
        public static final int adg_native_ad_template_rect_cta=0x7f020002;
    }
    public static final class id {
        public static final int adg_native_ad_template_banner_view=0x7f08002a;
        public static final int adg_native_ad_template_banner_view_cta_text=0x7f08002e;
        public static final int adg_native_ad_template_banner_view_media_container=0x7f08002b;
        public static final int adg_native_ad_template_banner_view_sponsored=0x7f08002d;
        public static final int adg_native_ad_template_banner_view_title=0x7f08002c;
        public static final int adg_native_ad_template_rect_view=0x7f08002f;
        public static final int adg_native_ad_template_rect_view_cta_text=0x7f080033;
        public static final int adg_native_ad_template_rect_view_media_container=0x7f080030;
        public static final int adg_native_ad_template_rect_view_sponsored=0x7f080032;
        public static final int adg_native_ad_template_rect_view_title=0x7f080031;
    }
    public static final class layout {
        public static final int adg_native_ad_template_banner_view=0x7f030000;
        public static final int adg_native_ad_template_rect_view=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
}
