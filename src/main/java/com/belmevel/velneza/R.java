package com.belmevel.velneza;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int processing_throbber=0x7f040000;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_image=0x7f020000;
        public static final int brushed_metal_full=0x7f020001;
        public static final int brushed_metal_strip_800x185=0x7f020002;
        public static final int brushed_metal_strip_flipped_800x185=0x7f020003;
        public static final int brushed_metal_strip_no_shadow=0x7f020004;
        public static final int button_activate_406x150=0x7f020005;
        public static final int button_email_150x150=0x7f020006;
        public static final int button_facebook_150x150=0x7f020007;
        public static final int button_fusion_io_150x150=0x7f020008;
        public static final int button_go_150x150=0x7f020009;
        public static final int button_ok_150x150=0x7f02000a;
        public static final int button_redo=0x7f02000b;
        public static final int button_save_150x150=0x7f02000c;
        public static final int button_twitter_150x150=0x7f02000d;
        public static final int camera=0x7f02000e;
        public static final int camera_bottom_bar=0x7f02000f;
        public static final int camera_button=0x7f020010;
        public static final int camera_button_enabled=0x7f020011;
        public static final int camera_button_image=0x7f020012;
        public static final int camera_button_pressed=0x7f020013;
        public static final int camera_switch=0x7f020014;
        public static final int camera_switch_img=0x7f020015;
        public static final int camera_tool_button=0x7f020016;
        public static final int camera_tool_button_enabled=0x7f020017;
        public static final int camera_tool_button_pressed=0x7f020018;
        public static final int camera_tool_main_button=0x7f020019;
        public static final int camera_tool_main_button_enabled=0x7f02001a;
        public static final int camera_tool_main_button_pressed=0x7f02001b;
        public static final int chin_selector_inner=0x7f02001c;
        public static final int choose_image_button=0x7f02001d;
        public static final int close=0x7f02001e;
        public static final int crazy_girl=0x7f02001f;
        public static final int eye_selector_inner=0x7f020020;
        public static final int face_position_overlay_640x640=0x7f020021;
        public static final int face_position_overlay_640x768=0x7f020022;
        public static final int facebook_icon=0x7f020023;
        public static final int faces_623x508=0x7f020024;
        public static final int floating_panels=0x7f020025;
        public static final int fusion_face_logo=0x7f020026;
        public static final int fusion_io=0x7f020027;
        public static final int gallery_image_button=0x7f020028;
        public static final int icon=0x7f020029;
        public static final int instructions_529x122=0x7f02002a;
        public static final int logo_text_598x85=0x7f02002b;
        public static final int message_adjust_markers=0x7f02002c;
        public static final int mouth_selector_inner=0x7f02002d;
        public static final int one=0x7f02002e;
        public static final int place_holder=0x7f02002f;
        public static final int processing_lights0=0x7f020030;
        public static final int processing_lights1=0x7f020031;
        public static final int processing_lights2=0x7f020032;
        public static final int processing_lights3=0x7f020033;
        public static final int processing_lights4=0x7f020034;
        public static final int processing_lights5=0x7f020035;
        public static final int processing_lights_bg=0x7f020036;
        public static final int test_square=0x7f020037;
        public static final int test_tall=0x7f020038;
        public static final int zero=0x7f020039;
    }
    public static final class id {
        public static final int activate_button=0x7f08000d;
        public static final int back_button=0x7f08002c;
        public static final int banner=0x7f08000e;
        public static final int bottomShareToolBar=0x7f08002b;
        public static final int bottom_background=0x7f08002e;
        public static final int button_cancel=0x7f080003;
        public static final int button_capture=0x7f080002;
        public static final int button_retake=0x7f080023;
        public static final int button_switch_camera=0x7f080001;
        public static final int button_use=0x7f080021;
        public static final int camera_image_button=0x7f080026;
        public static final int camera_overlay=0x7f080000;
        public static final int captured_image=0x7f080020;
        public static final int distorted_image=0x7f080018;
        public static final int dragable_overlay=0x7f08000c;
        public static final int email_share_button=0x7f080031;
        public static final int facePointSelector=0x7f08000b;
        public static final int face_point_selector_instructions_image=0x7f08001e;
        public static final int face_point_selector_view=0x7f080009;
        public static final int facebook_share_button=0x7f08002f;
        public static final int fusion_io_logo=0x7f080014;
        public static final int gallery_detail_view=0x7f080005;
        public static final int gallery_list_view=0x7f08000f;
        public static final int go_button=0x7f080015;
        public static final int home_screen_root_view=0x7f080011;
        public static final int image=0x7f080008;
        public static final int image_gallery_image_button=0x7f080028;
        public static final int image_processing_activiy_view=0x7f080016;
        public static final int image_processing_background_view=0x7f08001a;
        public static final int image_processing_frame_layout=0x7f080017;
        public static final int instruction_message=0x7f08001d;
        public static final int instruction_screen_view=0x7f08001c;
        public static final int list=0x7f080010;
        public static final int logo=0x7f080012;
        public static final int ok_button=0x7f08001f;
        public static final int photo_gallery_image_button=0x7f080027;
        public static final int photo_instructions_image=0x7f080013;
        public static final int preview=0x7f080004;
        public static final int preview_notice=0x7f080022;
        public static final int processing_message=0x7f08001b;
        public static final int relativeLayout1=0x7f080019;
        public static final int save_image_button=0x7f080032;
        public static final int select_image_instructions=0x7f080025;
        public static final int select_image_view=0x7f080024;
        public static final int share_distorted_image_view=0x7f080029;
        public static final int silver_bar=0x7f08000a;
        public static final int text=0x7f080007;
        public static final int top_banner=0x7f080006;
        public static final int twitter_share_button=0x7f080030;
        public static final int twitterlogin=0x7f080033;
        public static final int visit_website=0x7f08002d;
        public static final int webview=0x7f08002a;
    }
    public static final class layout {
        public static final int camera_overlay=0x7f030000;
        public static final int camera_preview=0x7f030001;
        public static final int distored_image=0x7f030002;
        public static final int face_point_selector=0x7f030003;
        public static final int gallery=0x7f030004;
        public static final int home_screen=0x7f030005;
        public static final int image_processing_view=0x7f030006;
        public static final int instruction_screen=0x7f030007;
        public static final int list_item=0x7f030008;
        public static final int preview_captured_image=0x7f030009;
        public static final int select_image=0x7f03000a;
        public static final int share_distorted_image_activity=0x7f03000b;
        public static final int twitter_login=0x7f03000c;
    }
    public static final class raw {
        public static final int facegrid0=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int hello=0x7f070000;
        public static final int image_processing_message=0x7f070002;
    }
    public static final class style {
        public static final int cameraToolButtonStyle=0x7f060000;
        public static final int cameraToolMainButtonStyle=0x7f060001;
        public static final int GalleryHeaderText=0x7f060003;
        public static final int ImageProcessingMessage=0x7f060002;
    }
}
