package com.syvinia.browser;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int accent = 2131099673;
        public static int background_dark = 2131099678;
        public static int background_light = 2131099681;
        public static int black = 2131099684;
        public static int primary = 2131100409;
        public static int primary_dark = 2131100410;
        public static int primary_light = 2131100413;
        public static int progress_bar_bg = 2131100420;
        public static int progress_bar_fg = 2131100421;
        public static int text_primary = 2131100434;
        public static int text_secondary = 2131100435;
        public static int toolbar_dark = 2131100436;
        public static int white = 2131100439;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_back = 2131230934;
        public static int ic_bookmark = 2131230935;
        public static int ic_bookmark_check = 2131230936;
        public static int ic_checkin = 2131230943;
        public static int ic_clear_cache = 2131230945;
        public static int ic_dark_mode = 2131230947;
        public static int ic_delete = 2131230948;
        public static int ic_favorites = 2131230949;
        public static int ic_font_large = 2131230950;
        public static int ic_font_small = 2131230951;
        public static int ic_more = 2131230956;
        public static int ic_qqgroup = 2131230961;
        public static int ic_refresh = 2131230962;
        public static int ic_share = 2131230964;
    }

    public static final class id {
        private id() {
        }

        public static int bilibiliBack = 2131361878;
        public static int bilibiliMetadata = 2131361879;
        public static int bilibiliOriginal = 2131361880;
        public static int bilibiliParts = 2131361881;
        public static int bilibiliPlayer = 2131361882;
        public static int bilibiliRefresh = 2131361883;
        public static int bilibiliStatus = 2131361884;
        public static int bilibiliTitle = 2131361885;
        public static int bingImageBackButton = 2131361886;
        public static int bingImageDetailText = 2131361887;
        public static int bingImageOriginalButton = 2131361888;
        public static int bingImagePreview = 2131361889;
        public static int bingImagePreviewButton = 2131361890;
        public static int bingImageSourceButton = 2131361891;
        public static int bingImageStatus = 2131361892;
        public static int bingImageThumbnailButton = 2131361893;
        public static int bingImageTitle = 2131361894;
        public static int btn_back = 2131361898;
        public static int btn_bookmark = 2131361899;
        public static int btn_checkin = 2131361900;
        public static int btn_delete = 2131361901;
        public static int btn_dream = 2131361902;
        public static int btn_favorite = 2131361903;
        public static int btn_favorites = 2131361904;
        public static int btn_font_large = 2131361905;
        public static int btn_font_small = 2131361906;
        public static int btn_history = 2131361907;
        public static int btn_more = 2131361908;
        public static int btn_news = 2131361909;
        public static int btn_open_web = 2131361910;
        public static int btn_refresh = 2131361911;
        public static int btn_search = 2131361912;
        public static int btn_share = 2131361913;
        public static int et_search = 2131361984;
        public static int legalConsentAcceptButton = 2131362089;
        public static int legalConsentCheckBox = 2131362090;
        public static int legalConsentIntro = 2131362091;
        public static int legalConsentReadButton = 2131362092;
        public static int legalConsentRetryButton = 2131362093;
        public static int legalConsentScrollView = 2131362094;
        public static int legalConsentStatus = 2131362095;
        public static int legalConsentTitle = 2131362096;
        public static int list_bookmarks = 2131362101;
        public static int progress = 2131362213;
        public static int progress_bar = 2131362214;
        public static int recycler = 2131362220;
        public static int root = 2131362227;
        public static int swipe_refresh = 2131362288;
        public static int toolbar = 2131362325;
        public static int tv_body = 2131362337;
        public static int tv_home_title = 2131362338;
        public static int tv_meta = 2131362339;
        public static int tv_status = 2131362340;
        public static int tv_summary = 2131362341;
        public static int tv_title = 2131362342;
        public static int tv_url = 2131362343;
        public static int webview_main = 2131362357;
    }

    public static final class layout {
        private layout() {
        }

        public static int activity_bilibili_video = 2131558428;
        public static int activity_bing_image_detail = 2131558429;
        public static int activity_bookmarks = 2131558430;
        public static int activity_content_detail = 2131558431;
        public static int activity_content_list = 2131558432;
        public static int activity_legal_consent = 2131558433;
        public static int activity_main = 2131558434;
        public static int activity_native_home = 2131558435;
        public static int activity_native_saved_items = 2131558436;
        public static int item_bookmark = 2131558465;
        public static int item_content_summary = 2131558466;
        public static int item_saved_content = 2131558467;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131689472;
        public static int ic_launcher_foreground = 2131689473;
        public static int ic_launcher_round = 2131689474;
    }

    public static final class raw {
        private raw() {
        }

        public static int arena_pack_20260727_bg = 2131820544;
        public static int arena_pack_20260727_enemy_1 = 2131820545;
        public static int arena_pack_20260727_enemy_2 = 2131820546;
        public static int arena_pack_20260727_enemy_3 = 2131820547;
        public static int arena_pack_20260727_loss = 2131820548;
        public static int arena_pack_20260727_skill_1 = 2131820549;
        public static int arena_pack_20260727_skill_2 = 2131820550;
        public static int arena_pack_20260727_strong_skill = 2131820551;
        public static int arena_pack_20260727_win = 2131820552;
        public static int farm_pack_20260727_bg = 2131820553;
        public static int farm_pack_20260727_buy = 2131820554;
        public static int farm_pack_20260727_cancel = 2131820555;
        public static int farm_pack_20260727_drift_pick = 2131820556;
        public static int farm_pack_20260727_drift_throw = 2131820557;
        public static int farm_pack_20260727_failure = 2131820558;
        public static int farm_pack_20260727_harvest = 2131820559;
        public static int farm_pack_20260727_harvest_mode = 2131820560;
        public static int farm_pack_20260727_land = 2131820561;
        public static int farm_pack_20260727_lucky_aroma = 2131820562;
        public static int farm_pack_20260727_lucky_slip = 2131820563;
        public static int farm_pack_20260727_main_bg = 2131820564;
        public static int farm_pack_20260727_open = 2131820565;
        public static int farm_pack_20260727_order = 2131820566;
        public static int farm_pack_20260727_plant = 2131820567;
        public static int farm_pack_20260727_refresh = 2131820568;
        public static int farm_pack_20260727_reward = 2131820569;
        public static int farm_pack_20260727_sell = 2131820570;
        public static int farm_pack_20260727_spirit_contract = 2131820571;
        public static int farm_pack_20260727_spirit_field = 2131820572;
        public static int farm_pack_20260727_strengthen_failure = 2131820573;
        public static int farm_pack_20260727_strengthen_success = 2131820574;
        public static int farm_pack_20260727_success = 2131820575;
        public static int farm_pack_20260727_task_reward = 2131820576;
        public static int farm_pack_20260727_treasure = 2131820577;
        public static int farm_pack_20260727_workshop = 2131820578;
        public static int injected = 2131820579;
        public static int list_loading_loop = 2131820580;
        public static int member_mail_claim_success = 2131820581;
        public static int member_mail_unread = 2131820582;
        public static int startup_sound = 2131820583;
    }

    public static final class string {
        private string() {
        }

        public static int about_app = 2131886107;
        public static int about_message = 2131886108;
        public static int app_name = 2131886110;
        public static int bilibili_loading_detail = 2131886113;
        public static int bilibili_open_original = 2131886114;
        public static int bilibili_parts = 2131886115;
        public static int bilibili_player = 2131886116;
        public static int bilibili_refresh_player = 2131886117;
        public static int bookmark_btn = 2131886118;
        public static int bookmark_removed = 2131886119;
        public static int bookmark_saved = 2131886120;
        public static int bookmark_saved_action = 2131886121;
        public static int bookmarks_title = 2131886122;
        public static int cancel = 2131886136;
        public static int copy_current_url = 2131886141;
        public static int daily_checkin = 2131886142;
        public static int exit_app = 2131886146;
        public static int exit_confirm = 2131886147;
        public static int font_larger = 2131886205;
        public static int font_scale_changed = 2131886206;
        public static int font_smaller = 2131886207;
        public static int go_home = 2131886208;
        public static int legal_consent_accept = 2131886212;
        public static int legal_consent_checkbox = 2131886213;
        public static int legal_consent_compact_accept = 2131886214;
        public static int legal_consent_compact_checkbox = 2131886215;
        public static int legal_consent_compact_intro = 2131886216;
        public static int legal_consent_compact_title = 2131886217;
        public static int legal_consent_exit = 2131886218;
        public static int legal_consent_intro = 2131886219;
        public static int legal_consent_loaded = 2131886220;
        public static int legal_consent_loading = 2131886221;
        public static int legal_consent_read = 2131886222;
        public static int legal_consent_read_close = 2131886223;
        public static int legal_consent_read_title = 2131886224;
        public static int legal_consent_retry = 2131886225;
        public static int legal_consent_title = 2131886226;
        public static int more_actions = 2131886271;
        public static int native_back = 2131886334;
        public static int native_delete = 2131886335;
        public static int native_dream = 2131886336;
        public static int native_empty = 2131886337;
        public static int native_favorites = 2131886338;
        public static int native_general = 2131886339;
        public static int native_history = 2131886340;
        public static int native_home_title = 2131886341;
        public static int native_loading = 2131886342;
        public static int native_news = 2131886343;
        public static int native_not_saved = 2131886344;
        public static int native_open_web = 2131886345;
        public static int native_parse_failed = 2131886346;
        public static int native_retry = 2131886347;
        public static int native_saved = 2131886348;
        public static int native_search_button = 2131886349;
        public static int native_search_hint = 2131886350;
        public static int native_share = 2131886351;
        public static int ok = 2131886352;
        public static int operation_help = 2131886353;
        public static int page_loaded = 2131886354;
        public static int qq_group_btn = 2131886360;
        public static int qq_group_copied = 2131886361;
        public static int refresh_page = 2131886362;
        public static int url_copied = 2131886370;
        public static int web_content = 2131886371;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_SyviniaBrowser = 2131952278;
    }

    public static final class xml {
        private xml() {
        }

        public static int app_update_paths = 2132082688;
        public static int network_security_config = 2132082689;
    }
}
