/*
 * A Parcelable value object for one check entry, with five string fields and three int fields.
 * writeToParcel and the Parcel constructor must handle the fields in the same order. CREATOR lets
 * Android rebuild instances from that order when the objects cross Intents or Bundles.
 */
package com.torneren.V3.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OBDCheckResult implements Parcelable {

    private String code;
    private String mean;
    private String value;
    private String range;
    private String bgID;
    private int subSystem;
    private int error;
    private int support;

    public OBDCheckResult() {
        super();
    }

    /**
     * Leaves range and bgID null and subSystem, error and support at 0. Callers that need those
     * values must set them through the setters.
     */
    public OBDCheckResult(String code, String mean, String value) {
        super();
        this.code = code;
        this.mean = mean;
        this.value = value;
    }

    /**
     * Reads in exactly the order writeToParcel writes: code, mean, value, subSystem, range, error,
     * bgID, support. Ints sit between strings, so moving or adding a field on only one side shifts
     * every later value into the wrong field.
     */
    public OBDCheckResult(Parcel source) {
        code = source.readString();
        mean = source.readString();
        value = source.readString();
        subSystem = source.readInt();
        range = source.readString();
        error = source.readInt();
        bgID = source.readString();
        support = source.readInt();
    }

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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getSubSystem() {
        return subSystem;
    }

    public void setSubSystem(int subSystem) {
        this.subSystem = subSystem;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getBgID() {
        return bgID;
    }

    public void setBgID(String bgID) {
        this.bgID = bgID;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the parcel layout the Parcel constructor depends on. Change both methods
     * together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(mean);
        dest.writeString(value);
        dest.writeInt(subSystem);
        dest.writeString(range);
        dest.writeInt(error);
        dest.writeString(bgID);
        dest.writeInt(support);
    }
    
	/**
	 * Android finds this field by the name CREATOR through reflection, so it must stay public,
	 * static and named exactly so.
	 */
	public static final Creator<OBDCheckResult> CREATOR = new Creator<OBDCheckResult>() {

		@Override
		public OBDCheckResult[] newArray(int size) {
			return new OBDCheckResult[size];
		}

		@Override
		public OBDCheckResult createFromParcel(Parcel source) {
			return new OBDCheckResult(source);
		}
	};
}
