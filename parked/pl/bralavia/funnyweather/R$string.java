/*
 * Integer identifiers of string resources, one public static field each, passed to Android lookups
 * such as Context.getString or Resources.getString to get the text for the current configuration.
 * The fields are not final, so code that copies a value keeps the old number if the field is later
 * reassigned. Values rise strictly in declaration order and no two are equal.
 */
package pl.bralavia.funnyweather;

public final class R$string {
    public static int about_category_fun = 0x7f13001e;
    public static int about_category_help = 0x7f13001f;
    public static int about_category_legal = 0x7f130020;
    public static int about_category_providers = 0x7f130021;
    public static int about_licenses_summary = 0x7f130025;
    public static int adjust = 0x7f130034;
    public static int and = 0x7f13003b;
    public static int billing_every = 0x7f130050;
    public static int bullet_point = 0x7f130060;
    public static int chest_closed_path = 0x7f13007e;
    public static int chest_open_path = 0x7f13007f;
    public static int choose_either_location_mode = 0x7f130082;
    /**
     * The Firebase and Google services entries here and below are looked up by these exact names
     * by the Google services libraries, so renaming any of them stops that lookup. They are the
     * crash mapping file id, default_web_client_id, firebase_database_url, gcm_defaultSenderId,
     * the google_ keys and ids, google_storage_bucket and project_id.
     */
    public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f1300bf;
    public static int consent_form_unavailable = 0x7f1300e5;
    public static int default_web_client_id = 0x7f1300fd;
    /**
     * The delete_account entries form one set on consecutive values 0x7f130106 to 0x7f13010a: a
     * base entry, dialog content, and email content, message and subject.
     */
    public static int delete_account = 0x7f130106;
    public static int delete_account_dialog_content = 0x7f130107;
    public static int delete_account_email_content = 0x7f130108;
    public static int delete_account_email_msg = 0x7f130109;
    public static int delete_account_email_subject = 0x7f13010a;
    public static int feature_preference_formatted = 0x7f130138;
    public static int firebase_database_url = 0x7f13014e;
    public static int for_eternity = 0x7f130158;
    public static int free_trial = 0x7f13015a;
    public static int gcm_defaultSenderId = 0x7f130168;
    public static int gnt_ad = 0x7f13016a;
    public static int gnt_ad_icon = 0x7f13016b;
    public static int gnt_funny_ad_body = 0x7f13016c;
    public static int gnt_funny_ad_label = 0x7f13016d;
    public static int google_api_key = 0x7f13016e;
    public static int google_app_id = 0x7f13016f;
    public static int google_crash_reporting_api_key = 0x7f130170;
    public static int google_storage_bucket = 0x7f130171;
    public static int humor_by_zsuiwal = 0x7f13017b;
    public static int intro_butt_auto_locate_descr = 0x7f13018a;
    public static int intro_butt_cust_locate_descr = 0x7f13018b;
    public static int intro_progress_indicator_content_formatted = 0x7f130195;
    /**
     * Names and summaries pair by suffix except in two cases: library_name_additional_weather_data
     * has no summary and library_summary_jalrovio has no name, so code that builds one key from
     * the other by swapping the prefix must handle both.
     */
    public static int library_name_additional_weather_data = 0x7f1301da;
    public static int library_name_android = 0x7f1301db;
    public static int library_name_anr_watchdog = 0x7f1301dc;
    public static int library_name_changelog = 0x7f1301dd;
    public static int library_name_charts = 0x7f1301de;
    public static int library_name_clock_icon = 0x7f1301df;
    public static int library_name_colorpicker = 0x7f1301e0;
    public static int library_name_drawer = 0x7f1301e1;
    public static int library_name_google_material_design_icons = 0x7f1301e2;
    public static int library_name_material_design_icons = 0x7f1301e3;
    public static int library_name_openstreetmap = 0x7f1301e4;
    public static int library_name_sunrise = 0x7f1301e5;
    public static int library_name_taptarget = 0x7f1301e6;
    public static int library_summary_android = 0x7f1301e7;
    public static int library_summary_anr_watchdog = 0x7f1301e8;
    public static int library_summary_changelog = 0x7f1301e9;
    public static int library_summary_charts = 0x7f1301ea;
    public static int library_summary_clock_icon = 0x7f1301eb;
    public static int library_summary_colorpicker = 0x7f1301ec;
    public static int library_summary_drawer = 0x7f1301ed;
    public static int library_summary_google_material_design_icons = 0x7f1301ee;
    public static int library_summary_material_design_icons = 0x7f1301ef;
    public static int library_summary_jalrovio = 0x7f1301f0;
    public static int library_summary_openstreetmap = 0x7f1301f1;
    public static int library_summary_sunrise = 0x7f1301f2;
    public static int library_summary_taptarget = 0x7f1301f3;
    /**
     * Text entries exist only for apache and mit, and the apache name entry is spelled apache2, so
     * license_apache and license_name_apache2 do not share a suffix; cc_by and custom have a name
     * entry but no text entry.
     */
    public static int license_apache = 0x7f1301f4;
    public static int license_mit = 0x7f1301f5;
    public static int license_name_apache2 = 0x7f1301f6;
    public static int license_name_cc_by = 0x7f1301f7;
    public static int license_name_custom = 0x7f1301f8;
    public static int license_name_mit = 0x7f1301f9;
    public static int manage_pro_subs_short = 0x7f130219;
    public static int no_trial_term = 0x7f130296;
    public static int pause_path = 0x7f13030d;
    public static int pause_path_morph = 0x7f13030e;
    public static int play_path = 0x7f130340;
    public static int play_path_morph = 0x7f130341;
    public static int pref_not_set = 0x7f130365;
    public static int premium = 0x7f13038c;
    public static int profanity_intro_description = 0x7f13039c;
    public static int profanity_pref_summary = 0x7f13039d;
    public static int profanity_pref_title = 0x7f13039e;
    public static int project_id = 0x7f13039f;
    public static int promo_action_rewarded = 0x7f1303a0;
    public static int purchase_canceled = 0x7f1303a7;
    /**
     * The four subs_price_change_ entries, a dialog title and content plus new-user and old-user
     * reasons, sit on consecutive values.
     */
    public static int subs_price_change_dialog_content = 0x7f130467;
    public static int subs_price_change_dialog_title = 0x7f130468;
    public static int subs_price_change_reason_new_user = 0x7f130469;
    public static int subs_price_change_reason_old_user = 0x7f13046a;
    /**
     * There are two empty-state texts for the subscription list, one for loading and one for when
     * there are no subscriptions.
     */
    public static int subscriptions_empty_text_loading = 0x7f13046b;
    public static int subscriptions_empty_text_no_subscriptions = 0x7f13046c;
    public static int trial_cancel_term = 0x7f13056f;
    public static int weather_provider_single_title = 0x7f1305a2;
    public static int weather_providers_multiple_title = 0x7f1305a3;
}
