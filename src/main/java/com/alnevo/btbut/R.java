package com.alnevo.btbut;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int ic_launcher=0x7f020001;
        public static final int not_icon=0x7f020002;
        public static final int not_icon_big=0x7f020003;
        public static final int onoff=0x7f020004;
        public static final int play=0x7f020005;
    }
    public static final class id {
        public static final int action_flip=0x7f070000;
        public static final int action_next=0x7f070001;
        public static final int action_previous=0x7f070009;
        public static final int action_settings=0x7f07000a;
        public static final int change_player=0x7f070007;
        public static final int content=0x7f070004;
        public static final int icon_preferences=0x7f070006;
        public static final int llayout=0x7f070005;
        public static final int main_textview=0x7f070002;
        public static final int pager=0x7f070003;
        public static final int toggle_remap=0x7f070008;
    }
    public static final class string {
        public static final int a2dp_connected_key=0x7f090000;
        public static final int action_settings=0x7f090001;
        public static final int app_name=0x7f090002;
        public static final int app_to_control_key=0x7f090003;
        public static final int auto_enable_remapping_key=0x7f090004;
        public static final int auto_play_key=0x7f090005;
        public static final int button_remapping_key=0x7f090006;
        public static final int current_device_key=0x7f090007;
        public static final int default_speech_rec_key=0x7f090008;
        public static final int disable_bluetooth_key=0x7f090009;
        public static final int enable_per_device_key=0x7f09000a;
        public static final int enabled_device_key=0x7f09000b;
        public static final int experimental_google_now_key=0x7f09000c;
        public static final int first_run_key=0x7f09000d;
        public static final int get_screen_time_on_key=0x7f09000e;
        public static final int headset_connected_key=0x7f09000f;
        public static final int play_state_key=0x7f090010;
        public static final int preferences_file_key=0x7f090011;
        public static final int redial_remap_key=0x7f090012;
        public static final int remap_speech_rec_key=0x7f090013;
        public static final int remapping_active_text=0x7f090014;
        public static final int sample_device_admin=0x7f090015;
        public static final int sample_device_admin_description=0x7f090016;
        public static final int show_notification_key=0x7f090017;
        public static final int start_app_key=0x7f090018;
        public static final int t24_format_key=0x7f090019;
        public static final int tasker_task1_key=0x7f09001a;
        public static final int tasker_task2_key=0x7f09001b;
        public static final int toggle_disable_key=0x7f09001c;
        public static final int tts_init_key=0x7f09001d;
        public static final int tts_notification_key=0x7f09001e;
        public static final int tts_time_key=0x7f09001f;
        public static final int voice_dialer_default_key=0x7f090020;
        public static final int voice_dialer_remap_key=0x7f090021;
    }
    public static final class xml {
        public static final int policies=0x7f040000;
        public static final int preferences=0x7f040001;
    }
    public static final class array {
        public static final int RedialRemapEntries=0x7f050000;
        public static final int RedialRemapEntryValues=0x7f050001;
        public static final int VoiceDialerDefaultEntries=0x7f050002;
        public static final int VoiceDialerDefaultEntryValues=0x7f050003;
        public static final int VoiceDialerRemapEntries=0x7f050004;
        public static final int VoiceDialerRemapEntryValues=0x7f050005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
        public static final int Invisible=0x7f0a0002;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class integer {
        public static final int mId=0x7f080000;
    }
    public static final class layout {
        public static final int activity_bt_but=0x7f030000;
        public static final int activity_main=0x7f030001;
        public static final int activity_screen_slide=0x7f030002;
        public static final int fragment_screen_slide_page=0x7f030003;
        public static final int not_layout=0x7f030004;
    }
    public static final class menu {
        public static final int activity_screen_slide=0x7f0b0000;
        public static final int bt_but=0x7f0b0001;
    }
}
