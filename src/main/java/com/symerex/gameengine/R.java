package com.symerex.gameengine;

public final class R
{

    public static final class string
    {

        public static final int app_name = 0x7f050001;
        public static final int depthbits = 0x7f050006;
        public static final int enablemultisampling = 0x7f050003;
        public static final int hello = 0x7f050000;
        public static final int logfile = 0x7f050008;
        public static final int pixelformat = 0x7f050005;
        public static final int renderer = 0x7f050002;
        public static final int runner = 0x7f050007;
        public static final int samples = 0x7f050004;

    }

    public static final class drawable
    {

        public static final int icon = 0x7f02003f;

    }

    public static final class layout
    {

        public static final int main = 0x7f03000e;

    }

}
