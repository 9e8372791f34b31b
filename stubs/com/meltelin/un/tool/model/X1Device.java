/*
 * Every method here only reads or stores one field, with no check or conversion of its value;
 * getPassword gives null, since no code in this class sets password.
 */
package com.meltelin.un.tool.model;

/**
 * Stand-in for the camera SDK's device record: the camera found on the LAN and the settings and
 * states it reported. Only the accessors the app calls.
 */
public class X1Device {

    private String ssid;
    private String password;
    private String uid;
    private String ip;
    private String ssidpwd;
    private String firmware_version;
    private String manufacturer;
    private String otaVersion;
    private String buildTime;
    private String devSN;
    private String devMAC;
    private String devCPUID;
    private String obd_version;
    private int record_switch;
    private int record_sound;
    private int total;
    private int remain;
    private int warnSize;
    private int wonSize;
    private int dev_type;
    private int white_balance;
    private int exposure;
    private int watermark;
    private int volume;
    private int warkupMode;
    private int only_gsensor_warkup;
    private int shutdownMode;
    private int smartDetect;
    private int config_version;
    private int debugMode;
    private int adas_fcw_switch;
    private int adas_fcw_speed;
    private int adas_fcw_sensitivity;
    private int adas_ldw_switch;
    private int adas_ldw_sensitivity;
    private int adas_tips_mode;
    private int gps_tips_mode;
    private int gps_data_version;
    private int support_obd;
    private int have_obd;
    private int support_backcamera;
    private int have_backcamera;
    private int support_adas;
    private int have_battery;
    private int battery_percent;
    private int support_gps;
    private int support_edog;
    private int state;
    private int sid;
    private int support_private_obd;
    private int record_quality;
    private int record_duration;
    private int photo_quality;
    private int boot_record;
    private int language;
    private int gSensor_sensitivity;
    private int crash_sensitivity;
    private int short_record;

