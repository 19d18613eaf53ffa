package org.galmerix.lib.sysvideoselector;

public final class R {
	public final static class anim {
		public static final int bm_video_appear = 2130771986;

		public static final int bm_video_disappear = 2130771987;

		private anim() {
		}
	}

	public final static class attr {
		public static final int sysutil_dividerWidth = 2130969020;

		private attr() {
		}
	}

	public final static class color {
		public final static int album_bar_color = 2131099675;

		public final static int album_bar_text_color = 2131099676;

		public final static int album_confirm_button_color = 2131099677;

		public final static int album_confirm_button_dn_color = 2131099678;

		public final static int album_list_bg_color = 2131099680;

		public final static int album_list_divid_color = 2131099681;

		public final static int album_list_text_color = 2131099682;

		public final static int bg_bg_color = 2131099692;

		public final static int bg_bg_sel_color = 2131099693;

		public final static int bg_brown1 = 2131099694;

		public final static int bg_brown2 = 2131099695;

		public final static int bg_brown3 = 2131099697;

		public final static int bg_brown4 = 2131099698;

		public final static int bg_brown5 = 2131099699;

		public final static int bg_brown6 = 2131099701;

		public final static int bg_fresh1 = 2131099703;

		public final static int bg_fresh2 = 2131099706;

		public final static int bg_fresh3 = 2131099707;

		public final static int bg_fresh4 = 2131099708;

		public final static int bg_fresh5 = 2131099709;

		public final static int bg_fresh6 = 2131099710;

		public final static int bg_purple1 = 2131099716;

		public final static int bg_purple2 = 2131099717;

		public final static int bg_purple3 = 2131099718;

		public final static int bg_purple4 = 2131099719;

		public final static int bg_purple5 = 2131099720;

		public final static int bg_purple6 = 2131099721;

		public final static int black = 2131099723;

		public final static int bottom_green = 2131099730;

		public final static int color_text = 2131099786;

		public final static int contact_nopressed = 2131099799;

		public final static int contact_pressed = 2131099800;

		public final static int followme_nopressed = 2131099834;

		public final static int followme_pressed = 2131099835;

		public final static int ftresizebar_text = 2131099847;

		public final static int grey = 2131099848;

		public final static int main_bg = 2131099896;

		public final static int main_text = 2131099899;

		public final static int setting_nopressed = 2131099950;

		public final static int setting_pressed = 2131099951;

		public final static int share_bg = 2131099953;

		public final static int size_nopressed = 2131099963;

		public final static int size_pressed = 2131099964;

		public final static int top_gray = 2131100027;

		public final static int translucent = 2131100028;

		public final static int transparent = 2131100029;

		public final static int white = 2131100061;

		private color() {
		}
	}

	public final static class drawable {
		public static final int bm_process_dlg_anim = 2131230985;

		public static final int bm_process_dlg_icon_0 = 2131230986;

		public static final int bm_process_dlg_icon_1 = 2131230987;

		public static final int bm_process_dlg_icon_10 = 2131230988;

		public static final int bm_process_dlg_icon_11 = 2131230989;

		public static final int bm_process_dlg_icon_2 = 2131230990;

		public static final int bm_process_dlg_icon_3 = 2131230991;

		public static final int bm_process_dlg_icon_4 = 2131230992;

		public static final int bm_process_dlg_icon_5 = 2131230993;

		public static final int bm_process_dlg_icon_6 = 2131230994;

		public static final int bm_process_dlg_icon_7 = 2131230995;

		public static final int bm_process_dlg_icon_8 = 2131230996;

		public static final int bm_process_dlg_icon_9 = 2131230997;

		public static final int bm_progress_custom_bg = 2131230998;

		public static final int bm_video_album_list_divider = 2131231086;

		public static final int bm_video_btn_single_picture_select_camera = 2131231087;

		public static final int bm_video_btn_single_picture_select_gallery = 2131231088;

		public static final int bm_video_confirm_btn_color = 2131231089;

		public static final int bm_video_del = 2131231090;

		public static final int bm_video_ic_action_previous_item = 2131231091;

		public static final int bm_video_ic_select_dir = 2131231092;

		public static final int bm_video_list_item = 2131231093;

		public static final int bm_video_pic_thumb = 2131231094;

		public static final int bm_video_selected_border = 2131231095;

		public static final int bm_video_single_picture_selector_camera = 2131231096;

		public static final int bm_video_single_picture_selector_camera_press = 2131231097;

		public static final int bm_video_single_picture_selector_gallery = 2131231098;

		public static final int bm_video_single_picture_selector_gallery_press = 2131231099;

		public static final int bm_video_video = 2131231100;

		private drawable() {
		}
	}

	public final static class id {
		public final static int message = 2131296941;

		public final static int spinnerImageView = 2131297174;

