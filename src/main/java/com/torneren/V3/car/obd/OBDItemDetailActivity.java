/*
 * Shows one stored check result passed in EXTRA_ITEM_INFO: its mean as the title, the normal
 * range, the measured value and a verdict. It adds a description looked up by bgID through
 * OBDInfoAbstractDao. Without an Intent or a result the screen finishes at once.
 */
package com.torneren.V3.car.obd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.model.OBDCheckResult;
import com.torneren.V3.car.provider.dao.OBDInfoAbstractDao;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;

public class OBDItemDetailActivity extends TornerenBaseActivity {
    public static final String EXTRA_ITEM_INFO = "OBDItemDetailActivity.item.info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd_item_detail);
        setupWindow();
    }

    private void setupWindow() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        TornerenSettingItemView normalView = ViewUtil.findView(this, R.id.normal_range);
        TornerenSettingItemView valueView = ViewUtil.findView(this, R.id.check_value);
        TornerenSettingItemView resultView = ViewUtil.findView(this, R.id.check_result);
        final TextView absTitleView = ViewUtil.findView(this, R.id.check_item_title);
        final TextView absTextView = ViewUtil.findView(this, R.id.check_item_abs);
        headView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent data = getIntent();
        if (data == null) {
            finish();
            return;
        }
        OBDCheckResult result = data.getParcelableExtra(EXTRA_ITEM_INFO);
        if (result != null) {
            headView.setCenterStr(result.getMean());
            normalView.setSettingItemValue(result.getRange());
            // When support is 0 the value row is hidden and the verdict reads as not supported
            // whatever the error flag. Otherwise an error above 0 shows the error verdict and 0
            // the normal one.
            boolean support = result.getSupport() > 0;
            if (support) {
                valueView.setSettingItemValue(result.getValue());
            } else {
                valueView.setVisibility(View.GONE);
            }
            if (!support) {
                resultView.setSettingItemValue(R.string.obd_check_not_support);
            } else if (result.getError() > 0) {
                resultView.setSettingItemValue(R.string.obd_check_reuslt_error);
            } else {
                resultView.setSettingItemValue(R.string.obd_check_reuslt_normal);
            }
            // 查询简介
            OBDInfoAbstractDao abstractDao = new OBDInfoAbstractDao(this);
            String abstractStr = abstractDao.getContentById(result.getBgID());
            // With no description both its title and its text become INVISIBLE, so they still take
            // their space in the layout.
            if (!Strings.isNullOrEmpty(abstractStr)) {
                absTextView.setText(abstractStr);
            } else {
                absTitleView.setVisibility(View.INVISIBLE);
                absTextView.setVisibility(View.INVISIBLE);
            }
        } else {
            finish();
        }
    }
}
