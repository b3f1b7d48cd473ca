package com.galdemex.babyphoto;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 2131034183;

    private color() {}
  }

  public static final class drawable {
    public static int gallery_check_circle = 2131165293;

    public static int gallery_sel_ring = 2131165294;

    public static int ic_launcher_background = 2131165303;

    public static int ic_launcher_foreground = 2131165304;

    public static int splash = 2131165319;

    private drawable() {}
  }

  public static final class id {
    public static int gallery_album_spinner = 2131230823;

    public static int gallery_banner = 2131230824;

    public static int gallery_btn_close = 2131230825;

    public static int gallery_btn_upload = 2131230826;

    public static int gallery_empty = 2131230827;

    public static int gallery_recycler = 2131230828;

    public static int gallery_section_deselect = 2131230829;

    public static int gallery_section_select_all = 2131230830;

    public static int gallery_section_title = 2131230831;

    public static int gallery_thumb_check = 2131230832;

    public static int gallery_thumb_corner = 2131230833;

    public static int gallery_thumb_duration = 2131230834;

    public static int gallery_thumb_img = 2131230835;

    public static int gallery_thumb_play = 2131230836;

    public static int gallery_thumb_ring = 2131230837;

    public static int gallery_thumb_sel_overlay = 2131230838;

    public static int upload_progress_bar = 2131230936;

    public static int upload_progress_text = 2131230937;

    private id() {}
  }

  public static final class layout {
    public static int activity_gallery_pick = 2131427356;

    public static int activity_main = 2131427357;

    public static int dialog_upload_progress = 2131427362;

    public static int item_gallery_section_header = 2131427366;

    public static int item_gallery_thumb = 2131427367;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_babyphoto = 2131492864;

    public static int ic_babyphoto_foreground = 2131492865;

    public static int ic_babyphoto_round = 2131492866;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131623964;

    public static int custom_url_scheme = 2131623991;

    public static int gallery_album_all = 2131623996;

    public static int gallery_banner_compress = 2131623997;

    public static int gallery_banner_folder_locked = 2131623998;

    public static int gallery_banner_use_calendar_for_date = 2131623999;

    public static int gallery_close = 2131624000;

    public static int gallery_deselect_section = 2131624001;

    public static int gallery_empty = 2131624002;

    public static int gallery_permission_needed = 2131624003;

    public static int gallery_processing = 2131624004;

    public static int gallery_select_all_section = 2131624005;

    public static int gallery_sent_to_app_sheet = 2131624006;

    public static int gallery_upload_done_fmt = 2131624007;

    public static int gallery_upload_done_folder_fmt = 2131624008;

    public static int gallery_upload_failed = 2131624009;

    public static int gallery_upload_footer_fmt = 2131624010;

    public static int gallery_upload_footer_initial = 2131624011;

    public static int gallery_upload_in_progress = 2131624012;

    public static int gallery_upload_pref_missing = 2131624013;

    public static int gcm_defaultSenderId = 2131624014;

    public static int google_api_key = 2131624015;

    public static int google_app_id = 2131624016;

    public static int google_crash_reporting_api_key = 2131624017;

    public static int google_storage_bucket = 2131624018;

    public static int native_upload_all_failed_fmt = 2131624019;

    public static int native_upload_done = 2131624020;

    public static int native_upload_partial_fmt = 2131624021;

    public static int native_upload_progress_fmt = 2131624022;

    public static int package_name = 2131624024;

    public static int project_id = 2131624025;

    public static int title_activity_main = 2131624028;

    public static int upload_fg_channel_desc = 2131624029;

    public static int upload_fg_channel_name = 2131624030;

    public static int upload_fg_text_fmt = 2131624031;

    public static int upload_fg_title = 2131624032;

    private string() {}
  }

  public static final class style {
    public static int AppTheme = 2131689477;

    public static int AppTheme_NoActionBar = 2131689478;

    public static int AppTheme_NoActionBarLaunch = 2131689479;

    private style() {}
  }

  public static final class xml {
    public static int config = 2131820544;

    public static int file_paths = 2131820545;

    private xml() {}
  }
}
