/*
 * Shows a centred dialog from dialog_recorder_regulate_adas, as wide as the screen, whose
 * adas_regulate_button only dismisses it.
 */
package com.torneren.V3.car.recorder;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ScreenUtils;

public class RecorderAdasDialog extends Dialog {
    public RecorderAdasDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public RecorderAdasDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_recorder_regulate_adas);
        findViewById(R.id.adas_regulate_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The changed width takes effect only when onWindowAttributesChanged is called with these
        // params below.
        lp.width = ScreenUtils.getScreenWidth(context);
        dialogWindow.setGravity(Gravity.CENTER);
        this.onWindowAttributesChanged(lp);
    }
}
