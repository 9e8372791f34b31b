/*
 * Plain mutable holder with no logic: each private field has one getter and one setter that read
 * or write it as is, with no checks or conversion, so every string field and updateInfo stay null,
 * and gpsVersion stays 0, until their setter runs.
 */
package com.torneren.V3.car.model;

/**
 * One row of table manufacturer_verion: a recorder's maker, model and firmware versions.
 */
public class FacturerVersionEntity {

    private String manufacturer;
    private String model;
    private String version;
    private String buildtime;
    /**
     * Unlike the other version fields this one is an int, so an unset value reads as 0 rather than
     * null.
     */
    private int gpsVersion;
    private String obdVersion;
    /**
     * getUpdateInfo returns null until setUpdateInfo is called, so check it before reading
     * getVersion_name.
     */
    private UpdateInfoEntity updateInfo;

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public int getGpsVersion() {
        return gpsVersion;
    }

    public void setGpsVersion(int gpsVersion) {
        this.gpsVersion = gpsVersion;
    }

    public String getObdVersion() {
        return obdVersion;
    }

    public void setObdVersion(String obdVersion) {
        this.obdVersion = obdVersion;
    }

    public UpdateInfoEntity getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfoEntity updateInfo) {
        this.updateInfo = updateInfo;
    }
}
