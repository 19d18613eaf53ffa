package org.galmerix.lib.onlinestore;

public final class R {

    public static final class attr {
        private attr() {}

        public static final int res_fiterDividerWidth = 2130968967;
        public static final int sysutil_dividerWidth = 2130969020;
    }
    public static final class color {
        private color() {}

        public static final int bg_brown1 = 2131099694;
        public static final int bg_fresh1 = 2131099703;
        public static final int black = 2131099723;
        public static final int store_download_button_color = 2131099984;
        public static final int store_download_button_select_color = 2131099985;
        public static final int store_gray_color = 2131099986;
        public static final int store_m_select_color = 2131099987;
        public static final int store_m_select_color_p = 2131099988;
        public static final int white = 2131100061;
    }
    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165262;
    }
    public static final class drawable {
        private drawable() {}

        public static final int blackimg = 2131230862;
        public static final int bm_btn_back_version = 2131230872;
        public static final int bm_img_bg_del = 2131230901;
        public static final int bm_img_bg_downlaod = 2131230902;
        public static final int bm_img_online_bg_top_back = 2131230933;
        public static final int bm_img_online_bg_top_back_pressed = 2131230934;
        public static final int bm_img_sticker_delete = 2131230948;
        public static final int bm_img_sticker_download = 2131230949;
        public static final int bm_main_instasquare_temp = 2131230964;
        public static final int bm_selecter_store_m_select = 2131231006;
        public static final int bm_store_button_bar_bg_shape = 2131231015;
        public static final int bm_store_button_bg_top_back_selector = 2131231016;
        public static final int bm_store_button_text_bg_shape = 2131231017;
        public static final int bm_store_list_item_bg_shape = 2131231018;
        public static final int download = 2131231342;
        public static final int img_item_select = 2131231553;
    }
    public static final class id {
        private id() {}

        public static final int FrameLayout1 = 2131296269;
        public static final int activity_bg_store_top_bar = 2131296311;
        public static final int activity_store_break = 2131296315;
        public static final int activity_store_button_bar = 2131296316;
        public static final int activity_store_exist_download = 2131296317;
        public static final int activity_store_list_view = 2131296318;
        public static final int activity_store_list_view_fl = 2131296319;
        public static final int activity_store_manager = 2131296320;
        public static final int activity_store_no_download = 2131296321;
        public static final int activity_store_top_bar = 2131296322;
        public static final int bg_img = 2131296372;
        public static final int bg_list_view = 2131296375;
        public static final int btn_img = 2131296412;
        public static final int down_bg_img = 2131296520;
        public static final int down_download_btn = 2131296521;
        public static final int down_download_btn_img = 2131296522;
        public static final int down_text = 2131296523;
        public static final int download_cursor = 2131296524;
        public static final int download_view = 2131296526;
        public static final int frm_container = 2131296606;
        public static final int imageBackGround = 2131296654;
        public static final int imageDownload = 2131296655;
        public static final int imageLike = 2131296658;
        public static final int imageNew = 2131296659;
        public static final int imageOverrideSelect = 2131296660;
        public static final int imgItemSelect = 2131296686;
        public static final int item_icon = 2131296756;
        public static final int item_image = 2131296759;
        public static final int item_layout = 2131296760;
        public static final int item_text = 2131296762;
        public static final int message = 2131296941;
        public static final int name_text = 2131296966;
        public static final int progressBar = 2131297026;
        public static final int root_view = 2131297073;
        public static final int spinnerImageView = 2131297174;
        public static final int textView1 = 2131297231;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_bm_bg_manager = 2131427358;
        public static final int activity_bm_bg_store = 2131427359;
        public static final int activity_bm_online_store = 2131427363;
        public static final int bm_dialog_download = 2131427408;
        public static final int bm_progress_custom = 2131427425;
        public static final int bm_res_view_image_item = 2131427427;
        public static final int bm_res_view_widget_selectitem = 2131427428;
        public static final int bm_view_bg_list_item = 2131427477;
        public static final int bm_view_list_downl_item = 2131427485;
    }
    public static final class string {
        private string() {}

        public static final int alert_dialog_cancel = 2131689536;
        public static final int alert_dialog_ok = 2131689537;
        public static final int content = 2131689640;
        public static final int delete = 2131689667;
        public static final int dialog_cancel = 2131689673;
        public static final int dialog_message = 2131689680;
        public static final int dialog_ok = 2131689681;
        public static final int dialog_prompt = 2131689683;
        public static final int dlg_processing = 2131689692;
        public static final int download_failure = 2131689695;
        public static final int downloaded = 2131689696;
        public static final int effect_manager = 2131689726;
        public static final int manager = 2131689851;
        public static final int menu_settings = 2131689856;
        public static final int no_downloaded = 2131689900;
        public static final int no_new_material = 2131689907;
        public static final int please_select = 2131689944;
        public static final int select_all = 2131690027;
        public static final int tag_app_from = 2131690088;
        public static final int tag_made_with = 2131690092;
        public static final int warning_failed_connectnet = 2131690341;
        public static final int warning_failed_download = 2131690343;
        public static final int warning_failed_save = 2131690344;
        public static final int warning_failed_wallpaper = 2131690346;
        public static final int warning_no_camera = 2131690348;
        public static final int warning_no_gallery = 2131690349;
        public static final int warning_no_image = 2131690350;
        public static final int warning_no_installed = 2131690351;
        public static final int warning_no_memory = 2131690352;
        public static final int warning_no_sd = 2131690353;
        public static final int warning_no_sdmemory = 2131690354;
        public static final int warning_weichat_no_installed = 2131690355;
    }
    public static final class style {
        private style() {}

        public static final int AppBaseTheme = 2131755023;
        public static final int AppTheme = 2131755024;
        public static final int Custom_Progress = 2131755201;
        public static final int DownloadDialog = 2131755205;
        public static final int MyDialog = 2131755217;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] BMHorizontalListView = new int[] {
            16842976, 16843049, 16843685, 2130968760, 2130968967 };
        public static final int BMHorizontalListView_android_divider = 1;
        public static final int BMHorizontalListView_android_fadingEdgeLength = 0;
        public static final int BMHorizontalListView_android_requiresFadingEdge = 2;
        public static final int BMHorizontalListView_fiterDividerWidth = 3;
        public static final int BMHorizontalListView_res_fiterDividerWidth = 4;
        public static final int[] SYSUtil_HorizontalListView = new int[] {
            16842976, 16843049, 16843685, 2130969020 };
        public static final int SYSUtil_HorizontalListView_android_divider = 1;
        public static final int SYSUtil_HorizontalListView_android_fadingEdgeLength = 0;
        public static final int SYSUtil_HorizontalListView_android_requiresFadingEdge = 2;
        public static final int SYSUtil_HorizontalListView_sysutil_dividerWidth = 3;
    }
}
