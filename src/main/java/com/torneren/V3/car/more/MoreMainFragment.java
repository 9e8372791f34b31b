/*
 * Shows the "more" menu page and starts a different activity for each of its four entries.
 * onCreateView inflates the layout and registers the fragment as the click listener on the four
 * entry views. onClick then maps the clicked view id to the activity to open through the base
 * class's openActivity.
 */
package com.torneren.V3.car.more;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.more.setting.MoreSettingActivity;
import com.torneren.V3.car.obd.OBDCheckResultActivity;

public class MoreMainFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "MoreMainFragment";

    public static MoreMainFragment newInstance() {
        return new MoreMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_more_main, container, false);

        // 车检结果入口
        ViewUtil.setOnClickListener(contentView, R.id.id_more_car_check, this);
        // 设置入口
        ViewUtil.setOnClickListener(contentView, R.id.id_more_setting, this);
        // 版本更新
        ViewUtil.setOnClickListener(contentView, R.id.id_more_version, this);
        // 关于我们
        ViewUtil.setOnClickListener(contentView, R.id.id_more_about_us, this);

        return contentView;
    }

    @Override
    protected String getPageName() {
        // The TAG string also serves as the page name reported to the base fragment.
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through with no action. A new entry needs both a listener
        // registration in onCreateView and a case here.
        switch (v.getId()) {
            case R.id.id_more_car_check:
                openActivity(OBDCheckResultActivity.class);
                break;
            case R.id.id_more_setting:
                openActivity(MoreSettingActivity.class);
                break;
            case R.id.id_more_version:
                openActivity(SettingVersionActivity.class);
                break;
            case R.id.id_more_about_us:
                openActivity(MoreAboutActivity.class);
                break;
        }
    }
}
