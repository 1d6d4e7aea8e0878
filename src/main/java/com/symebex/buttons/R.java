package com.symebex.buttons;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int spinner_entries=2131427329;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131230736;
        public static final int activity_vertical_margin=2131230792;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837604;
        public static final int star=2130837707;
    }
    public static final class id {
        public static final int seek=2131558525;
        public static final int spinner=2131558527;
        public static final int tv=2131558526;
    }
    public static final class layout {
        public static final int activity_main=2130968604;
        public static final int dialog_rating=2130968618;
        public static final int dialog_seekbar=2130968621;
        public static final int dialog_spinner=2130968622;
    }
}
