/*
 * Each payload type reads its fields in declaration order from a little-endian buffer and writes
 * them back in that same order, so the two sides must agree on field order and sizes. Input
 * shorter than a layout throws BufferUnderflowException from ByteBuffer, and a state index outside
 * the enum throws ArrayIndexOutOfBoundsException. The configuration record walks its two name
 * lists by reflection, so each name there must match a public field of that class, or field throws
 * IllegalStateException.
 */
package com.meltelin.un.tool.util;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's IOCtrl payload structures. One plain layout both ways:
 * little-endian 4-byte ints in field order, then strings as fixed-size, NUL-padded UTF-8 fields
 * of STRING_SIZE bytes. Requests have a static combindContent (app side) and a byte[] constructor
 * (camera side); replies have a byte[] constructor (app side) and toBytes (camera side).
 */
public class UNIOCtrlDefs {

    public static final int STRING_SIZE = 64;
    public static final int PATH_SIZE = 256;

    /** A request that carries one value. */
    public static class AW_cdr_set_cmd {
        public int value;

        public AW_cdr_set_cmd(byte[] data) {
            value = Packet.wrap(data).getInt();
        }

        public static byte[] combindContent(long value) {
            return Packet.intToByteArray_Little((int) value);
        }

        public static int getTotalSize() {
            return 4;
        }
    }

    /** Sets the camera's clock; month is 1-12. */
    public static class AW_cdr_set_time {
        public int year, month, day, hour, minute, second;

        public AW_cdr_set_time(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            year = b.getInt();
            month = b.getInt();
            day = b.getInt();
            hour = b.getInt();
            minute = b.getInt();
            second = b.getInt();
        }

        public static byte[] combindContent(int year, int month, int day, int hour, int minute, int second) {
            return Packet.allocate(getTotalSize()).putInt(year).putInt(month).putInt(day)
                    .putInt(hour).putInt(minute).putInt(second).array();
        }

        public static int getTotalSize() {
            return 24;
        }
    }

    /** Names one file on the camera's card by its device path. */
    public static class AW_cdr_handle_file {
        public byte[] file;

        public AW_cdr_handle_file(byte[] data) {
            file = Packet.getString(Packet.wrap(data), PATH_SIZE);
        }

        public static byte[] combindContent(byte[] file) {
            ByteBuffer b = Packet.allocate(getTotalSize());
            Packet.putString(b, file, PATH_SIZE);
            return b.array();
        }

        public static int getTotalSize() {
            return PATH_SIZE;
        }
    }

    /** Changes the camera's Wi-Fi password; oldPwd must match the current one. */
    public static class AW_cdr_wifi_setting {
        public byte[] ssid, oldPwd, newPwd;

        public AW_cdr_wifi_setting(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            ssid = Packet.getString(b, STRING_SIZE);
            oldPwd = Packet.getString(b, STRING_SIZE);
            newPwd = Packet.getString(b, STRING_SIZE);
        }

        public static byte[] combindContent(byte[] ssid, byte[] oldPwd, byte[] newPwd) {
            ByteBuffer b = Packet.allocate(getTotalSize());
            Packet.putString(b, ssid, STRING_SIZE);
            Packet.putString(b, oldPwd, STRING_SIZE);
            Packet.putString(b, newPwd, STRING_SIZE);
            return b.array();
        }

        public static int getTotalSize() {
            return 3 * STRING_SIZE;
        }
    }

    /** The result of a request: 0 done, anything else failed (some types give it other meanings). */
    public static class AW_cdr_cmd_resp {
        public int value;

        public AW_cdr_cmd_resp(int value) {
            this.value = value;
        }

        public AW_cdr_cmd_resp(byte[] data) {
            value = Packet.wrap(data).getInt();
        }

        public byte[] toBytes() {
            return Packet.intToByteArray_Little(value);
        }
    }

    /** Card capacity in MB. */
    public static class AW_cdr_tf_capacity {
        public int remain, total, warn, won;

        public AW_cdr_tf_capacity() {
        }

        public AW_cdr_tf_capacity(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            remain = b.getInt();
            total = b.getInt();
            warn = b.getInt();
            won = b.getInt();
        }

        public byte[] toBytes() {
            return Packet.allocate(16).putInt(remain).putInt(total).putInt(warn).putInt(won).array();
        }
    }

    /** Live states; uptime in seconds, timenow and rtctime in epoch seconds, timezone in hours. */
    public static class AW_cdr_states {
        public int record, mute, obd, backcamera, battery, uptime, debug_wakeup_val, timenow, timezone, rtctime;

        public AW_cdr_states() {
        }

        public AW_cdr_states(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            record = b.getInt();
            mute = b.getInt();
            obd = b.getInt();
            backcamera = b.getInt();
            battery = b.getInt();
            uptime = b.getInt();
            debug_wakeup_val = b.getInt();
            timenow = b.getInt();
            timezone = b.getInt();
            rtctime = b.getInt();
        }

