package com.quavivia.sdk.patch;

public final class R {

    private R() {
    }

    public static final class drawable {

        public static final int ld_ic_notify = 0x7f010000;

        private drawable() {
        }
    }
}
