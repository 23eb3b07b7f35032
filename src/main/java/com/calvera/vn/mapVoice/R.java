package com.calvera.vn.mapVoice;

public final class R {

    public static final class anim {
        public static int slide_in_left = 2130772014;
        public static int slide_in_right = 2130772015;
        public static int slide_out_left = 2130772016;
        public static int slide_out_right = 2130772017;
        public static int tooltip_enter = 2130772018;
        public static int tooltip_exit = 2130772019;

        private anim() {
        }
    }

    public static final class animator {
        public static int focus_elevation = 2130837507;

        private animator() {
        }
    }

    public static final class bool {
        public static int DEBUG_FLAG_TEST_BUTTON = 2131034112;
        public static int IS_TV = 2131034113;
        public static int TIF_SUPPORT = 2131034114;
        public static int enable_mobile_launcher = 2131034118;
        public static int enable_tv_launcher = 2131034119;

        private bool() {
        }
    }

    public static final class color {
        public static int bb_btn_bg_tint = 2131099681;
        public static int colorAccent = 2131099696;
        public static int colorPrimary = 2131099697;
        public static int colorPrimaryDark = 2131099698;
        public static int dark = 2131099710;
        public static int darker = 2131099711;
        public static int overlay_dark_70 = 2131100478;

        private color() {
        }
    }

    public static final class dimen {
        public static int activity_horizontal_margin = 2131165265;
        public static int activity_vertical_margin = 2131165266;
        public static int channel_panel_width = 2131165271;
        public static int panel_padding = 2131166255;
        public static int panel_radius = 2131166256;
        public static int poster_spacing = 2131166262;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int banner = 2131230841;
        public static int banner_background = 2131230842;
        public static int baseline_check_circle_24 = 2131230843;
        public static int baseline_clear_24 = 2131230844;
        public static int baseline_image_24 = 2131230845;
        public static int baseline_mic_none_24 = 2131230846;
        public static int baseline_playlist_add_24 = 2131230847;
        public static int baseline_playlist_add_check_24 = 2131230848;
        public static int baseline_screen_rotation_24 = 2131230849;
        public static int baseline_stay_current_portrait_24 = 2131230850;
        public static int bb_btn_bg = 2131230851;
        public static int bg_app = 2131230852;
        public static int bg_avatar_circle = 2131230853;
        public static int bg_btn_focus = 2131230854;
        public static int bg_button_green = 2131230855;
        public static int bg_button_red = 2131230856;
        public static int bg_channel_card = 2131230857;
        public static int bg_circle_white = 2131230858;
        public static int bg_duration = 2131230859;
        public static int bg_item_focus = 2131230860;
        public static int bg_label_blue = 2131230861;
        public static int bg_label_green = 2131230862;
        public static int bg_label_green_selector = 2131230863;
        public static int bg_label_red = 2131230864;
        public static int bg_popup_rounded = 2131230865;
        public static int bg_search = 2131230866;
        public static int btn_circle_bg = 2131230871;
        public static int button = 2131230876;
        public static int button_focused = 2131230877;
        public static int button_normal = 2131230878;
        public static int button_pressed = 2131230879;
        public static int channel_item_bg = 2131230880;
        public static int delete = 2131230900;
        public static int focus_outline_bg = 2131230987;
        public static int focus_ring = 2131230988;
        public static int focus_tv_item = 2131230989;
        public static int glow = 2131230990;
        public static int help_access = 2131230993;
        public static int help_mic = 2131230994;
        public static int help_overlay = 2131230995;
        public static int ic_brightness = 2131230998;
        public static int ic_close = 2131231007;
        public static int ic_high_quality_24 = 2131231008;
        public static int ic_high_quality_popup = 2131231009;
        public static int ic_history = 2131231010;
        public static int ic_launcher_background = 2131231012;
        public static int ic_mic = 2131231016;
        public static int ic_mic_background = 2131231017;
        public static int ic_more_vert = 2131231018;
        public static int ic_more_vert_24 = 2131231019;
        public static int ic_pause_24 = 2131231024;
        public static int ic_play_24 = 2131231025;
        public static int ic_play_arrow_24 = 2131231026;
        public static int ic_rewind = 2131231027;
        public static int ic_search = 2131231028;
        public static int ic_settings_quality = 2131231030;
        public static int ic_skip_next_24 = 2131231031;
        public static int ic_update = 2131231032;
        public static int ic_view_list_24 = 2131231033;
        public static int ic_volume = 2131231034;
        public static int music_note_24 = 2131231220;
        public static int panel_bg_left = 2131231238;
        public static int panel_bg_right = 2131231239;
        public static int panel_channel = 2131231240;
        public static int panel_search = 2131231241;
        public static int popup_background = 2131231242;
        public static int poster = 2131231243;
        public static int remote = 2131231245;
        public static int ripple_circle = 2131231246;
        public static int rounded_button = 2131231247;
        public static int rounded_button_background = 2131231248;
        public static int status_bg_pill = 2131231249;

