/*
 * A horizontal bar with two image buttons and a center label, inflated from a layout into itself.
 * The left button can be hidden or given an icon, and the label shows either free text or a
 * formatted count. Both buttons report to one shared click listener, which tells them apart by
 * view id.
 */
package com.torneren.V3.car.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.ViewUtil;

public class MediaFileBottomView extends LinearLayout{

    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView centerText;

    public MediaFileBottomView(Context context) {
        this(context,null);
    }

    public MediaFileBottomView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MediaFileBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context){
        // Because this view is the root, the layout's children are attached here and the returned
        // view is this bar, so the background applies to the bar itself.
        View targetView = View.inflate(context, R.layout.view_media_file_bottom,this);
        targetView.setBackgroundResource(R.color.torneren_drak_gray);
        leftButton = ViewUtil.findView(targetView,R.id.bottom_left_button);
        rightButton = ViewUtil.findView(targetView,R.id.bottom_right_button);
        centerText = ViewUtil.findView(targetView,R.id.bottom_center_text);
        setOrientation(HORIZONTAL);
    }

    public void setLeftBottomResource(int resID){
        // Any negative id hides the button. The list screen passes -1 on its first page.
        if(resID<0){
            leftButton.setVisibility(GONE);
        }else{
            leftButton.setVisibility(VISIBLE);
            leftButton.setImageResource(resID);
        }
    }

    /**
     * Formats the count into media_has_select_count, for example 0 when select mode starts.
     */
    public void setCenterText(int num){
        centerText.setText(getResources().getString(R.string.media_has_select_count,num));
    }

    public void setCenterText(String text){
        centerText.setText(text);
    }

    /**
     * One listener serves both buttons. The list screen's onClick tells them apart by
     * bottom_left_button and bottom_right_button.
     */
    public void setButtonClickListener(OnClickListener listener){
        leftButton.setOnClickListener(listener);
        rightButton.setOnClickListener(listener);
    }
}
