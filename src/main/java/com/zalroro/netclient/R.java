package com.zalroro.netclient;

public final class R {

    public static final class string {
        public static final int BASE_URL = 0x7f070007;
        public static final int DEFAULT_URL = 0x7f070008;
        public static final int PAD_URL = 0x7f070016;
        public static final int SECDOMAIN_URL = 0x7f070018;
        public static final int app_name = 0x7f07001f;
    }

    public static final class layout {
        public static final int main = 0x7f030066;
    }

    public static final class drawable {
        public static final int logo = 0x7f0200ac;
    }
}
