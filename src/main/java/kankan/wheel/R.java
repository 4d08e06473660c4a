package kankan.wheel;

public final class R {
    public static final class anim {
        public static final int dialog_enter = 2130771996;
        public static final int dialog_exit = 2130771997;
        public static final int move_bottom_down = 2130772010;
        public static final int move_bottom_up = 2130772011;
    }
    public static final class array {
        public static final int months = 2130903058;
    }
    public static final class color {
        public static final int black = 2131099690;
        public static final int colour1 = 2131099948;
        public static final int colour2 = 2131099949;
        public static final int devide_color = 2131100008;
        public static final int text_color = 2131100593;
        public static final int title_bar_color = 2131100598;
        public static final int transparent = 2131100610;
        public static final int white = 2131100621;
        public static final int translucent_background = 2131100607;
    }
    public static final class dimen {
        public static final int bt_margin_bottom = 2131165281;
        public static final int btn_textsize = 2131165282;
        public static final int date_marginRight_value = 2131165412;
        public static final int date_marginRight_value1 = 2131165413;
        public static final int date_top_bar_height = 2131165414;
        public static final int location_height = 2131165600;
        public static final int margin_btnheight = 2131165610;
        public static final int wheel_item_height = 2131165895;
        public static final int wheel_padding_measure = 2131165896;
        public static final int wheel_textsize = 2131165897;
    }
    public static final class drawable {
        public static final int btn_text_color = 2131231110;
        public static final int center_drawable = 2131231136;
        public static final int choice_btn = 2131231144;
        public static final int color_focus = 2131231176;
        public static final int color_normal = 2131231177;
        public static final int color_press = 2131231178;
        public static final int multiple_choice_window_bg_m = 2131232292;
        public static final int multiple_choice_window_btn_done = 2131232293;
        public static final int multiple_choice_window_btn_normal = 2131232294;
        public static final int select_color = 2131232688;
        public static final int topbar_background = 2131233327;
        public static final int wheel_bg_alone = 2131233364;
        public static final int wheel_bg_left = 2131233365;
        public static final int wheel_bg_middle = 2131233366;
        public static final int wheel_bg_right = 2131233367;
        public static final int wheel_topbar_bg = 2131233368;
    }
    public static final class id {
        public static final int cancelButton = 2131296611;
        public static final int comfirmButton = 2131296737;
        public static final int dateWrapperLayout = 2131296837;
        public static final int dayWheelView = 2131296853;
        public static final int dt_cancelButton = 2131296949;
        public static final int dt_comfirmButton = 2131296950;
        public static final int hourWheelView = 2131297293;
        public static final int linearLayout1 = 2131297868;
        public static final int linearLayout2 = 2131297869;
        public static final int minWheelView = 2131298188;
        public static final int monthWheelView = 2131298215;
        public static final int relativeLayout1 = 2131298866;
        public static final int relativeLayout2 = 2131298867;
        public static final int wheelView = 2131300468;
        public static final int wheel_text = 2131300469;
        public static final int wrapperLayout = 2131300479;
        public static final int yearWheelView = 2131300496;
    }
    public static final class layout {
        public static final int date_layout = 2131427738;
        public static final int location_layout = 2131428030;
        public static final int single_layout = 2131428220;
        public static final int time_layout = 2131428237;
        public static final int wheel_text_item = 2131428275;
    }
    public static final class string {
        public static final int cancel = 2131624186;
        public static final int complete = 2131624313;
        public static final int save = 2131625582;
    }
    public static final class style {
        public static final int exit_dialog_style = 2131689956;
        public static final int mystyle = 2131689980;
        public static final int Theme_Translucent = 2131689837;
    }
}
