/*
 * One row of a settings screen: a name with an optional icon and tag image, then either a value
 * text or a toggle on the right, plus an optional bottom line. initViews inflates the layout and
 * applies the XML attributes, and the setters change the value and toggle at runtime. Row clicks
 * and toggle changes have separate listeners.
 */
package com.torneren.V3.car.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torneren.V3.car.R;
import com.torneren.V3.car.util.text.Strings;
import com.torneren.V3.car.util.ViewUtil;

/**
 * <p>Title: 设置项目的切换开关</p>
 */
public class TornerenSettingItemView extends RelativeLayout {

    /**
     * All fields are set once in initViews and assumed present by every setter.
     */
    private TextView nameText;
    private ImageView tagImage;
    private TextView valueText;
    private ImageView crowImage;
    private ToggleButton toggleButton;
    private View bottomLine;
    private View valueContent;

    public TornerenSettingItemView(Context context) {
        this(context, null);
    }

    public TornerenSettingItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TornerenSettingItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View view = View.inflate(context, R.layout.view_setting_item, this);
        nameText = ViewUtil.findView(view, R.id.setting_item_name);
        tagImage = ViewUtil.findView(view, R.id.setting_item_tag);
        valueText = ViewUtil.findView(view, R.id.setting_item_tips);
        valueContent = ViewUtil.findView(view, R.id.setting_value_content);
        toggleButton = ViewUtil.findView(view, R.id.setting_item_toggle);
        crowImage= ViewUtil.findView(view, R.id.setting_item_crow);
        bottomLine = ViewUtil.findView(view, R.id.setting_bottom_line);
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.settingItem);
            String text = array.getString(R.styleable.settingItem_si_a_name);
            // Set even when the attribute is missing; getString then returns null and the name
            // shows empty.
            nameText.setText(text);
            int detailType = array.getInt(R.styleable.settingItem_si_d_detail_type, 0);
            // Type 0 shows the value area and 1 shows the toggle. Any other number shows the value
            // area with both the toggle and crowImage hidden. crowImage is left as laid out for 0
            // and 1.
            switch (detailType) {
                case 0://string
                    toggleButton.setVisibility(GONE);
                    valueContent.setVisibility(VISIBLE);
                    break;
                case 1:
                    toggleButton.setVisibility(VISIBLE);
                    valueContent.setVisibility(GONE);
                    break;
                default:
                    crowImage.setVisibility(GONE);
                    toggleButton.setVisibility(GONE);
                    valueContent.setVisibility(VISIBLE);
                    break;
            }
            // Any positive value checks the toggle, and 0 or a missing attribute leaves it off. No
            // checked listener can be set yet, so none fires here.
            int isOpen = array.getInt(R.styleable.settingItem_si_h_toggle_on, 0);
            toggleButton.setChecked(isOpen > 0);

            String detail = array.getString(R.styleable.settingItem_si_g_value);
            // An empty value attribute keeps the layout's own text.
            if (!Strings.isNullOrEmpty(detail)) {
                valueText.setText(detail);
            }
            nameText.setTextColor(array.getColor(R.styleable.settingItem_si_e_name_color, getResources().getColor(R.color.torneren_text_white)));
            valueText.setTextColor( array.getColor(R.styleable.settingItem_si_f_value_color, getResources().getColor(R.color.torneren_text_gray)));
            int resId = array.getResourceId(R.styleable.settingItem_si_b_name_icon, 0);
            // 0 means no icon was given; a real id puts the icon left of the name at its intrinsic
            // size.
            if (resId > 0) {
                nameText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }

            int tag = array.getResourceId(R.styleable.settingItem_si_c_tag, 0);
            if (tag>0){
                tagImage.setBackgroundResource(tag);
            }
            boolean showBottomLine = array.getBoolean(R.styleable.settingItem_si_i_bottom_line, false);
            // Unless the attribute is true, the line is INVISIBLE and keeps its space.
            bottomLine.setVisibility(showBottomLine?VISIBLE:INVISIBLE);
            array.recycle();
        }
    }


    public void setOnItemClickListener(OnClickListener onClickListener) {
        this.setOnClickListener(onClickListener);
    }

    public void setSettingItemName(int resId) {
        nameText.setText(resId);
    }

    /**
     * Unlike the String overload, this leaves visibility unchanged, so after clearSettingItemValue
     * the text stays hidden.
     */
    public void setSettingItemValue(int resId) {
        valueText.setText(resId);
    }
    public void setValueTextAndBg(int resId,int resTextbgId) {
        valueText.setText(resId);
        valueText.setBackgroundResource(resTextbgId);
    }

    /**
     * setSettingItemValue(String) is the setter that shows the value again after this.
     */
    public void clearSettingItemValue() {
        valueText.setText("");
        valueText.setVisibility(INVISIBLE);
    }

    public void setSettingItemValue(String string) {
        valueText.setText(string);
        valueText.setVisibility(VISIBLE);
    }

    public String getSettingItemValue() {
        return valueText.getText().toString();
    }

    public void setToggleChecked(boolean checked) {
        // Like any CompoundButton, this fires the checked listener when the state actually
        // changes, so code reacting to user changes also sees this call.
        toggleButton.setChecked(checked);
    }

    public void setToggleBtnCheckedListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        toggleButton.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Flips the state and, as with setToggleChecked, notifies the checked listener.
     */
    public void toggleSwitch() {
        toggleButton.toggle();
    }

    public boolean isToggleChecked() {
        return toggleButton.isChecked();
    }

    public void setBottomLineVisibility(int visibility){
        bottomLine.setVisibility(visibility);
    }
}
