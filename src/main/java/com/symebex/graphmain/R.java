package com.symebex.graphmain;

public final class R {
    public static final class id {
        public static final int seek=0x7f0d007d;
        public static final int spinner=0x7f0d007f;
        public static final int tv=0x7f0d007e;
    }
    public static final class layout {
        public static final int activity_main=0x7f04001c;
        public static final int dialog_rating=0x7f04002a;
        public static final int dialog_seekbar=0x7f04002d;
        public static final int dialog_spinner=0x7f04002e;
    }
    public static final class array {
        public static final int spinner_entries=0x7f0b0001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020064;
        public static final int star=0x7f0200cb;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f080010;
    }
}
