package com.torneren.V3.car.model;

/**
 * App update info, stored as JSON (column update_info and the recorder prefs). version_name looks
 * like "<model>-v<major>.<minor>.<patch>".
 */
public class UpdateInfoEntity {

    private String version_name;

    public String getVersion_name() {
        return version_name;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
