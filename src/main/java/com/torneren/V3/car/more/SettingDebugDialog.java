/*
 * Bottom-anchored, full-width dialog with two number fields, an order and a value, that hands both
 * to an OnOrderConfirmListener when confirm is pressed. initView runs from onCreate, so the fields
 * and buttons exist only once Android has created the dialog. Dismissing clears both fields, so
 * the next showing starts empty. The listener is read at click time, so it can be set before or
 * after the dialog is shown.
 */
package com.torneren.V3.car.more;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ScreenUtils;
import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.ViewUtil;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.widget.ToastUtils;

public class SettingDebugDialog extends Dialog {

    private Button confirmButton;
    private Button cancelButton;

    private EditText orderInput;
    private EditText valueInput;
    private OnOrderConfirmListener orderListener;

    public SettingDebugDialog(Context context) {
        this(context, R.style.confirm_dialog);
    }

    public SettingDebugDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_debug_custom_order);

        orderInput = ViewUtil.findView(this, R.id.custom_oder);
        valueInput = ViewUtil.findView(this, R.id.custom_value);

        cancelButton = ViewUtil.findView(this, R.id.dialog_button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingDebugDialog.this.cancel();
            }
        });

        confirmButton = ViewUtil.findView(this, R.id.dialog_button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderStr = orderInput.getText().toString();
                String valueStr = valueInput.getText().toString();
                // The value defaults to 0 when its field is empty. The order field is required,
                // and a blank one stops here with a toast before any callback is made.
                int value = 0;
                if (Strings.isNullOrEmpty(orderStr)) {
                    ToastUtils.showToast(R.string.setting_debug_order_empty, false);
                    return;
                }
                if (!Strings.isNullOrEmpty(valueStr)) {
                    value = DataUtil.parseIntOrZero(valueStr);
                }
                if (orderListener != null) {
                    // The value is passed first and the order second, matching onConfirm's
                    // parameter order. The dialog stays open after a confirm; only cancel or
                    // dismiss closes it.
                    orderListener.onConfirm(value, DataUtil.parseIntOrZero(orderStr));
                }
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is written into the window's own attributes object, and gravity pins the
        // window to the bottom edge, centred horizontally, with its own animation style.
        lp.width = ScreenUtils.getScreenWidth(getContext());
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setWindowAnimations(R.style.style_bottom_window_animation);
        onWindowAttributesChanged(lp);
    }

    @Override
    public void dismiss() {
        // super.dismiss runs first and the fields are blanked afterwards. The null checks cover a
        // dismiss that happens before onCreate has created the fields.
        super.dismiss();
        if (orderInput != null) {
            orderInput.setText("");
        }
        if (valueInput != null) {
            valueInput.setText("");
        }
    }

    public void setOrderListener(OnOrderConfirmListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * This replaces the handler set in initView, so from then on the confirm button no longer
     * calls the order listener. The button exists only after onCreate.
     */
    public void setConfirmClickListener(View.OnClickListener clickListener) {
        confirmButton.setOnClickListener(clickListener);
    }
}
