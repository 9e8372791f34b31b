package com.torneren.V3.car.model;

/**
 * One item reported by the device during an OBD check: {"code": ..., "value": ...}.
 */
public class OBDCheckReturn {

    private String code;
    private String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