        public byte[] toBytes() {
            return Packet.allocate(40).putInt(record).putInt(mute).putInt(obd).putInt(backcamera)
                    .putInt(battery).putInt(uptime).putInt(debug_wakeup_val).putInt(timenow)
                    .putInt(timezone).putInt(rtctime).array();
        }
    }

    /** One state that changed on the camera: the enum's ordinal, then the new state. */
    public static class AW_cdr_state_notify {

        public enum Type {
            STATE_NOTIFY_RECORD,
            STATE_NOTIFY_MUTE,
            STATE_NOTIFY_OBD,
            STATE_NOTIFY_BACKCAMERA,
            STATE_NOTIFY_BATTERY
        }

        public Type enumType;
        public int state;

        public AW_cdr_state_notify(Type enumType, int state) {
            this.enumType = enumType;
            this.state = state;
        }

        public AW_cdr_state_notify(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            enumType = Type.values()[b.getInt()];
            state = b.getInt();
        }

        public byte[] toBytes() {
            return Packet.allocate(8).putInt(enumType.ordinal()).putInt(state).array();
        }
    }

    /**
     * The camera's configuration: the ints of INT_FIELDS in that order, then the strings of
     * STRING_FIELDS, each STRING_SIZE bytes.
     */
    public static class AW_cdr_net_config_cdr {
        private static final String[] INT_FIELDS = {
                "record_quality", "record_duration", "photo_quality", "white_balance", "exposure",
                "boot_record", "dev_type", "language", "watermark", "record_switch", "mute",
                "smart_detect", "impact_sensitivity", "frontcar_crash_sensitivity", "shotRecord",
                "showDownMode", "debug_mode", "volume", "warkup", "support_obd", "support_backcamera",
                "support_adas", "only_gsensor_warkup", "support_battery", "support_gps", "support_edog",
                "support_private_obd", "config_version", "adas_fcw_switch", "adas_fcw_sensitivity",
                "adas_fcw_speed", "adas_ldw_switch", "adas_ldw_sensitivity", "adas_tips_mode",
                "gps_data_version", "gps_tips_mode"};
        private static final String[] STRING_FIELDS = {
                "firmware_version", "buildTime", "manufacturer", "otaVersion", "wifiPsd", "productSN",
                "productMAC", "productCPUID", "product_vsn", "obd_version", "adas_url"};

        public int record_quality, record_duration, photo_quality, white_balance, exposure,
                boot_record, dev_type, language, watermark, record_switch, mute,
                smart_detect, impact_sensitivity, frontcar_crash_sensitivity, shotRecord,
                showDownMode, debug_mode, volume, warkup, support_obd, support_backcamera,
                support_adas, only_gsensor_warkup, support_battery, support_gps, support_edog,
                support_private_obd, config_version, adas_fcw_switch, adas_fcw_sensitivity,
                adas_fcw_speed, adas_ldw_switch, adas_ldw_sensitivity, adas_tips_mode,
                gps_data_version, gps_tips_mode;
        public byte[] firmware_version, buildTime, manufacturer, otaVersion, wifiPsd, productSN,
                productMAC, productCPUID, product_vsn, obd_version, adas_url;

        public AW_cdr_net_config_cdr() {
        }

        public AW_cdr_net_config_cdr(byte[] data) {
            ByteBuffer b = Packet.wrap(data);
            try {
                for (String name : INT_FIELDS) {
                    field(name).setInt(this, b.getInt());
                }
                for (String name : STRING_FIELDS) {
                    field(name).set(this, Packet.getString(b, STRING_SIZE));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        public byte[] toBytes() {
            ByteBuffer b = Packet.allocate(4 * INT_FIELDS.length + STRING_SIZE * STRING_FIELDS.length);
            try {
                for (String name : INT_FIELDS) {
                    b.putInt(field(name).getInt(this));
                }
                for (String name : STRING_FIELDS) {
                    Packet.putString(b, (byte[]) field(name).get(this), STRING_SIZE);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return b.array();
        }

        private static Field field(String name) {
            try {
                return AW_cdr_net_config_cdr.class.getField(name);
            } catch (NoSuchFieldException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The answer to a LAN search: the camera's UID and IP, from offset on. */
    public static class LanSearchInfo {
        public byte[] UID, IP;

        public LanSearchInfo(byte[] uid, byte[] ip) {
            UID = uid;
            IP = ip;
        }

        public LanSearchInfo(byte[] data, int offset) {
            ByteBuffer b = Packet.wrap(data);
            b.position(offset);
            UID = Packet.getString(b, STRING_SIZE);
            IP = Packet.getString(b, STRING_SIZE);
        }

        public byte[] toBytes() {
            ByteBuffer b = Packet.allocate(2 * STRING_SIZE);
            Packet.putString(b, UID, STRING_SIZE);
            Packet.putString(b, IP, STRING_SIZE);
            return b.array();
        }
    }
}
