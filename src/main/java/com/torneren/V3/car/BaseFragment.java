/*
 * Abstract base for the app's fragments that reports page visibility to the analytics agent and
 * offers helpers for starting activities, opening the in-app web page and styling pull-to-refresh.
 * Subclasses supply a page name, and each visibility hint records a page start or end under that
 * name. onDeviceMessage does nothing here, so a subclass reacts to device messages only by
 * overriding it.
 */
package com.torneren.V3.car;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;

import com.torneren.V3.car.util.LogUtil;
import com.meltelin.un.tool.domain.IOCtrlReturnMsg;
import com.umeng.analytics.MobclickAgent;

/**
 * Base class for the application's fragments
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Starts true, so a fragment that never receives a visibility hint counts as visible.
     */
    protected boolean userVisible = true;

    protected abstract String getPageName();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        String pageName = getPageName();
        // A true hint starts page tracking for this name and a false hint ends it, so each start
        // is paired with the next false hint for the same page.
        if (isVisibleToUser) {
            MobclickAgent.onPageStart(pageName);
        } else {
            MobclickAgent.onPageEnd(pageName);
        }
        LogUtil.error(pageName + "--->UserVisibleHint--->" + isVisibleToUser);
    }

    /**
     * Process received device message
     * @param msg
     */
    public void onDeviceMessage(IOCtrlReturnMsg msg) {

    }
    protected void openActivity(Class<?> clazz) {
        Intent intent = new Intent(getContext(), clazz);
        // CLEAR_TOP brings back an existing instance of the target in the task, finishing the
        // activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
    }

    protected void openActivityForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(getContext(), clazz);
        // Unlike openActivity there is no CLEAR_TOP here; the result returns to this fragment with
        // requestCode.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCode);
    }

    protected void openWebPageByResId(int titleResId, String url) {
        openWebPage(getString(titleResId), url);
    }

    protected void openWebPage(String title, String url) {
        Intent webIntent = new Intent(getActivity(), TornerenWebActivity.class);
        webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        webIntent.putExtra(TornerenWebActivity.TITLE_EXTRA, title);
        webIntent.putExtra(TornerenWebActivity.URL_EXTRA, url);
        startActivity(webIntent);
    }

    protected void setRefreshColors(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.torneren_blue, R.color.torneren_red, R.color.torneren_green);
    }
}
