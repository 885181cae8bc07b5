package com.obrozo.diagnostic;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f040000;
        public static final int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static final int diagnostic_icon=0x7f020000;
        public static final int dialog_progress_round=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int tv_wait_pb_bg=0x7f020003;
    }
    public static final class id {
        public static final int bluetooth_button=0x7f070005;
        public static final int got_data_button=0x7f070006;
        public static final int send_data_button=0x7f070007;
        public static final int tv_paired_device=0x7f070002;
        public static final int tv_paired_device_detail=0x7f070003;
        public static final int tv_sys_intfo=0x7f070000;
        public static final int tv_sys_intfo_detail=0x7f070001;
        public static final int user_name=0x7f070004;
        public static final int tv_data=0x7f070008;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class string {
        public static final int action_settings=0x7f050001;
        public static final int android_version=0x7f050005;
        public static final int app_name=0x7f050000;
        public static final int cpu_max=0x7f050008;
        public static final int cpu_min=0x7f050009;
        public static final int cpu_name=0x7f050006;
        public static final int cpu_num=0x7f050007;
        public static final int hello_world=0x7f050002;
        public static final int paired_device=0x7f05000e;
        public static final int paired_device_address=0x7f050010;
        public static final int paired_device_name=0x7f05000f;
        public static final int phone_name=0x7f050004;
        public static final int ram=0x7f05000b;
        public static final int resolution=0x7f05000d;
        public static final int rom=0x7f05000c;
        public static final int sd_card=0x7f05000a;
        public static final int sys_info=0x7f050003;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