    public X1Device(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getPassword() {
        return password;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSsidpwd() {
        return ssidpwd;
    }

    public void setSsidpwd(String ssidpwd) {
        this.ssidpwd = ssidpwd;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOtaVersion(String otaVersion) {
        this.otaVersion = otaVersion;
    }

    public String getBuildTime() {
        return buildTime;
    }

    public void setBuildTime(String buildTime) {
        this.buildTime = buildTime;
    }

    public String getDevSN() {
        return devSN;
    }

    public void setDevSN(String devSN) {
        this.devSN = devSN;
    }

    public void setDevMAC(String devMAC) {
        this.devMAC = devMAC;
    }

    public void setDevCPUID(String devCPUID) {
        this.devCPUID = devCPUID;
    }

    public String getObd_version() {
        return obd_version;
    }

    public void setObd_version(String obd_version) {
        this.obd_version = obd_version;
    }

    public int getRecord_switch() {
        return record_switch;
    }

    public void setRecord_switch(int record_switch) {
        this.record_switch = record_switch;
    }

    public int getRecord_sound() {
        return record_sound;
    }

    public void setRecord_sound(int record_sound) {
        this.record_sound = record_sound;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRemain() {
        return remain;
    }

    public void setRemain(int remain) {
        this.remain = remain;
    }

    public int getWarnSize() {
        return warnSize;
    }

    public void setWarnSize(int warnSize) {
        this.warnSize = warnSize;
    }

    public int getWonSize() {
        return wonSize;
    }

    public void setWonSize(int wonSize) {
        this.wonSize = wonSize;
    }

    public int getDev_type() {
        return dev_type;
    }

    public void setDev_type(int dev_type) {
        this.dev_type = dev_type;
    }

    public int getWhite_balance() {
        return white_balance;
    }

    public void setWhite_balance(int white_balance) {
        this.white_balance = white_balance;
    }

    public int getExposure() {
        return exposure;
    }

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public int getWatermark() {
        return watermark;
    }

    public void setWatermark(int watermark) {
        this.watermark = watermark;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getWarkupMode() {
        return warkupMode;
    }

    public void setWarkupMode(int warkupMode) {
        this.warkupMode = warkupMode;
    }

    public int getOnly_gsensor_warkup() {
        return only_gsensor_warkup;
    }

    public void setOnly_gsensor_warkup(int only_gsensor_warkup) {
        this.only_gsensor_warkup = only_gsensor_warkup;
    }

    public int getShutdownMode() {
        return shutdownMode;
    }

    public void setShutdownMode(int shutdownMode) {
        this.shutdownMode = shutdownMode;
    }

    public int getSmartDetect() {
        return smartDetect;
    }

    public void setSmartDetect(int smartDetect) {
        this.smartDetect = smartDetect;
    }

    public int getConfig_version() {
        return config_version;
    }

    public void setConfig_version(int config_version) {
        this.config_version = config_version;
    }

    public int getDebugMode() {
        return debugMode;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public int getAdas_fcw_switch() {
        return adas_fcw_switch;
    }

    public void setAdas_fcw_switch(int adas_fcw_switch) {
        this.adas_fcw_switch = adas_fcw_switch;
    }

    public int getAdas_fcw_speed() {
        return adas_fcw_speed;
    }

    public void setAdas_fcw_speed(int adas_fcw_speed) {
        this.adas_fcw_speed = adas_fcw_speed;
    }

    public int getAdas_fcw_sensitivity() {
        return adas_fcw_sensitivity;
    }

    public void setAdas_fcw_sensitivity(int adas_fcw_sensitivity) {
        this.adas_fcw_sensitivity = adas_fcw_sensitivity;
    }

    public int getAdas_ldw_switch() {
        return adas_ldw_switch;
    }

    public void setAdas_ldw_switch(int adas_ldw_switch) {
        this.adas_ldw_switch = adas_ldw_switch;
    }

    public int getAdas_ldw_sensitivity() {
        return adas_ldw_sensitivity;
    }

    public void setAdas_ldw_sensitivity(int adas_ldw_sensitivity) {
        this.adas_ldw_sensitivity = adas_ldw_sensitivity;
    }

    public int getAdas_tips_mode() {
        return adas_tips_mode;
    }

    public void setAdas_tips_mode(int adas_tips_mode) {
        this.adas_tips_mode = adas_tips_mode;
    }

    public int getGps_tips_mode() {
        return gps_tips_mode;
    }

    public void setGps_tips_mode(int gps_tips_mode) {
        this.gps_tips_mode = gps_tips_mode;
    }

    public int getGps_data_version() {
        return gps_data_version;
    }

    public void setGps_data_version(int gps_data_version) {
        this.gps_data_version = gps_data_version;
    }

    public int getSupport_obd() {
        return support_obd;
    }

    public void setSupport_obd(int support_obd) {
        this.support_obd = support_obd;
    }

    public int getHave_obd() {
        return have_obd;
    }

    public void setHave_obd(int have_obd) {
        this.have_obd = have_obd;
    }

    public int getSupport_backcamera() {
        return support_backcamera;
    }

    public void setSupport_backcamera(int support_backcamera) {
        this.support_backcamera = support_backcamera;
    }

    public int getHave_backcamera() {
        return have_backcamera;
    }

    public void setHave_backcamera(int have_backcamera) {
        this.have_backcamera = have_backcamera;
    }

    public int getSupport_adas() {
        return support_adas;
    }

    public void setSupport_adas(int support_adas) {
        this.support_adas = support_adas;
    }

    public int getHave_battery() {
        return have_battery;
    }

    public void setHave_battery(int have_battery) {
        this.have_battery = have_battery;
    }

    public int getBattery_percent() {
        return battery_percent;
    }

    public void setBattery_percent(int battery_percent) {
        this.battery_percent = battery_percent;
    }

    public int getSupport_gps() {
        return support_gps;
    }

    public void setSupport_gps(int support_gps) {
        this.support_gps = support_gps;
    }

    public int getSupport_edog() {
        return support_edog;
    }

    public void setSupport_edog(int support_edog) {
        this.support_edog = support_edog;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSupport_private_obd(int support_private_obd) {
        this.support_private_obd = support_private_obd;
    }

    public void setRecord_quality(int record_quality) {
        this.record_quality = record_quality;
    }

    public void setRecord_duration(int record_duration) {
        this.record_duration = record_duration;
    }

    public void setPhoto_quality(int photo_quality) {
        this.photo_quality = photo_quality;
    }

    public void setBoot_record(int boot_record) {
        this.boot_record = boot_record;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setgSensor_sensitivity(int gSensor_sensitivity) {
        this.gSensor_sensitivity = gSensor_sensitivity;
    }

    public void setCrash_sensitivity(int crash_sensitivity) {
        this.crash_sensitivity = crash_sensitivity;
    }

    public void setShort_record(int short_record) {
        this.short_record = short_record;
    }
}