        private drawable() {
        }
    }

    public static final class font {
        public static int oswald = 2131296256;

        private font() {
        }
    }

    public static final class id {
        public static int activity_main = 2131427406;
        public static int allDevices = 2131427413;
        public static int animLottie = 2131427416;
        public static int animPermission = 2131427417;
        public static int animSearch = 2131427418;
        public static int animText = 2131427419;
        public static int animVoice = 2131427420;
        public static int anim_banner = 2131427421;
        public static int bg_image = 2131427443;
        public static int bottomBar = 2131427446;
        public static int bottomBarContainer = 2131427447;
        public static int btnAccess = 2131427460;
        public static int btnAction = 2131427461;
        public static int btnChannel = 2131427462;
        public static int btnClear = 2131427463;
        public static int btnConnect = 2131427464;
        public static int btnDelete = 2131427465;
        public static int btnEpisodes = 2131427466;
        public static int btnFill = 2131427467;
        public static int btnKey = 2131427468;
        public static int btnList = 2131427469;
        public static int btnMicro = 2131427470;
        public static int btnMore = 2131427471;
        public static int btnNext = 2131427472;
        public static int btnOverlay = 2131427473;
        public static int btnPickAvatar = 2131427474;
        public static int btnPlay = 2131427475;
        public static int btnPlayPause = 2131427476;
        public static int btnQuality = 2131427477;
        public static int btnRecord = 2131427478;
        public static int btnReset = 2131427479;
        public static int btnSetKey = 2131427480;
        public static int btnType = 2131427481;
        public static int btnVoice = 2131427482;
        public static int btn_fullscreen = 2131427483;
        public static int btn_play_pause = 2131427484;
        public static int btn_quality = 2131427485;
        public static int bulletColumn = 2131427486;
        public static int button_update = 2131427490;
        public static int channelKara = 2131427500;
        public static int channelMetaRow = 2131427501;
        public static int channelPanel = 2131427502;
        public static int containerPhone = 2131427516;
        public static int contentContainer = 2131427519;
        public static int contentKara = 2131427520;
        public static int current_version = 2131427537;
        public static int custom_controller = 2131427540;
        public static int divider = 2131427575;
        public static int dividerVoice = 2131427576;
        public static int divider_permission = 2131427577;
        public static int dubLabel = 2131427585;
        public static int edtIp = 2131427594;
        public static int edtSearch = 2131427595;
        public static int edtUsername = 2131427596;
        public static int end_loading = 2131427602;
        public static int episodesLabel = 2131427606;
        public static int exo_duration = 2131427622;
        public static int exo_position = 2131427642;
        public static int exo_progress = 2131427644;
        public static int ffLabel = 2131427666;
        public static int ffLabel_min = 2131427667;
        public static int ffTimeBar = 2131427668;
        public static int ffTimeBar_min = 2131427669;
        public static int fragmentContainer = 2131427688;
        public static int frameSection = 2131427690;
        public static int gestureOverlay = 2131427692;
        public static int help_permission = 2131427729;
        public static int historyContainer = 2131427732;
        public static int historyOverlay = 2131427733;
        public static int hor_space_decoration = 2131427737;
        public static int icon = 2131427739;
        public static int imagePermission = 2131427747;
        public static int imgAvatar = 2131427748;
        public static int imgIcon = 2131427749;
        public static int imgKara = 2131427750;
        public static int imgLogo = 2131427751;
        public static int imgPoster = 2131427752;
        public static int imgThumb = 2131427753;
        public static int imgThumbnail = 2131427754;
        public static int ivMic = 2131427768;
        public static int ivPlaying = 2131427769;
        public static int ivQuality = 2131427770;
        public static int ivServer = 2131427771;
        public static int karaLabel = 2131427774;
        public static int karaRecycler = 2131427775;
        public static int karaView = 2131427776;
        public static int layoutNotify = 2131427780;
        public static int leftList = 2131427814;
        public static int leftPane = 2131427815;
        public static int leftPanel = 2131427816;
        public static int loadingAnim = 2131427826;
        public static int loadingOverlay = 2131427827;
        public static int logo = 2131427829;
        public static int logo_edit = 2131427830;
        public static int m3u = 2131427834;
        public static int micContainer = 2131427876;
        public static int movieInfoContainer = 2131427887;
        public static int movieInfoFrame = 2131427888;
        public static int name = 2131427913;
        public static int new_version = 2131427923;
        public static int nextPage = 2131427924;
        public static int overlayContainer = 2131427962;
        public static int overlayIcon = 2131427963;
        public static int overlayProgress = 2131427964;
        public static int overlayText = 2131427965;
        public static int overlayView = 2131427966;
        public static int pageContainer = 2131427968;
        public static int pager = 2131427971;
        public static int pendingKara = 2131427982;
        public static int permissionContainer = 2131427984;
        public static int permission_txt = 2131427985;
        public static int playerContainer = 2131427992;
        public static int playerOverlay = 2131427993;
        public static int playerRoot = 2131427994;
        public static int playerView = 2131427995;
        public static int playingContainer = 2131427997;
        public static int playlist_add = 2131427998;
        public static int popupBtnQuality = 2131428000;
        public static int popupContent = 2131428001;
        public static int popupText = 2131428002;
        public static int posterContainer = 2131428005;
        public static int posterKara = 2131428006;
        public static int priPage = 2131428011;
        public static int progress_bar = 2131428012;
        public static int progress_container = 2131428014;
        public static int progress_text = 2131428016;
        public static int qualityItem = 2131428017;
        public static int recommendLabel = 2131428021;
        public static int recommendRecycler = 2131428022;
        public static int recycler = 2131428024;
        public static int resultsKara = 2131428028;
        public static int rightList = 2131428032;
        public static int rightPanel = 2131428033;
        public static int rightTitle = 2131428034;
        public static int root = 2131428039;
        public static int root_onboarding = 2131428040;
        public static int rvChannels = 2131428047;
        public static int rvHistory = 2131428048;
        public static int rvLeft = 2131428049;
        public static int rvMovies = 2131428050;
        public static int rvQuality = 2131428051;
        public static int rvRight = 2131428052;
        public static int rvSearchHistory = 2131428053;
        public static int rvSections = 2131428054;
        public static int rvYoutube = 2131428055;
        public static int searchBar = 2131428067;
        public static int searchInputWrapper = 2131428068;
        public static int searchKaraPhone = 2131428069;
        public static int searchVoiceAnim = 2131428070;
        public static int search_bar = 2131428072;
        public static int seekOverlay = 2131428083;
        public static int seekOverlay_min = 2131428084;
        public static int select_m3u = 2131428088;
        public static int select_youtube = 2131428089;
        public static int settings = 2131428094;
        public static int settingsCenter = 2131428095;
        public static int shimmerContainer = 2131428096;
        public static int shimmerKara = 2131428097;
        public static int shimmerLayout = 2131428098;
        public static int shimmerMovieInfo = 2131428099;
        public static int splashOverlay = 2131428116;
        public static int statusBar = 2131428132;
        public static int statusContent = 2131428133;
        public static int statusLine1 = 2131428134;
        public static int statusLine2 = 2131428135;
        public static int subLabel = 2131428139;
        public static int switchWidget = 2131428143;
        public static int tabs = 2131428145;
        public static int television = 2131428161;
        public static int tex_permission = 2131428162;
        public static int textBlock = 2131428165;
        public static int textSub = 2131428170;
        public static int textTitle = 2131428171;
        public static int text_status = 2131428176;
        public static int thumbContainer = 2131428184;
        public static int timeIcon = 2131428187;
        public static int timeKara = 2131428188;
        public static int timeKaraContainer = 2131428189;
        public static int tooltipContainer = 2131428197;
        public static int tvAdded = 2131428216;
        public static int tvChannel = 2131428217;
        public static int tvChannelInput = 2131428218;
        public static int tvConnectedTitle = 2131428219;
        public static int tvCurrentTitle = 2131428220;
        public static int tvDot = 2131428221;
        public static int tvDuration = 2131428222;
        public static int tvGroupTitle = 2131428223;
        public static int tvHotkey = 2131428224;
        public static int tvInfoLeft = 2131428225;
        public static int tvInfoRight = 2131428226;
        public static int tvIpTitle = 2131428227;
        public static int tvKara = 2131428228;
        public static int tvKeyword = 2131428229;
        public static int tvMessage = 2131428230;
        public static int tvMeta = 2131428231;
        public static int tvName = 2131428232;
        public static int tvOverlay = 2131428233;
        public static int tvPlay = 2131428234;
        public static int tvPlaying = 2131428235;
        public static int tvRecord = 2131428236;
        public static int tvSection = 2131428237;
        public static int tvSections = 2131428238;
        public static int tvText = 2131428239;
        public static int tvTitle = 2131428240;
        public static int tvUserName = 2131428241;
        public static int tvViewCount = 2131428242;
        public static int txtAnim = 2131428243;
        public static int txtLoading = 2131428244;
        public static int txtName = 2131428245;
        public static int txtvoice = 2131428246;
        public static int version_container = 2131428252;
        public static int voiceConnected = 2131428264;
        public static int voiceContainer = 2131428265;
        public static int voiceLottie = 2131428266;
        public static int voiceOverlay = 2131428267;
        public static int voiceText = 2131428268;
        public static int voice_txt = 2131428269;
        public static int watch_kara = 2131428270;
        public static int watch_movie = 2131428271;
        public static int youtube = 2131428279;

