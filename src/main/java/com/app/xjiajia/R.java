package com.app.xjiajia;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int solid_blue=0x7f060001;
        public static final int solid_green=0x7f060002;
        public static final int solid_red=0x7f060000;
        public static final int solid_yellow=0x7f060003;
    }
    public static final class drawable {
        public static final int blue=0x7f020007;
        public static final int green=0x7f020008;
        public static final int icon=0x7f020000;
        public static final int icon32=0x7f020001;
        public static final int icon48=0x7f020002;
        public static final int icon72=0x7f020003;
        public static final int icon_=0x7f020004;
        public static final int icon__=0x7f020005;
        public static final int red=0x7f020006;
        public static final int screen_background_black=0x7f02000a;
        public static final int translucent_background=0x7f02000b;
        public static final int transparent_background=0x7f02000c;
        public static final int yellow=0x7f020009;
    }
    public static final class id {
        public static final int A8=0x7f0a000e;
        public static final int MiniStats=0x7f0a000b;
        public static final int Olympic=0x7f0a000c;
        public static final int Tooncountry=0x7f0a000d;
        public static final int button_scan=0x7f0a0006;
        public static final int button_send=0x7f0a0009;
        public static final int edit_text_out=0x7f0a0008;
        public static final int in=0x7f0a0007;
        public static final int new_devices=0x7f0a0005;
        public static final int paired_devices=0x7f0a0003;
        public static final int progress=0x7f0a000a;
        public static final int quitgame=0x7f0a000f;
        public static final int title_left_text=0x7f0a0000;
        public static final int title_new_devices=0x7f0a0004;
        public static final int title_paired_devices=0x7f0a0002;
        public static final int title_right_text=0x7f0a0001;
    }
    public static final class layout {
        public static final int custom_title=0x7f030000;
        public static final int device_list=0x7f030001;
        public static final int device_name=0x7f030002;
        public static final int main=0x7f030003;
        public static final int message=0x7f030004;
        public static final int progress=0x7f030005;
        public static final int unzipdata=0x7f030006;
    }
    public static final class menu {
        public static final int option_menu=0x7f090000;
    }
    public static final class raw {
        public static final int gamedata=0x7f050000;
    }
    public static final class string {
        public static final int app_name=0x7f070001;
        public static final int bt_not_enabled_leaving=0x7f070005;
        public static final int button_scan=0x7f07000f;
        public static final int connect=0x7f070010;
        public static final int datanotfoundbutton=0x7f070017;
        public static final int datanotfoundmessage=0x7f070016;
        public static final int datanotfoundtitle=0x7f070015;
        public static final int dialogexit=0x7f07001f;
        public static final int discoverable=0x7f070011;
        public static final int downloadStr=0x7f070014;
        public static final int extractedmessage=0x7f07001e;
        public static final int extractedtitle=0x7f07001d;
        public static final int extractmessage=0x7f070019;
        public static final int extracttitle=0x7f070018;
        public static final int hello=0x7f070000;
        public static final int none_found=0x7f07000c;
        public static final int none_paired=0x7f07000b;
        public static final int not_connected=0x7f070004;
        public static final int notwriteablemessage=0x7f070021;
        public static final int notwriteabletitle=0x7f070020;
        public static final int process_name=0x7f070002;
        public static final int quit_game=0x7f070013;
        public static final int scanning=0x7f070009;
        public static final int select_bt_paired_dialog=0x7f070012;
        public static final int select_device=0x7f07000a;
        public static final int send=0x7f070003;
        public static final int title_connected_to=0x7f070007;
        public static final int title_connecting=0x7f070006;
        public static final int title_not_connected=0x7f070008;
        public static final int title_other_devices=0x7f07000e;
        public static final int title_paired_devices=0x7f07000d;
        public static final int zipfoundbutton=0x7f07001c;
        public static final int zipfoundmessage=0x7f07001b;
        public static final int zipfoundtitle=0x7f07001a;
    }
    public static final class style {
        public static final int FliqTheme=0x7f080002;
        public static final int MyProcessDialog=0x7f080001;
        public static final int Translucent=0x7f080000;
    }
    public static final class xml {
        public static final int systeminfo=0x7f040000;
    }
}
