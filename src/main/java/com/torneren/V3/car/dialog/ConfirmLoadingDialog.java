package com.torneren.V3.car.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

/**
 * Modal progress dialog with a message. A touch outside does not close it; the caller dismisses
 * it when the device replies or its timer runs out.
 */
public class ConfirmLoadingDialog extends Dialog {

    private TextView contentText;

    public ConfirmLoadingDialog(Context context) {
        super(context, R.style.confirm_dialog);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_loading);
        contentText = ViewUtil.findView(this, R.id.dialog_loading_text);
    }

    /**
     * Called after show(), once the views exist.
     */
    public void setContentText(int resId) {
        contentText.setText(resId);
    }
}
