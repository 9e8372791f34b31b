/*
 * Wraps one comma-separated data line and, after parseParams, exposes chosen columns as strings.
 * Every getter except getAverageSpeed returns null until parseParams has run on non-empty data
 * with at least 16 columns.
 */
package com.torneren.V3.car.model;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.Strings;

public class OBDRTData {
    private String data;
    private String rotateSpeed, carSpeed, coolantTemp, dynamicalFuel, drivingRange;
    private String driveTime;
    private String averageSpeed;

    public OBDRTData(String data) {
        super();
        this.data = data;
    }

    public void parseParams() {
        if (Strings.isNullOrEmpty(data)) {
            return;
        }
        String[] params = data.split(",");
        // Lines with fewer than 16 columns leave every field null. Columns 2, 3, 6, 7, 9 and 10
        // are read, and column 16 only when a 17th column exists.
        if (params.length >= 16) {
            rotateSpeed = params[2];
            carSpeed = params[3];
            coolantTemp = params[6];
            dynamicalFuel = params[7];
            drivingRange = params[9];
            totalMileage = params[10];
            if (params.length >= 17) {
                driveTime = params[16];
            }
        }
    }

    private String totalMileage;

    public String getRotateSpeed() {
        return rotateSpeed;
    }

    public String getCarSpeed() {
        return carSpeed;
    }

    public String getCoolantTemp() {
        return coolantTemp;
    }

    public String getDynamicalFuel() {
        return dynamicalFuel;
    }

    public String getDrivingRange() {
        return drivingRange;
    }

    public String getDriveTime() {
        return driveTime;
    }

    /**
     * Divides drivingRange by driveTime converted from seconds to hours and truncates to int. For
     * example, "120" and "7200" give 2 hours and "60". Values that fail to parse use the default
     * of 0 passed to parseFloatOrDefault, and a zero time returns "0" instead of dividing by zero.
     */
    public String getAverageSpeed() {
        float driveMm = DataUtil.parseFloatOrDefault(drivingRange, 0);
        float driveH = DataUtil.parseFloatOrDefault(driveTime, 0) / 3600f;
        if (driveH == 0) {
            return "0";
        }
        return String.valueOf((int) (driveMm / driveH));
    }
}
