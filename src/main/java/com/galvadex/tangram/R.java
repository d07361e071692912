package com.galvadex.tangram;

public final class R {
    public static final class anim {
        public static final int push_up_in = 0x7f040000;
        public static final int push_up_out = 0x7f040001;
        public static final int zoom_in = 0x7f040002;
        public static final int zoom_out = 0x7f040003;
    }

    public static final class array {
        public static final int works_operation = 0x7f090000;
    }

    public static final class attr {
        public static final int adSize = 0x7f010000;
        public static final int adSizes = 0x7f010001;
        public static final int adUnitId = 0x7f010002;
        public static final int circleCrop = 0x7f010005;
        public static final int imageAspectRatio = 0x7f010004;
        public static final int imageAspectRatioAdjust = 0x7f010003;
    }

    public static final class color {
        public static final int black = 0x7f0a0002;
        public static final int dkgray = 0x7f0a0005;
        public static final int gray = 0x7f0a0003;
        public static final int ltgray = 0x7f0a0004;
        public static final int orange = 0x7f0a0000;
        public static final int red = 0x7f0a0008;
        public static final int translucent = 0x7f0a0007;
        public static final int transparent = 0x7f0a0006;
        public static final int white = 0x7f0a0001;
    }

    public static final class drawable {
        public static final int ad_close = 0x7f020000;
        public static final int add_green = 0x7f020001;
        public static final int add_normal = 0x7f020002;
        public static final int add_pressed = 0x7f020003;
        public static final int bitmap_blue = 0x7f020004;
        public static final int bitmap_green = 0x7f020005;
        public static final int bitmap_ingot = 0x7f020006;
        public static final int bitmap_orange = 0x7f020007;
        public static final int bitmap_pink = 0x7f020008;
        public static final int bitmap_red = 0x7f020009;
        public static final int bitmap_warm = 0x7f02000a;
        public static final int bitmap_yellow = 0x7f02000b;
        public static final int btn_blue_default = 0x7f02000c;
        public static final int btn_blue_pressed = 0x7f02000d;
        public static final int btn_check = 0x7f02000e;
        public static final int btn_check_off = 0x7f02000f;
        public static final int btn_check_off_disable = 0x7f020010;
        public static final int btn_check_off_disable_focused = 0x7f020011;
        public static final int btn_check_off_pressed = 0x7f020012;
        public static final int btn_check_off_selected = 0x7f020013;
        public static final int btn_check_on = 0x7f020014;
        public static final int btn_check_on_disable = 0x7f020015;
        public static final int btn_check_on_disable_focused = 0x7f020016;
        public static final int btn_check_on_pressed = 0x7f020017;
        public static final int btn_check_on_selected = 0x7f020018;
        public static final int button_blue = 0x7f020019;
        public static final int category_blue = 0x7f02001a;
        public static final int create_works = 0x7f02001b;
        public static final int delete_green = 0x7f02001c;
        public static final int delete_normal = 0x7f02001d;
        public static final int delete_pressed = 0x7f02001e;
        public static final int flip_blue = 0x7f02001f;
        public static final int flip_blue_disabled = 0x7f020020;
        public static final int flip_blue_normal = 0x7f020021;
        public static final int flip_blue_pressed = 0x7f020022;
        public static final int game_logo = 0x7f020023;
        public static final int ic_launcher = 0x7f020024;
        public static final int next_green = 0x7f020025;
        public static final int next_green_normal = 0x7f020026;
        public static final int next_green_pressed = 0x7f020027;
        public static final int refresh_green = 0x7f020028;
        public static final int refresh_green_normal = 0x7f020029;
        public static final int refresh_green_pressed = 0x7f02002a;
        public static final int rotate_blue = 0x7f02002b;
        public static final int sandy_bg = 0x7f02002c;
        public static final int save_green = 0x7f02002d;
        public static final int save_normal = 0x7f02002e;
        public static final int save_pressed = 0x7f02002f;
        public static final int shapes_blue = 0x7f020030;
        public static final int snow_bg = 0x7f020031;
        public static final int wood_bg = 0x7f020032;
        public static final int works_more = 0x7f020033;
    }

    public static final class id {
        public static final int adjust_height = 0x7f0c0000;
        public static final int adjust_width = 0x7f0c0001;
        public static final int ads_action = 0x7f0c0004;
        public static final int ads_skip = 0x7f0c0005;
        public static final int none = 0x7f0c0002;
        public static final int root_ads = 0x7f0c0003;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f0b0000;
    }

    public static final class layout {
        public static final int loading = 0x7f030000;
    }

