/*
 * Plain mutable data holders for the OBD check definition, with no logic beyond getters and
 * setters that read or write each field as is. The outer object holds a version string and three
 * lists, and the nested static classes are their row types. Rows are tied together by values
 * rather than references: an item's sub holds a subsystem id, and both subsystems and items carry
 * a bgID string, the same field name Background uses for its key. Only OBDSubSystemItem is
 * Serializable, so only it can go through Java serialization.
 */
package com.torneren.V3.car.model;

import java.io.Serializable;
import java.util.List;

/**
 * The OBD check definition read from car_check.conf: subsystems, the items checked in them and the
 * background texts shown for both.
 */
public class OBDCheckModel {

    private String version;
    /**
     * Each list getter returns the very list it holds, not a copy, so a caller that changes it
     * changes this model; all three are null until their setter runs.
     */
    private List<OBDSubSystemItem> subsystem;
    private List<OBDCheckModelItem> items;
    private List<Background> background;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<OBDSubSystemItem> getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(List<OBDSubSystemItem> subsystem) {
        this.subsystem = subsystem;
    }

    public List<OBDCheckModelItem> getItems() {
        return items;
    }

    public void setItems(List<OBDCheckModelItem> items) {
        this.items = items;
    }

    public List<Background> getBackground() {
        return background;
    }

    public void setBackground(List<Background> background) {
        this.background = background;
    }

    /**
     * A subsystem row. extra and error are filled at runtime by the result screen.
     */
    public static class OBDSubSystemItem implements Serializable {

        private int id;
        private String name;
        private String bgID;
        /**
         * Both start unset, extra as null and error as 0, and only the setters change them, so
         * code reading a fresh row gets those defaults.
         */
        private String extra;
        private int error;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBgID() {
            return bgID;
        }

        public void setBgID(String bgID) {
            this.bgID = bgID;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getError() {
            return error;
        }

        public void setError(int error) {
            this.error = error;
        }
    }

    /**
     * One checked value: its code, meaning, unit, subsystem id and inclusive normal range.
     */
    public static class OBDCheckModelItem {

        private String code;
        private String mean;
        private String unit;
        /**
         * An int, not an object reference: finding the subsystem means searching subsystem for the
         * row whose id equals this value.
         */
        private int sub;
        /**
         * Stored as floats; both read 0 until set, which leaves a range of 0 to 0.
         */
        private float min;
        private float max;
        private String bgID;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getMean() {
            return mean;
        }

        public void setMean(String mean) {
            this.mean = mean;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public int getSub() {
            return sub;
        }

        public void setSub(int sub) {
            this.sub = sub;
        }

        public float getMin() {
            return min;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public float getMax() {
            return max;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public String getBgID() {
            return bgID;
        }

        public void setBgID(String bgID) {
            this.bgID = bgID;
        }
    }

    /**
     * A background text, stored in table obd_info_abstract with bgID in column "id".
     */
    public static class Background {

        /**
         * A plain string with no uniqueness check here; duplicate bgIDs in the list are kept as
         * given.
         */
        private String bgID;
        private String name;
        private String content;

        public String getBgID() {
            return bgID;
        }

        public void setBgID(String bgID) {
            this.bgID = bgID;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
