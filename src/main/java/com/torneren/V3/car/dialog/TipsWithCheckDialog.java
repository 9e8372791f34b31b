package com.torneren.V3.car.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torneren.V3.car.R;
import com.torneren.V3.car.RecorderPrefs;
import com.torneren.V3.car.util.ViewUtil;

/**
 * Tip shown when the first live frame arrives. shown keeps it to once per process; the
 * "don't show again" check stores the choice so later launches skip it too.
 */
public class TipsWithCheckDialog extends Dialog {

    public static boolean shown = false;

    public TipsWithCheckDialog(Context context) {
        super(context, R.style.confirm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tips_with_check);
        CheckBox checkBox = ViewUtil.findView(this, R.id.dialog_tips_check);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RecorderPrefs.setResolutionDialogShown(getContext(), isChecked);
            }
        });
        ViewUtil.findView(this, R.id.dialog_tips_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        shown = true;
    }
}
