/*
 * Defines the string keys under which environment and device values are named. Each constant's
 * value is the key text itself, and this class neither reads nor collects anything. Every value is
 * distinct, but casing is mixed: most are lowercase with underscores, while "mainBody",
 * "initServer" and "GS_analytics_version" are camel or mixed case and only match when spelled
 * exactly.
 */
package com.fenletix.core.util.env.common;

public class EnvConstants {

    public static final String _OPENGL_VERSION = "opengl_version";
    public static final String _HOST_MAIN_BODY = "mainBody";

    public static final String _CHANNEL_ID = "channel";

    public static final String _INIT_SERVER = "initServer";

    public static final String _GS_ANALYTICS_VERSION = "GS_analytics_version";

    public static final String _SONEID = "soneid";

    public static final String _CONEID = "coneid";

    public static final String _CPS_ID = "cpsid";

    public static final String _SDK_LINKID = "sdk_linkid";

    public static final String _SDK_UUID = "sdk_uuid";

    /**
     * The sensor keys from here to "sensor_info" are separate entries, one per sensor type plus
     * one for sensor info.
     */
    public static final String _LINEAR_ACCELERATION_SENSOR = "linear_acceleration_sensor";

    public static final String _ASTC_SUPPORT = "astc_support";

    //gaid
    public static final String _GAID = "gaid";

    public static final String _OAID = "oaid";

    //重力传感器
    public static final String _GRAVITY_SENSOR = "gravity_sensor";

    //旋转向量传感器
    public static final String _ROTATION_VECTOR_SENSOR = "rotation_vector_sensor";

    //加速度传感器
    public static final String _ACCELERATION_SENSOR = "acceleration_sensor";

    //陀螺仪传感器
    public static final String _GYROSCOPE_SENSOR = "gyroscope_sensor";

    //磁场传感器
    public static final String _MAGNETIC_SENSOR = "magnetic_sensor";

    //光线传感器
    public static final String _LIGHT_SENSOR = "light_sensor";

    //距离传感器
    public static final String _DISTANCE_SENSOR = "distance_sensor";

    //传感器信息
    public static final String _SENSOR_INFO = "sensor_info";

    /**
     * The key text is "temperature_sens", not a full word, so matching by literal must use this
     * spelling.
     */
    public static final String _TEMPERATURE_SENS = "temperature_sens";

    //电池信息
    public static final String _BATTERY_INFO = "battery_info";
    /**
     * "battery_state", "battery_use_times", "battery_capacity", "battery_info" and the later
     * "battery" are all separate keys.
     */
    public static final String _BATTERY_STATE = "battery_state";
    //电池充电使用次数
    public static final String _BATTERY_USE_TIMES = "battery_use_times";
    public static final String _BATTERY_CAPACITY = "battery_capacity";

    // cpu 频率
    public static final String _CPU_FREQ = "cpu_freq";

    public static final String _RADIO_VERSION = "radio_version";

    /**
     * The key is spelled "bright_ness", with an underscore.
     */
    public static final String _BRIGHT_NESS = "bright_ness";

    public static final String _TIMEZONE = "timezone";

    public static final String _APP_VERSION_CODE = "app_version_code";
    /**
     * The constant name differs from its value; the key written is "sdk_version".
     */
    public static final String _MF_SDK_VERSION = "sdk_version";

    public static final String _BUILD_ID = "build_id";
    public static final String _VPN = "vpn";

    //gps地点是否模拟
    public static final String _MOCK_POSITION = "mock_position";

    //型号
    public static final String _DEVICE_MODEL = "device_model";
    //品牌
    public static final String _BUILD_BRAND = "build_brand";

    /**
     * Its value "unknown" has no prefix or suffix, unlike the other keys.
     */
    public static final String _UNKNOWN = "unknown";
    public static final String _CPU_TYPE = "cpu_type";

    //运行时间
    public static final String _COST_TIME = "cost_time";

    //包名
    public static final String _PACKAGE_NAME = "app_package_name";
    public static final String _USE_TIMES = "use_times";

    public static final String _COLLECT_START_TIME = "collect_start_time";

    public static final String _INPUT_LIST = "input_list";

    //应用名称
    public static final String _APP_NAME = "app_name";
    /**
     * 设备id
     */
    public static final String _DEVICE_ID = "device_id";
    //android id
    public static final String _ANDROID_ID = "android_id";
    /**
     * 安装时间
     */
    public static final String _APP_INSTALL_TIME = "app_install_time";
    /**
     * "installation_time" and "installation_time_rand" are distinct from "app_install_time" above.
     */
    public static final String _INSTALLATION_TIME = "installation_time";
    public static final String _INSTALLATION_TIME_RAND = "installation_time_rand";

    public static final String _ADVERTIS = "advertis";
    public static final String _PIXEL_METRIC = "pixel_metric";
    public static final String _DEV_NAME = "dev_name";
    public static final String _IE = "ie";
    public static final String _SCALE = "scale";
    public static final String _CARRIER = "carrier";
    public static final String _LANGUAGE = "language";
    public static final String _COUNTRY = "country";

    /**
     * 系统名称
     */
    public static final String _SYSTEM_NAME = "system_name";

    /**
     * 手机厂商
     */
    public static final String _MANUFACTURER = "manufacturer";

    /**
     * 系统版本
     */
    public static final String _SYSTEM_VERSION = "system_version";
    /**
     * "os_version" and "system_version" are separate keys, and "app_version_code" is separate from
     * "app_version".
     */
    public static final String _OS_VERSION = "os_version";

    /**
     * 应用版本
     */
    public static final String _APP_VERSION = "app_version";

    public static final String _IS_EMULATOR = "is_emulator";
    public static final String _BATTERY = "battery";
    public static final String _CPU_COUNT = "cpu_count";
    public static final String _CPU_MODEL = "cpu_model";
    public static final String _CPU_VENDOR = "cpu_vendor";

    public static final String _MEMORY_FREE = "memory_free";
    public static final String _MEMORY_TOTAL = "memory_total";
    public static final String _MOBILE_STORAGE_FREE = "mobile_storage_free";
    public static final String _MOBILE_STORAGE_TOTAL = "mobile_storage_total";
    public static final String _IS_TABLET = "is_tablet";
    public static final String _FACTORY = "factory";
    public static final String _OS_TYPE = "os_type";

    /**
     * 应用id
     */
    public static final String _APP_ID = "app_id";

    /**
     * The keys "xposed", "root" and "debugger_running" are three independent entries.
     */
    public static final String _XPOSED = "xposed";
    public static final String _ROOT = "root";
    public static final String _DEBUGGER_RUNNING = "debugger_running";
    public static final String _PERMISSION = "permission";

    public static final String _MNC = "mnc";
    public static final String _MCC = "mcc";

    //内核版本
    public static final String _KERN_VERSION = "kern_version";
    //内核更新时间
    public static final String _KERN_UPDATE_TIME = "kern_update_time";
    //开机时间
    public static final String _KERN_BOOT_TIME = "kern_boot_time";
    //SIM卡状态
    public static final String _PROP_SIM_STATE = "prop_sim_state";
    //网络类型
    public static final String _NET_TYPE = "net_type";

    //进程id
    public static final String _PROCESS_ID = "process_id";
    //进程名
    public static final String _PROCESS_NAME = "process_name";

}