        private id() {
        }
    }

    public static final class layout {
        public static int accessibility = 2131623964;
        public static int activity_controller = 2131623965;
        public static int activity_main = 2131623966;
        public static int activity_playback = 2131623967;
        public static int frag_controller_main = 2131623995;
        public static int fragment_channel_list = 2131623996;
        public static int fragment_channel_picker = 2131623997;
        public static int fragment_connect = 2131623998;
        public static int fragment_movie_search = 2131623999;
        public static int fragment_onboarding_host = 2131624000;
        public static int fragment_page_permission = 2131624001;
        public static int fragment_page_voice = 2131624002;
        public static int fragment_youtube_playlist = 2131624003;
        public static int fragment_youtube_search = 2131624004;
        public static int gesture_overlay = 2131624005;
        public static int include_lottie_overlay = 2131624009;
        public static int include_lottie_phone = 2131624010;
        public static int include_overlay_add_notify = 2131624011;
        public static int include_seek_overlay = 2131624012;
        public static int include_splash_overlay = 2131624013;
        public static int include_status_overlay = 2131624014;
        public static int item_channel = 2131624015;
        public static int item_channel_group = 2131624016;
        public static int item_channel_tv = 2131624017;
        public static int item_edit_channel = 2131624018;
        public static int item_header_button = 2131624019;
        public static int item_header_channel = 2131624020;
        public static int item_kara = 2131624021;
        public static int item_keyword_chip = 2131624022;
        public static int item_movie = 2131624023;
        public static int item_quality = 2131624024;
        public static int item_search_history = 2131624025;
        public static int item_section = 2131624026;
        public static int item_youtube_playlist = 2131624027;
        public static int item_youtube_search = 2131624028;
        public static int layout_fullscreen_controller = 2131624029;
        public static int layout_mini_controller = 2131624030;
        public static int layout_quality_popup = 2131624031;
        public static int onboarding = 2131624171;
        public static int overlay_bar = 2131624172;
        public static int overlay_controls = 2131624173;
        public static int overlay_kara = 2131624174;
        public static int player_view_texture = 2131624175;
        public static int popup_search_history = 2131624176;
        public static int tooltip = 2131624197;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131820544;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int karaoke_anim = 2131951616;
        public static int loading_banner = 2131951622;
        public static int loading_micro = 2131951623;
        public static int loading_search = 2131951624;
        public static int score = 2131951625;

