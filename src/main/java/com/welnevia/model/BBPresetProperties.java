/*
 * A plain data holder with public fields and no logic; until something assigns them, strings stay
 * null and numeric fields stay 0, so readers must accept those defaults.
 */
package com.welnevia.model;

/**
 * 预置属性，由Advert从TA和设备信息填充，未初始化TA时保持默认值
 */
public class BBPresetProperties {
    public String os;
    public String os_version;
    public String device_id;
    public String carrier;
    public String network_type;
    public double zone_offset;
    public String distinct_id;
    public String bundle_id;
    public String app_version;
    public String system_language;
    public String manufacture;
    public String device_model;
    public int screen_width;
    public int screen_height;
    public int is_simulator;
    public int device_level;
    public int total_space;
    public int total_memory;
    public int refresh_rate;
    public int app_version_code;
    public String cpu_name;
}
