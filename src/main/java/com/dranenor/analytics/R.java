package com.dranenor.analytics;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int tm = 2131034570;

        private color() {
        }
    }

    public static final class string {
        public static final int identifier_hiad_str_2 = 2131689665;
        public static final int identifier_hiad_str_3 = 2131689666;

        private string() {
        }
    }
}
