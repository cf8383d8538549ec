package ru.jalnotro.sdk;

public final class R {
    private R() {}

    public static final class animator {
        private animator() {}

        public static final int state_unelevated = 0x7f020021;
    }

    public static final class attr {
        private attr() {}

        public static final int colorBackgroundPrimary = 0x7f0400d1;

        public static final int colorBackgroundSecondary = 0x7f0400d2;

        public static final int colorStroke = 0x7f0400f6;

        public static final int textColorPrimary = 0x7f04042b;

        public static final int textColorTertiary = 0x7f04042d;
    }

    public static final class color {
        private color() {}

        public static final int background_activity_transparent = 0x7f06001d;

        public static final int bazar_violet = 0x7f060025;

        public static final int button_background = 0x7f06002e;

        public static final int button_stroke = 0x7f060031;

        public static final int button_text = 0x7f060032;

        public static final int greyscale_000 = 0x7f060088;

        public static final int greyscale_100 = 0x7f060089;

        public static final int greyscale_400 = 0x7f06008a;

        public static final int greyscale_500 = 0x7f06008b;

        public static final int greyscale_800 = 0x7f06008c;

        public static final int greyscale_900 = 0x7f06008d;
    }

    public static final class dimen {
        private dimen() {}

        public static final int margin_l = 0x7f070152;

        public static final int margin_s = 0x7f070153;

        public static final int margin_xxl = 0x7f070154;

        public static final int radius_xxl = 0x7f070255;
    }

    public static final class drawable {
        private drawable() {}

        public static final int bg_dialog = 0x7f08006c;

        public static final int img_permissions = 0x7f08016a;
    }

    public static final class font {
        private font() {}

        public static final int tt_fors_demibold = 0x7f090000;

        public static final int tt_fors_medium = 0x7f090001;
    }

    public static final class id {
        private id() {}

        public static final int bAgree = 0x7f0a00ab;

        public static final int bNotAgree = 0x7f0a00ac;

        public static final int iPermissions = 0x7f0a01e4;

        public static final int root = 0x7f0a0371;

        public static final int sBottom = 0x7f0a0378;

        public static final int sTop = 0x7f0a0379;

        public static final int tvTitle = 0x7f0a0456;

        public static final int vBackground = 0x7f0a0479;
    }

    public static final class layout {
        private layout() {}

        public static final int activity_auth = 0x7f0d0031;

        public static final int activity_error_dialog = 0x7f0d0033;

        public static final int activity_pay = 0x7f0d0039;

        public static final int activity_permission_dialog = 0x7f0d003a;
    }

    public static final class string {
        private string() {}

        public static final int button_cancel = 0x7f1200ba;

        public static final int button_download_jalnotro = 0x7f1200bb;

        public static final int common_all_in_settings = 0x7f120103;

        public static final int common_not_now = 0x7f120113;

        public static final int common_resume = 0x7f120115;

        public static final int description_permission_floating_window = 0x7f12015b;

        public static final int error_payment_start = 0x7f120181;

        public static final int text_app_not_installed = 0x7f120356;

        public static final int text_app_old_app_installed = 0x7f120357;

        public static final int title_permission_floating_window = 0x7f120371;
    }

    public static final class style {
        private style() {}

        public static final int App_Theme_Base = 0x7f130008;

        public static final int App_Theme_Dialog = 0x7f130009;

        public static final int ShapeAppearance_App_Button_Large = 0x7f130169;

        public static final int TextAppearance_App = 0x7f1301a7;

        public static final int TextAppearance_App_Button_Large = 0x7f1301a8;

        public static final int TextAppearance_App_H3 = 0x7f1301a9;

        public static final int TextAppearance_App_H3_Demibold = 0x7f1301aa;

        public static final int TextAppearance_App_P1 = 0x7f1301ab;

        public static final int TextAppearance_App_P1_Medium = 0x7f1301ac;

        public static final int ThemeOverlay_App_Button_Primary = 0x7f130298;

        public static final int ThemeOverlay_App_Button_Tertiary2 = 0x7f130299;

        public static final int Theme_App_Transparent = 0x7f13022f;

        public static final int Widget_App_Button = 0x7f130301;

        public static final int Widget_App_Button_Large = 0x7f130302;

        public static final int Widget_App_Button_Large_Primary = 0x7f130303;

        public static final int Widget_App_Button_Large_Tertiary2 = 0x7f130304;
    }

    public static final class xml {
        private xml() {}

        public static final int backup_rules = 0x7f150001;

        public static final int data_extraction_rules = 0x7f150002;

        public static final int network_security_config = 0x7f150006;
    }
}