		public final static int video_sel_ChooseBarView1 = 2131297417;

		public final static int video_sel_ChooseScrollView1 = 2131297418;

		public final static int video_sel_FrameLayout1 = 2131297419;

		public final static int video_sel_btBack = 2131297420;

		public final static int video_sel_btNext = 2131297421;

		public final static int video_sel_btOK = 2131297422;

		public final static int video_sel_btRight = 2131297423;

		public final static int video_sel_checkBox1 = 2131297424;

		public final static int video_sel_container = 2131297425;

		public final static int video_sel_delete_icon = 2131297426;

		public final static int video_sel_gridView = 2131297427;

		public final static int video_sel_img = 2131297428;

		public final static int video_sel_imgView = 2131297429;

		public final static int video_sel_info = 2131297430;

		public final static int video_sel_item_icon = 2131297431;

		public final static int video_sel_layout_bottom = 2131297432;

		public final static int video_sel_linearLayout1 = 2131297433;

		public final static int video_sel_listView1 = 2131297434;

		public final static int video_sel_middlelayout = 2131297435;

		public final static int video_sel_piccontainer = 2131297436;

		public final static int video_sel_selectDoc = 2131297437;

		public final static int video_sel_single_select_tools_bar = 2131297438;

		public final static int video_sel_single_selector_camera = 2131297439;

		public final static int video_sel_single_selector_gallery = 2131297440;

		public final static int video_sel_title = 2131297441;

		public final static int video_sel_topbar = 2131297442;

		public final static int video_sel_tx_middle = 2131297443;

		public final static int video_sel_tx_title = 2131297444;

		public final static int video_sel_video_img = 2131297445;

		private id() {
		}
	}

	public final static class layout {
		public static final int bm_progress_custom = 2131427425;

		public static final int bm_video_activity_ps_multi_selector = 2131427469;

		public static final int bm_video_activity_ps_single_selector = 2131427470;

		public static final int bm_video_mult_image_grid_fragment = 2131427471;

		public static final int bm_video_selector_bar_view = 2131427472;

		public static final int bm_video_selector_item_view = 2131427473;

		public static final int bm_video_single_image_grid_fragment = 2131427474;

		public static final int bm_video_view_list_bucket = 2131427475;

		public static final int bm_video_view_video_item = 2131427476;

		private layout() {
		}
	}

	public final static class string {
		public final static int alert_dialog_cancel = 2131689536;

		public final static int alert_dialog_ok = 2131689537;

		public final static int dlg_processing = 2131689692;

		public final static int menu_settings = 2131689856;

		public final static int tag_app_from = 2131690088;

		public final static int tag_made_with = 2131690092;

		public final static int video_lib_album;

		public final static int video_lib_back = 2131690325;

		public final static int video_lib_confirm = 2131690326;

		public final static int video_lib_video = 2131690327;

		public final static int video_no_gallery = 2131690329;

		public final static int video_no_sd_card = 2131690330;

		public final static int video_photo_selected;

		public final static int video_pic_not_exist;

		public final static int video_select_pic_doc = 2131690336;

		public final static int video_take_pic_fail;

		public final static int warning_failed_connectnet = 2131690341;

		public final static int warning_failed_download = 2131690343;

		public final static int warning_failed_save = 2131690344;

		public final static int warning_failed_wallpaper = 2131690346;

		public final static int warning_no_camera = 2131690348;

		public final static int warning_no_gallery = 2131690349;

		public final static int warning_no_image = 2131690350;

		public final static int warning_no_installed = 2131690351;

		public final static int warning_no_memory = 2131690352;

		public final static int warning_no_sd = 2131690353;

		public final static int warning_no_sdmemory = 2131690354;

		public final static int warning_weichat_no_installed = 2131690355;

		static {
			video_lib_album = 2131690324;
			video_photo_selected = 2131690331;
			video_pic_not_exist = 2131690332;
			video_take_pic_fail = 2131690337;
		}

		private string() {
		}
	}

	public final static class style {
		public final static int AppBaseTheme = 2131755023;

		public final static int AppTheme = 2131755024;

		public final static int Custom_Progress = 2131755201;

		public static final int style_videoDetailGrid = 2131755464;

		private style() {
		}
	}

	public final static class styleable {
		
	    public static final int[] SYSUtil_HorizontalListView = {
        android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge,
        R.attr.sysutil_dividerWidth
    };
    
    public static final int SYSUtil_HorizontalListView_android_fadingEdgeLength = 0;

    public static final int SYSUtil_HorizontalListView_android_divider = 1;
    
    public static final int SYSUtil_HorizontalListView_android_requiresFadingEdge = 2;
    
    public static final int SYSUtil_HorizontalListView_sysutil_dividerWidth = 3;

		private styleable() {
		}
	}
}
