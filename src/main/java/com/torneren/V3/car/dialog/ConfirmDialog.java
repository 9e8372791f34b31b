package com.torneren.V3.car.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

/**
 * A message with Confirm and Cancel buttons. Callers call show() first and then the setters, so
 * the views exist by the time a setter runs. Cancel closes the dialog until a cancel listener
 * replaces that; the listeners close it themselves.
 */
public class ConfirmDialog extends Dialog {

    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;

    public ConfirmDialog(Context context) {
        super(context, R.style.confirm_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_confirm);
        contentText = ViewUtil.findView(this, R.id.dialog_content_text);
        confirmButton = ViewUtil.findView(this, R.id.dialog_button_confirm);
        cancelButton = ViewUtil.findView(this, R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContentText(int resId) {
        contentText.setText(resId);
    }

    /**
     * The confirm listener receives the confirm button, so it reads this object back with
     * v.getTag().
     */
    public void setConfirmTag(Object tag) {
        confirmButton.setTag(tag);
    }

    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }
}
