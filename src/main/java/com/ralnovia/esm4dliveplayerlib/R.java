package com.ralnovia.esm4dliveplayerlib;

public final class R {
    public static final class string {
        public static final int app_name_4D = 2131558430;
    }
}
