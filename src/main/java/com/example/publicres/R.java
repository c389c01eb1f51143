package com.example.publicres;

public final class R {
    public static final class color {
        public static final int black = 2130968577;
        public static final int darkblue = 2130968580;
        public static final int darkgrey = 2130968579;
        public static final int green = 2130968582;
        public static final int lightdark = 2130968581;
        public static final int lightgrey = 2130968578;
        public static final int white = 2130968576;
    }

    public static final class drawable {
        public static final int bg_buy_main = 2130837504;
        public static final int bg_buy_title = 2130837505;
        public static final int btn_buy_finish = 2130837507;
        public static final int btn_buy_finish_normal = 2130837508;
        public static final int btn_buy_finish_pressed = 2130837509;
        public static final int btn_buy_okay = 2130837510;
        public static final int btn_buy_okay_normal = 2130837511;
        public static final int btn_buy_okay_pressed = 2130837512;
        public static final int btn_goto_shop = 2130837513;
        public static final int btn_goto_shop_normal = 2130837514;
        public static final int btn_goto_shop_pressed = 2130837515;
        public static final int divider = 2130837516;
        public static final int edit_focused = 2130837517;
        public static final int edit_normal = 2130837518;
        public static final int et_sdk = 2130837519;
        public static final int iv_bg = 2130837521;
        public static final int progress_color_horizontal = 2130837522;
        public static final int slidding_menu_item_bg = 2130837523;
        public static final int slidding_menu_item_bg_normal = 2130837524;
        public static final int slidding_menu_item_bg_pressed = 2130837525;
        public static final int slidding_menu_tab_bg = 2130837526;
    }

    public static final class id {
        public static final int btn_finish = 2131296261;
        public static final int btn_goto_more_pay = 2131296273;
        public static final int btn_goto_shop = 2131296274;
        public static final int btn_positive = 2131296277;
        public static final int buy_title = 2131296260;
        public static final int dialog_bottom_1st = 2131296262;
        public static final int divider_above = 2131296263;
        public static final int iv_divider = 2131296275;
        public static final int iv_icon = 2131296264;
        public static final int product_description = 2131296266;
        public static final int product_fee = 2131296267;
        public static final int product_info = 2131296268;
        public static final int product_name = 2131296265;
        public static final int tv_coin = 2131296271;
        public static final int tv_description = 2131296270;
        public static final int tv_fee = 2131296272;
        public static final int tv_name = 2131296269;
        public static final int tv_tips = 2131296276;
    }

    public static final class layout {
        public static final int dialog_buy = 2130903041;
    }

    public static final class string {
        public static final int account = 2131034138;
        public static final int account_edit = 2131034140;
        public static final int account_edit_hint = 2131034142;
        public static final int account_edit_success = 2131034143;
        public static final int account_edit_tips = 2131034141;
        public static final int account_invalid = 2131034146;
        public static final int account_limit = 2131034144;
        public static final int account_null = 2131034145;
        public static final int account_tip = 2131034139;
        public static final int action_settings = 2131034112;
        public static final int avatar = 2131034128;
        public static final int avatar_selection_title = 2131034129;
        public static final int avatars_selection = 2131034130;
        public static final int bind = 2131034137;
        public static final int bind_success_title = 2131034160;
        public static final int buy_title = 2131034177;
        public static final int cancel = 2131034131;
        public static final int clear = 2131034136;
        public static final int complete = 2131034184;
        public static final int completed = 2131034185;
        public static final int connection_error = 2131034172;
        public static final int exit = 2131034134;
        public static final int game_coin = 2131034179;
        public static final int go = 2131034181;
        public static final int goto_more_pay = 2131034187;
        public static final int goto_shop = 2131034178;
        public static final int hello_world = 2131034113;
        public static final int loading = 2131034119;
        public static final int loading_pay = 2131034120;
        public static final int login = 2131034114;
        public static final int login_account_hint = 2131034115;
        public static final int login_cancel = 2131034118;
        public static final int login_info_error = 2131034167;
        public static final int login_password_hint = 2131034116;
        public static final int login_success = 2131034117;
        public static final int mobile_bind = 2131034159;
        public static final int mobile_bind_send_tips = 2131034163;
        public static final int mobile_bind_success = 2131034165;
        public static final int mobile_bind_tips = 2131034162;
        public static final int mobile_bind_tips_2nd = 2131034164;
        public static final int mobile_edit_hint = 2131034161;
        public static final int network_error = 2131034121;
        public static final int ok = 2131034133;
        public static final int okay = 2131034132;
        public static final int password = 2131034147;
        public static final int password_edit = 2131034148;
        public static final int password_edit_hint = 2131034149;
        public static final int password_edit_success = 2131034157;
        public static final int password_forget = 2131034150;
        public static final int password_forget_tips = 2131034151;
        public static final int password_reset = 2131034152;
        public static final int password_reset_loading = 2131034155;
        public static final int password_reset_success = 2131034156;
        public static final int password_reset_tip = 2131034154;
        public static final int password_reset_unavailable = 2131034153;
        public static final int password_tip = 2131034158;
        public static final int pause = 2131034182;
        public static final int paused = 2131034183;
        public static final int pay_cancel = 2131034126;
        public static final int pay_info_error = 2131034168;
        public static final int pay_order_error = 2131034169;
        public static final int pay_sms_error = 2131034180;
        public static final int pay_success = 2131034125;
        public static final int product_description = 2131034175;
        public static final int product_fee = 2131034176;
        public static final int product_name = 2131034174;
        public static final int purchase_connection_tip = 2131034170;
        public static final int purchase_failed_tip = 2131034166;
        public static final int register = 2131034123;
        public static final int register_success = 2131034124;
        public static final int submit = 2131034135;
        public static final int tips = 2131034127;
        public static final int todo = 2131034186;
        public static final int update_without_sdcard_tip = 2131034171;
        public static final int web_server_null = 2131034122;
        public static final int xml_error = 2131034173;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131099648;
        public static final int AppTheme = 2131099649;
        public static final int BaseContentText = 2131099656;
        public static final int BaseText = 2131099655;
        public static final int BasicEditText = 2131099650;
        public static final int BlackText = 2131099657;
        public static final int Button = 2131099654;
        public static final int LargeBlackText = 2131099659;
        public static final int PassEditText = 2131099652;
        public static final int PopupWindowControl = 2131099664;
        public static final int SMSDialogStyle = 2131099665;
        public static final int ShadowText = 2131099661;
        public static final int ShadowTitleText = 2131099662;
        public static final int SmallBlackText = 2131099658;
        public static final int TitleText = 2131099663;
        public static final int WhiteText = 2131099660;
        public static final int WidthEditText = 2131099651;
        public static final int WrapLayout = 2131099653;
        public static final int progressBarHorizontal_color = 2131099669;
        public static final int style_sildding_menu_category_text = 2131099667;
        public static final int style_sildding_menu_text = 2131099666;
        public static final int style_sildding_menu_title_text = 2131099668;
    }
}
