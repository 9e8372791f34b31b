/*
 * Runs one OBD check against the connected device and returns the outcome to the caller. onResume
 * resets the session and sends control type 41077 with 1. Device replies arrive in
 * handleIoctrlMsg, where type 41078 sets the item count and type 41079 carries JSON that
 * handleControlReply splits into item rows and a final errcode. Each item is matched against the
 * model loaded by loadCheckModel, added to the list and to checkResults, and may raise errorLevel
 * and riskCount. finishWithResult packs these into the result Intent, and every exit goes through
 * finish, which sends 41077 with 0.
 */
package com.torneren.V3.car.obd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.LogUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Lists;
import com.torneren.V3.car.util.text.Maps;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.model.OBDCheckModel;
import com.torneren.V3.car.model.OBDCheckModel.OBDCheckModelItem;
import com.torneren.V3.car.model.OBDCheckModel.OBDSubSystemItem;
import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.model.OBDCheckReturn;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.ToastUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.meltelin.un.tool.domain.IOCtrlMessage;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.meltelin.un.tool.util.CCGlobal;
import com.meltelin.un.tool.util.Packet;
import com.meltelin.un.tool.util.UNIOCtrlDefs;
import com.meltelin.un.tool.util.UNTool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 检测过程显示列表
 */
public class OBDCheckingActivity extends TornerenBaseActivity implements View.OnClickListener {
    private TextView progressText;
    private ScanProgress progressView;
    private ListView checkList;
    private Map<Integer, String> subsystemNames;
    private Map<String, OBDCheckModelItem> modelItemsByCode;
    private SimpleAdapter checkAdapter;
    private ArrayList<Map<String, Object>> checkItemData;
    private ArrayList<OBDCheckResult> checkResults;
    /**
     * Codes whose readings are dropped when the value is zero or below; the list is filled in
     * loadCheckModel.
     */
    private List<String> codes = Lists.newArrayList();
    /**
     * Stays 1 until an item falls outside its range, which sets 2; it becomes 3 when the final
     * errcode reports an error. The caller reads it as the errorLevel extra.
     */
    private int errorLevel = 1;
    /**
     * Denominator of the progress percentage, set from the 41078 reply.
     */
    private int totalItems = 0;
    private int riskCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_checking);
        setupWindow();
        loadCheckModel();
    }

    private void setupWindow() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        headView.setRightClickListener(this);
        progressText = ViewUtil.findView(this, R.id.check_progress);
        progressView = ViewUtil.findView(this, R.id.car_scan_progress);
        checkList = ViewUtil.findView(this, R.id.car_check_list);
        checkItemData = Lists.newArrayList();
        // Each row binds the "mean" text and the "tag" drawable id from the maps built in
        // handleItemJson; the "value" key is stored but not bound to any view.
        checkAdapter = new SimpleAdapter(this, checkItemData,
                R.layout.item_car_checking, new String[]{"mean", "tag"}, new int[]{R.id.tv_name_carCheckItem,
                R.id.iv_state_carCheckItem});
        checkList.setAdapter(checkAdapter);
    }

    /**
     * Builds two lookups from the manager's model: subsystem id to name, and item code to model
     * item. handleItemJson uses the code lookup, so a null model or item list leaves it empty and
     * every item reply is then skipped.
     */
    private void loadCheckModel() {
        codes.add("060");
        codes.add("061");
        codes.add("062");
        codes.add("063");
        subsystemNames = Maps.newHashMap();
        modelItemsByCode = Maps.newHashMap();
        ObdCheckManager checkManager = ObdCheckManager.getInstance(this);
        OBDCheckModel model = checkManager.getModel();
        if (model != null) {
            List<OBDSubSystemItem> subsystems = model.getSubsystem();
            if (subsystems != null) {
                for (OBDSubSystemItem item : subsystems) {
                    subsystemNames.put(item.getId(), item.getName());
                }
            }
            List<OBDCheckModelItem> modelItems = model.getItems();
            if (modelItems != null) {
                for (OBDCheckModelItem item : modelItems) {
                    modelItemsByCode.put(item.getCode(), item);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a fresh session: progress returns to 0, the list and results are
        // cleared and the counters reset, so a second run does not mix with the first.
        setCheckProgress(0);
        progressView.startScan();
        // 开始检测
        sendControlCommand(41077, 1);
        if (checkItemData != null) {
            checkItemData.clear();
        } else {
            checkItemData = Lists.newArrayList();
        }
        checkAdapter.notifyDataSetChanged();
        if (checkResults == null) {
            checkResults = Lists.newArrayList();
        } else {
            checkResults.clear();
        }
        riskCount = 0;
        errorLevel = 1;
    }

    private void setCheckProgress(int progress) {
        SpannableString string = new SpannableString(getString(R.string.obd_check_progress, progress));
        int length = string.length();
        // Enlarges every character except the last to five times the normal size.
        string.setSpan(new RelativeSizeSpan(5.0f), 0, length - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        progressText.setText(string);
    }

    @Override
    public void finish() {
        // 结束检测
        sendControlCommand(41077, 0);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressView.stopScan();
    }

    @Override
    protected void handleHomePressed() {
        super.handleHomePressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_left_button:
            case R.id.head_right_tv:
                finish();
                break;
            default:
                break;
        }
    }

    private void sendControlCommand(int type, int data) {
        // Wraps the value with AW_cdr_set_cmd into a message addressed to CCGlobal.deviceSid.
        IOCtrlMessage msg = new IOCtrlMessage(CCGlobal.deviceSid, type,
                UNIOCtrlDefs.AW_cdr_set_cmd.combindContent(data),
                UNIOCtrlDefs.AW_cdr_set_cmd.getTotalSize());
        UNTool.getInstance().sendIOCtrlMsg(msg);
    }

    @Override
    protected void handleIoctrlMsg(IOCtrlReturnMsg msg) {
        switch (msg.getIOCTRLType()) {
            // These reply types abort the check with RESULT_CANCELED and no Intent.
            case 841:
            case 41072:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case 41078:
                if (msg.getData() != null) {    // OBD总数量
                    // The payload is read as a little-endian int; a missing payload or a count of
                    // zero or less ends the check with a toast.
                    totalItems = Packet.byteArrayToInt_Little(msg.getData());
                } else {
                    totalItems = 0;
                }
                if (totalItems <= 0) {
                    finish();
                    ToastUtils.showToast(R.string.obd_check_result_disconnnect, false);
                }
                break;
            case 41079:
                handleControlReply(msg);
                break;
            default:
                break;
        }
    }

    /**
     * Returns RESULT_OK with the extras errorLevel, riskCount, errorCode and checkResult. For
     * example, two out-of-range items and an errcode of "NULL" give level 2 with riskCount 2,
     * while any other non-null errcode raises the level to 3.
     */
    private void finishWithResult(boolean haveError, String errorCode) {
        if (haveError) {
            errorLevel = 3;
        }
        Intent intent = new Intent();
        intent.putExtra("errorLevel", errorLevel);
        intent.putExtra("riskCount", riskCount);
        intent.putExtra("errorCode", errorCode);
        intent.putParcelableArrayListExtra("checkResult", checkResults);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void handleControlReply(IOCtrlReturnMsg msg) {
        try {
            // Replies are UTF-8 JSON that needs both "type" and "data"; anything else, and any
            // encoding or JSON error, is ignored and the check keeps running.
            String info = new String(msg.getData(), "UTF-8");
            LogUtil.error("obd check : " + info);
            JSONObject jsonObject = JSON.parseObject(info);
            if (jsonObject != null && jsonObject.containsKey("type") && jsonObject.containsKey("data")) {
                String type = jsonObject.getString("type");
                String data = jsonObject.getString("data");
                if ("item".equals(type)) {
                    handleItemJson(data);
                } else if ("errcode".equals(type)) {
                    setCheckProgress(100);
                    // The literal "NULL" in any letter case, or a missing data field, means no
                    // error code was reported.
                    finishWithResult(data != null && !"NULL".equalsIgnoreCase(data), data);
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleItemJson(String info) throws JSONException {
        if (!Strings.isNullOrEmpty(info)) {
            OBDCheckReturn result = JSONObject.parseObject(info, OBDCheckReturn.class);
            if (result != null) {
                String code = result.getCode();
                String value = result.getValue();
                // The parse is given 0 as its default, and values of 0 or less are filtered when
                // their code is in codes.
                float dataValue = DataUtil.parseFloatOrDefault(value, 0.0F);
                if (codes.contains(code) && dataValue <= 0) {
                    return; // 过滤数据
                }
                // Codes missing from the model are skipped entirely and do not advance the
                // progress.
                if (modelItemsByCode != null && modelItemsByCode.containsKey(code)) {
                    OBDCheckModelItem modelItem = modelItemsByCode.get(code);
                    Map<String, Object> map = Maps.newHashMap();
                    map.put("mean", modelItem.getMean());
                    map.put("value", dataValue);
                    // The stored value is the float followed by the unit, so 90 with the unit
                    // "km/h" becomes "90.0km/h". The range is stored as min, "~", max and then the
                    // unit.
                    OBDCheckResult checkResult = new OBDCheckResult(code, modelItem.getMean(), dataValue + modelItem.getUnit());
                    checkResult.setSubSystem(modelItem.getSub());
                    checkResult.setRange(modelItem.getMin() + "~" + modelItem.getMax() + modelItem.getUnit());
                    checkResult.setBgID(modelItem.getBgID());
                    int supportStatus;
                    // A value containing "ECU not support" marks the item as unsupported, and the
                    // detail screen then shows that instead of the value.
                    if (value != null && value.contains("ECU not support")) {
                        supportStatus = 0;
                    } else {
                        supportStatus = 1;
                    }
                    checkResult.setSupport(supportStatus);
                    // Both bounds count as normal: with min 80 and max 105, readings of 80 and 105
                    // pass, while 106 is a risk that sets errorLevel to 2 and increments
                    // riskCount.
                    if (dataValue >= modelItem.getMin() && dataValue <= modelItem.getMax()) {
                        map.put("tag", R.mipmap.car_check_state_right);
                        checkResult.setError(0);
                    } else {
                        map.put("tag", R.mipmap.car_check_state_warn);
                        checkResult.setError(1);
                        errorLevel = 2;
                        riskCount ++;
                    }
                    checkResults.add(checkResult);
                    checkItemData.add(map);
                    checkAdapter.notifyDataSetChanged();
                    // pos is the number of rows so far; the list scrolls to the newest row, and
                    // progress is rows over totalItems, so 30 of 120 gives 25.
                    int pos = checkItemData.size();
                    checkList.setSelection(pos - 1);
                    setCheckProgress((int) (pos * 100.0F / totalItems));
                }
            }
        }
    }
}
