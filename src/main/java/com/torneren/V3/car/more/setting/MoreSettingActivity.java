/*
 * Hosts the settings pages as fragments in one container and switches between them by index. Each
 * INDEX_ constant names a position in the list built in setupWindow. Pages reach selectPage
 * through BaseSettingFragment.navigateTo, where a negative index closes the activity. Back returns
 * to the main page from any other page, and device control replies go only to the fragment
 * currently shown.
 */
package com.torneren.V3.car.more.setting;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.BaseFragment;
import com.torneren.V3.car.FragmentTabSwitcher;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Lists;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;

import java.util.List;

public class MoreSettingActivity extends TornerenBaseActivity {
    /**
     * Passing this to selectPage finishes the activity, as any negative position does.
     */
    public static final int INDEX_NONE = -1;
    /** 设置首页 */
    public static final int INDEX_MAIN = 0;
    public static final int INDEX_WIFI_PWD = 1;
    public static final int INDEX_SAFETY = 2;
    public static final int INDEX_STORAGE = 3;
    public static final int INDEX_SHUTDOWN = 4;

    private FragmentTabSwitcher fragmentPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setupWindow();
    }

    private void setupWindow() {
        List<BaseFragment> fragments = Lists.newArrayList();
        // Keep this order in step with the INDEX_ constants.
        fragments.add(SettingMainFragment.newInstance());
        fragments.add(SettingWifiPwdFragment.newInstance());
        fragments.add(SafetySettingFragment.newInstance());
        fragments.add(SettingStorageFragment.newInstance());
        fragments.add(ShutdownSettingFragment.newInstance());
        fragmentPager = new FragmentTabSwitcher(getSupportFragmentManager(), fragments, R.id.fragments_container, INDEX_MAIN);
    }

    public void selectPage(int position) {
        if (position < 0) {
            finish();
        } else if (fragmentPager != null) {
            // The position goes to the switcher without a range check against the five pages.
            fragmentPager.switchTo(position);
        }
    }

    private boolean isOnFirstPage() {
        // No switcher yet, or an index of 0 or below, counts as the first page, so back then gets
        // the default handling.
        return fragmentPager == null || fragmentPager.getCurrentIndex() <= 0;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // On a sub-page, back switches to INDEX_MAIN and skips the superclass handler, so the
        // activity stays open. The method returns false in this case.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isOnFirstPage()) {// 如果当前不在列表首页，返回到列表首页
            selectPage(INDEX_MAIN);
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * super is not called, so no fragment or view state is written to the bundle. A recreated
     * activity builds its pages anew in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // do not save state
    }

    @Override
    protected void handleIoctrlMsg(IOCtrlReturnMsg returnMsg) {
        // Only the currently shown fragment receives the reply; other pages do not see it.
        // fragmentPager is set in onCreate.
        BaseFragment fragment = fragmentPager.getCurrentFragment();
        if (fragment != null) {
            fragment.onDeviceMessage(returnMsg);
        }
    }
}
