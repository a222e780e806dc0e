package com.fenvotor.android.bigbangboom;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int ball_0_0=0x7f020000;
        public static final int ball_0_1=0x7f020001;
        public static final int ball_0_2=0x7f020002;
        public static final int ball_0_3=0x7f020003;
        public static final int ball_0_4=0x7f020004;
        public static final int ball_0_5=0x7f020005;
        public static final int ball_1_0=0x7f020006;
        public static final int ball_1_1=0x7f020007;
        public static final int ball_1_2=0x7f020008;
        public static final int ball_1_3=0x7f020009;
        public static final int ball_1_4=0x7f02000a;
        public static final int ball_1_5=0x7f02000b;
        public static final int ball_2_0=0x7f02000c;
        public static final int ball_2_1=0x7f02000d;
        public static final int ball_2_2=0x7f02000e;
        public static final int ball_2_3=0x7f02000f;
        public static final int ball_2_4=0x7f020010;
        public static final int ball_2_5=0x7f020011;
        public static final int ball_3_0=0x7f020012;
        public static final int ball_3_1=0x7f020013;
        public static final int ball_3_2=0x7f020014;
        public static final int ball_3_3=0x7f020015;
        public static final int ball_3_4=0x7f020016;
        public static final int ball_3_5=0x7f020017;
        public static final int ball_4_0=0x7f020018;
        public static final int ball_4_1=0x7f020019;
        public static final int ball_4_2=0x7f02001a;
        public static final int ball_4_3=0x7f02001b;
        public static final int ball_4_4=0x7f02001c;
        public static final int ball_4_5=0x7f02001d;
        public static final int ball_5_0=0x7f02001e;
        public static final int ball_5_1=0x7f02001f;
        public static final int ball_5_2=0x7f020020;
        public static final int ball_5_3=0x7f020021;
        public static final int ball_5_4=0x7f020022;
        public static final int ball_5_5=0x7f020023;
        public static final int ball_6_0=0x7f020024;
        public static final int ball_6_1=0x7f020025;
        public static final int ball_6_2=0x7f020026;
        public static final int ball_6_3=0x7f020027;
        public static final int ball_6_4=0x7f020028;
        public static final int ball_6_5=0x7f020029;
        public static final int ball_7_0=0x7f02002a;
        public static final int ball_7_1=0x7f02002b;
        public static final int ball_7_2=0x7f02002c;
        public static final int ball_7_3=0x7f02002d;
        public static final int ball_7_4=0x7f02002e;
        public static final int ball_7_5=0x7f02002f;
        public static final int ball_8_0=0x7f020030;
        public static final int ball_8_1=0x7f020031;
        public static final int ball_8_2=0x7f020032;
        public static final int ball_8_3=0x7f020033;
        public static final int ball_8_4=0x7f020034;
        public static final int ball_8_5=0x7f020035;
        public static final int bstars=0x7f020036;
        public static final int button_back=0x7f020037;
        public static final int explo_00=0x7f020038;
        public static final int explo_01=0x7f020039;
        public static final int explo_02=0x7f02003a;
        public static final int explo_03=0x7f02003b;
        public static final int explo_04=0x7f02003c;
        public static final int explo_05=0x7f02003d;
        public static final int explo_06=0x7f02003e;
        public static final int explo_07=0x7f02003f;
        public static final int explo_08=0x7f020040;
        public static final int explo_09=0x7f020041;
        public static final int explo_10=0x7f020042;
        public static final int explo_11=0x7f020043;
        public static final int explo_12=0x7f020044;
        public static final int explo_13=0x7f020045;
        public static final int explo_14=0x7f020046;
        public static final int gameover=0x7f020047;
        public static final int go_bg=0x7f020048;
        public static final int head_level=0x7f020049;
        public static final int head_main=0x7f02004a;
        public static final int help=0x7f02004b;
        public static final int icon=0x7f02004c;
        public static final int icon_0=0x7f02004d;
        public static final int icon_1=0x7f02004e;
        public static final int icon_2=0x7f02004f;
        public static final int icon_3=0x7f020050;
        public static final int icon_pause=0x7f020051;
        public static final int level=0x7f020052;
        public static final int level_1=0x7f020053;
        public static final int level_2=0x7f020054;
        public static final int level_3=0x7f020055;
        public static final int level_4=0x7f020056;
        public static final int level_5=0x7f020057;
        public static final int level_6=0x7f020058;
        public static final int level_7=0x7f020059;
        public static final int logo=0x7f02005a;
        public static final int menu_bg=0x7f02005b;
        public static final int navigation_bar=0x7f02005c;
        public static final int sky=0x7f02005d;
        public static final int smoke=0x7f02005e;
        public static final int smoke_0=0x7f02005f;
        public static final int smoke_1=0x7f020060;
        public static final int smoke_2=0x7f020061;
        public static final int smoke_3=0x7f020062;
        public static final int smoke_4=0x7f020063;
        public static final int smoke_5=0x7f020064;
        public static final int smoke_6=0x7f020065;
        public static final int smoke_7=0x7f020066;
        public static final int smoke_8=0x7f020067;
    }
    public static final class id {
        public static final int Button01=0x7f060004;
        public static final int EditText01=0x7f060003;
        public static final int RelativeLayout01=0x7f060001;
        public static final int ScrollView01=0x7f060000;
        public static final int TextView01=0x7f060002;
        public static final int TextView02=0x7f060006;
        public static final int View01=0x7f060005;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int scoreinput=0x7f030001;
    }
    public static final class raw {
        public static final int exp_1=0x7f040000;
        public static final int exp_2=0x7f040001;
        public static final int theme=0x7f040002;
        public static final int thunder=0x7f040003;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int txt_record=0x7f050002;
    }
}