    public static final class raw {
        public static final int button = 0x7f060000;
        public static final int finished = 0x7f060001;
        public static final int flipped = 0x7f060002;
        public static final int gtm_analytics = 0x7f060003;
        public static final int map_board_7 = 0x7f060004;
        public static final int map_category_7_regular = 0x7f060005;
        public static final int map_category_7_ultimate = 0x7f060006;
        public static final int map_category_7_upgrade = 0x7f060007;
        public static final int map_group = 0x7f060008;
        public static final int map_regular_shapes_7_animals_1 = 0x7f060009;
        public static final int map_regular_shapes_7_animals_2 = 0x7f06000a;
        public static final int map_regular_shapes_7_animals_3 = 0x7f06000b;
        public static final int map_regular_shapes_7_boats = 0x7f06000c;
        public static final int map_regular_shapes_7_geometry_1 = 0x7f06000d;
        public static final int map_regular_shapes_7_geometry_2 = 0x7f06000e;
        public static final int map_regular_shapes_7_num_and_alphabet = 0x7f06000f;
        public static final int map_regular_shapes_7_people_1 = 0x7f060010;
        public static final int map_regular_shapes_7_people_2 = 0x7f060011;
        public static final int map_regular_shapes_7_stuff_and_buildings = 0x7f060012;
        public static final int map_ultimate_shapes_7_animals_1 = 0x7f060013;
        public static final int map_ultimate_shapes_7_animals_2 = 0x7f060014;
        public static final int map_ultimate_shapes_7_animals_3 = 0x7f060015;
        public static final int map_ultimate_shapes_7_boats = 0x7f060016;
        public static final int map_ultimate_shapes_7_geometry_1 = 0x7f060017;
        public static final int map_ultimate_shapes_7_geometry_2 = 0x7f060018;
        public static final int map_ultimate_shapes_7_num_and_alphabet = 0x7f060019;
        public static final int map_ultimate_shapes_7_people_1 = 0x7f06001a;
        public static final int map_ultimate_shapes_7_stuff_and_buildings = 0x7f06001b;
        public static final int map_upgrade_shapes_7_animals_1 = 0x7f06001c;
        public static final int map_upgrade_shapes_7_animals_2 = 0x7f06001d;
        public static final int map_upgrade_shapes_7_animals_3 = 0x7f06001e;
        public static final int map_upgrade_shapes_7_boats = 0x7f06001f;
        public static final int map_upgrade_shapes_7_geometry_1 = 0x7f060020;
        public static final int map_upgrade_shapes_7_geometry_2 = 0x7f060021;
        public static final int map_upgrade_shapes_7_num_and_alphabet = 0x7f060022;
        public static final int map_upgrade_shapes_7_people_1 = 0x7f060023;
        public static final int map_upgrade_shapes_7_stuff_and_buildings = 0x7f060024;
        public static final int pressed = 0x7f060025;
        public static final int touched = 0x7f060026;
    }

    public static final class string {
        public static final int about = 0x7f08002c;
        public static final int about_msg = 0x7f080016;
        public static final int accept = 0x7f080002;
        public static final int animal_1 = 0x7f08000d;
        public static final int animal_2 = 0x7f08000e;
        public static final int animal_3 = 0x7f08000f;
        public static final int app_name = 0x7f080009;
        public static final int app_title = 0x7f080015;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f080007;
        public static final int auth_google_play_services_client_google_display_name = 0x7f080006;
        public static final int board_selector = 0x7f080025;
        public static final int boat = 0x7f080010;
        public static final int cancel = 0x7f080019;
        public static final int common_google_play_services_unknown_issue = 0x7f080008;
        public static final int create_calendar_message = 0x7f080005;
        public static final int create_calendar_title = 0x7f080004;
        public static final int creative = 0x7f08001e;
        public static final int decline = 0x7f080003;
        public static final int delete_works_operation = 0x7f080034;
        public static final int delete_works_waring_msg = 0x7f080035;
        public static final int exit_design_waring_msg = 0x7f080036;
        public static final int exit_game_waring_msg = 0x7f080037;
        public static final int geometry = 0x7f080013;
        public static final int geometry_2 = 0x7f080014;
        public static final int later = 0x7f08001a;
        public static final int normal = 0x7f08001b;
        public static final int number_and_alphabet = 0x7f080011;
        public static final int ok = 0x7f080018;
        public static final int optimization = 0x7f08002d;
        public static final int people = 0x7f08000a;
        public static final int people_1 = 0x7f08000b;
        public static final int people_2 = 0x7f08000c;
        public static final int rate_market_msg = 0x7f080017;
        public static final int reset_progress = 0x7f080026;
        public static final int reset_progress_warning = 0x7f080027;
        public static final int selection_waring_msg = 0x7f08002f;
        public static final int send_works_body = 0x7f080033;
        public static final int send_works_operation = 0x7f080031;
        public static final int send_works_waring_msg = 0x7f080032;
        public static final int settings = 0x7f080020;
        public static final int share = 0x7f080021;
        public static final int share_apps_chooser_title = 0x7f080023;
        public static final int share_extra_subject = 0x7f080022;
        public static final int sounds_off = 0x7f08002b;
        public static final int sounds_on = 0x7f08002a;
        public static final int space_waring_msg = 0x7f080030;
        public static final int store_picture_message = 0x7f080001;
        public static final int store_picture_title = 0x7f080000;
        public static final int stuff_and_buildings = 0x7f080012;
        public static final int theme_selector = 0x7f080024;
        public static final int timer_off = 0x7f080029;
        public static final int timer_on = 0x7f080028;
        public static final int upgrade_1 = 0x7f08001c;
        public static final int upgrade_2 = 0x7f08001d;
        public static final int works = 0x7f08001f;
        public static final int zip_works_msg = 0x7f08002e;
    }

    public static final class style {
        public static final int AnimationActivity = 0x7f070001;
        public static final int ThemeActivity = 0x7f070002;
        public static final int Theme_IAPTheme = 0x7f070000;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{
            com.galvadex.tangram.R.attr.adSize, com.galvadex.tangram.R.attr.adSizes, com.galvadex.tangram.R.attr.adUnitId
        };
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{
            com.galvadex.tangram.R.attr.imageAspectRatioAdjust, com.galvadex.tangram.R.attr.imageAspectRatio, com.galvadex.tangram.R.attr.circleCrop
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }

    public static final class xml {
        public static final int global_tracker = 0x7f050000;
    }
}
