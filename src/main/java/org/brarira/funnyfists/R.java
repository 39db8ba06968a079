package org.brarira.funnyfists;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class string {
        public static final int accepted=0x7f04003f;
        public static final int app_name=0x7f040000;
        public static final int badNumber=0x7f040044;
        public static final int challenge=0x7f04003e;
        public static final int connecthelp_intro1=0x7f04004c;
        public static final int connecthelp_intro2=0x7f04004d;
        public static final int connecthelp_oneatatime1=0x7f040054;
        public static final int connecthelp_oneatatime2=0x7f040055;
        public static final int connecthelp_setnumber1=0x7f040050;
        public static final int connecthelp_setnumber2=0x7f040051;
        public static final int connecthelp_subnet1=0x7f04004e;
        public static final int connecthelp_subnet2=0x7f04004f;
        public static final int connecthelp_tapphone1=0x7f040052;
        public static final int connecthelp_tapphone2=0x7f040053;
        public static final int connectionLost=0x7f040042;
        public static final int defaultFontName=0x7f040001;
        public static final int deletefighter=0x7f040012;
        public static final int deleteinstructions=0x7f040011;
        public static final int dialing=0x7f040043;
        public static final int edithelp_camera1=0x7f040025;
        public static final int edithelp_camera2=0x7f040026;
        public static final int edithelp_delete1=0x7f040035;
        public static final int edithelp_delete2=0x7f040036;
        public static final int edithelp_delete3=0x7f040037;
        public static final int edithelp_first1=0x7f04001f;
        public static final int edithelp_first2=0x7f040020;
        public static final int edithelp_first3=0x7f040021;
        public static final int edithelp_first4=0x7f040022;
        public static final int edithelp_gallery1=0x7f040027;
        public static final int edithelp_gallery2=0x7f040028;
        public static final int edithelp_intro1=0x7f040023;
        public static final int edithelp_intro2=0x7f040024;
        public static final int edithelp_template1=0x7f040029;
        public static final int edithelp_template2=0x7f04002a;
        public static final int edithelp_template3=0x7f04002b;
        public static final int edithelp_template4=0x7f04002c;
        public static final int edithelp_template5=0x7f04002d;
        public static final int edithelp_tool1=0x7f04002e;
        public static final int edithelp_tool2=0x7f04002f;
        public static final int edithelp_tool3=0x7f040030;
        public static final int edithelp_tool4=0x7f040031;
        public static final int edithelp_tool5=0x7f040032;
        public static final int edithelp_undo1=0x7f040033;
        public static final int edithelp_undo2=0x7f040034;
        public static final int engaged=0x7f040045;
        public static final int getready=0x7f04003b;
        public static final int ko=0x7f04000e;
        public static final int mynumber=0x7f04003c;
        public static final int nocamera=0x7f040002;
        public static final int nofighters_intro1=0x7f040009;
        public static final int nofighters_intro2=0x7f04000a;
        public static final int normal=0x7f04000c;
        public static final int notsupported=0x7f040004;
        public static final int ok1=0x7f040047;
        public static final int ok2=0x7f040048;
        public static final int ok3=0x7f040049;
        public static final int ok4=0x7f04004a;
        public static final int ok5=0x7f04004b;
        public static final int openingcamera=0x7f040017;
        public static final int openinggallery=0x7f040018;
        public static final int ouch=0x7f04000d;
        public static final int paused=0x7f040038;
        public static final int photoselection=0x7f04001b;
        public static final int pleaseUpdate=0x7f040041;
        public static final int pleasewait=0x7f04001d;
        public static final int requirescamera=0x7f040003;
        public static final int requiressdcard=0x7f040006;
        public static final int resizingphoto=0x7f04001a;
        public static final int savingchanges=0x7f04001e;
        public static final int selectface=0x7f04000b;
        public static final int selecthelp_intro1=0x7f04000f;
        public static final int selecthelp_intro2=0x7f040010;
        public static final int share=0x7f04003a;
        public static final int shareios6=0x7f040005;
        public static final int someoneCalling=0x7f040046;
        public static final int splitscreen=0x7f040007;
        public static final int tapagaintoclose=0x7f040013;
        public static final int taptocontinue=0x7f040039;
        public static final int theirnumber=0x7f04003d;
        public static final int trimhelp1=0x7f040014;
        public static final int trimhelp2=0x7f040015;
        public static final int trimhelp3=0x7f040016;
        public static final int trimmingphoto=0x7f040019;
        public static final int versionMismatch=0x7f040040;
        public static final int wascanceled=0x7f04001c;
        public static final int wifi=0x7f040008;
    }
    public static final class xml {
        public static final int filepaths=0x7f030000;
    }
}
