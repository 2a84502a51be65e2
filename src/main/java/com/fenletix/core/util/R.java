package com.fenletix.core.util;

/**
 * 伪R 文件
 */
public final class R {
    private R() {
    }

    public static final class color {
        public static final int tm = 2131034570; // 0x7f0501ca

        private color() {
        }
    }

    public static final class string {
        public static final int identifier_hiad_str_2 = 2131689665; // 0x7f0f00c1
        public static final int identifier_hiad_str_3 = 2131689666; // 0x7f0f00c2

        private string() {
        }
    }
}
