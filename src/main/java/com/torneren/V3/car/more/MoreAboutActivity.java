/*
 * An about screen that wires three click targets to one handler. The head's left button closes the
 * screen. The service phone item opens the dialer prefilled with the number it displays. The user
 * agreement item opens a page bundled in the app's assets through openWebPageByRes.
 */
package com.torneren.V3.car.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.torneren.V3.car.TornerenBaseActivity;
import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.widget.TornerenHeadView;
import com.torneren.V3.car.widget.TornerenSettingItemView;

public class MoreAboutActivity extends TornerenBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_about);
        setupWindow();
    }

    private void setupWindow() {
        TornerenHeadView headView = ViewUtil.findView(this, R.id.head_view);
        headView.setLeftClickListener(this);
        // The layout must contain items with these ids, or no listener is attached for them.
        ViewUtil.setOnClickListener(this, R.id.about_ServiceTel, this);
        ViewUtil.setOnClickListener(this, R.id.about_user_agreement, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_ServiceTel:
                // The cast requires the view with this id to be a TornerenSettingItemView.
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call. FLAG_ACTIVITY_NO_USER_ACTION stops this activity from receiving
                // onUserLeaveHint for the switch.
                String tel = ((TornerenSettingItemView)v).getSettingItemValue();
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + tel));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
                break;
            // This id belongs to the head view's left button, which reaches this handler through
            // setLeftClickListener in setupWindow.
            case R.id.head_left_button:
                finish();
                break;
            case R.id.about_user_agreement:
                openWebPageByRes(R.string.more_about_user_agreement,
                        "file:///android_asset/service_term.html");
                break;
            default:
                break;
        }
    }
}
