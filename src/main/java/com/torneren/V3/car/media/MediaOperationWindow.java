/*
 * A dropdown popup with three filter items (all, wonderful and warn) and a bottom button that just
 * closes it. The popup spans the full width, wraps its height, takes focus and closes on an
 * outside touch. Clicks on the three items go to one listener supplied by the caller, which tells
 * them apart by view id.
 */
package com.torneren.V3.car.media;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

public class MediaOperationWindow extends PopupWindow {

    private View allItem;
    private View wonderfulItem;
    private View warnItem;

    public MediaOperationWindow(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        View targetView = View.inflate(context, R.layout.view_media_more_operation, null);
        allItem = ViewUtil.findView(targetView, R.id.item_file_all);
        wonderfulItem = ViewUtil.findView(targetView, R.id.item_file_wonderful);
        warnItem = ViewUtil.findView(targetView, R.id.item_file_warn);
        ViewUtil.setOnClickListener(targetView, R.id.bottom_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(targetView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty ColorDrawable background, together with outside touches being enabled, lets a
        // touch outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.style_scale_window_animation);
    }

    /**
     * The bottom button keeps its own dismiss handler, and only the three filter items get this
     * listener. The window stays open after an item click unless the listener dismisses it.
     */
    public void setItemClickListener(View.OnClickListener listener) {
        allItem.setOnClickListener(listener);
        wonderfulItem.setOnClickListener(listener);
        warnItem.setOnClickListener(listener);
    }
}
