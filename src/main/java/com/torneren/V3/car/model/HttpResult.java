/*
 * Holds the code, subcode, message and data string of one server response, and can show a failed
 * response to the user as a toast.
 */
package com.torneren.V3.car.model;

import android.content.Context;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.ToastUtils;
import com.alibaba.fastjson.JSONObject;

public class HttpResult {
    private int code;
    private int subcode;
    private String msg;
    private String data;

    public void setCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setSubcode(int subcode) {
        this.subcode = subcode;
    }

    public int getSubcode() {
        return subcode;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        // Serializes the object with fastjson, which reads the getters, so all four fields appear
        // in the logged text.
        return "HttpResult--->" + JSONObject.toJSONString(this);
    }
    
    /**
     * Uses the server message, or the stock request-failed text when that message is null or
     * empty. It then appends the code through a format resource, so an empty msg with code 500
     * becomes the stock text, a space, and the formatted code text.
     */
    public void showServerError(Context context) {
    	String msg = this.msg;
    	if (Strings.isNullOrEmpty(msg)) {
    		msg = context.getString(R.string.social_tip_requestFail);
    	}
    	msg = msg + " " + String.format(context.getString(R.string.social_tip_requestFailCode), getCode());
        ToastUtils.showToast(msg, false);
    }
}