        private raw() {
        }
    }

    public static final class string {
        public static int Select = 2132017153;
        public static int StartService = 2132017154;
        public static int addPlaylist = 2132017182;
        public static int app_name = 2132017184;
        public static int credits = 2132017222;
        public static int edit_channel = 2132017224;
        public static int enable_usb_debugging = 2132017225;
        public static int guide = 2132017301;
        public static int list_m3u = 2132017343;
        public static int search_bar = 2132017469;
        public static int search_type = 2132017471;
        public static int select_genre = 2132017475;
        public static int select_m3u = 2132017476;
        public static int select_movie = 2132017477;
        public static int select_television = 2132017478;
        public static int select_type = 2132017479;
        public static int select_youtube = 2132017480;
        public static int status = 2132017483;
        public static int status_fragment = 2132017485;
        public static int stop = 2132017486;
        public static int text_default = 2132017488;
        public static int text_movie = 2132017489;
        public static int text_television = 2132017490;
        public static int text_youtube = 2132017491;
        public static int untitled = 2132017492;
        public static int update = 2132017493;
        public static int watch_karaoke = 2132017496;
        public static int watch_movie = 2132017497;

        private string() {
        }
    }

    public static final class style {
        public static int AppBaseTheme = 2132082699;
        public static int AppTheme = 2132082700;
        public static int BottomBarButton = 2132082978;
        public static int CircleIconButton = 2132082982;
        public static int KodiDialogTheme = 2132083015;
        public static int Onboard = 2132083038;
        public static int Shape = 2132083101;
        public static int Shape_Rounded16 = 2132083102;
        public static int StatusSubText = 2132083165;
        public static int StatusTitleText = 2132083166;
        public static int Theme_Phone = 2132083443;
        public static int Theme_SupperVoice_Player = 2132083444;
        public static int WindowAnimFade = 2132084023;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2132279296;
        public static int network_security_config = 2132279297;
        public static int voice_accessibility_config = 2132279299;

        private xml() {
        }
    }

    private R() {
    }
}
