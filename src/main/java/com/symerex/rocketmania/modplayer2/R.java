package com.symerex.rocketmania.modplayer2;

public final class R {
    public static final class drawable {
        public static final int graybutton = 2130837561;
        public static final int icon = 2130837567;
        public static final int pause = 2130837568;
        public static final int play = 2130837569;
        public static final int space = 2130837571;
    }
    public static final class layout {
        public static final int main = 2130903054;
    }
    public static final class string {
        public static final int app_name = 2131034113;
        public static final int hello = 2131034112;
    }
    public static final class raw {
    	public static final int enigma = 2130968577;
    	public static final int galaxyii = 2130968578;
    	public static final int megaend = 2130968579;
    }
    public static final class id {
        public static final int volumetext = 0x7f060000;
        public static final int volume = 0x7f060001;
        public static final int modnametext = 0x7f060002;
        public static final int numtrackstext = 0x7f060003;
        public static final int nextsongbutton = 0x7f060004;
        public static final int playpausebutton = 0x7f060005;
    }
   
}
