/*
 * Builds three custom views from attribute sets made in code and checks that each attribute shows
 * up on the child view or property it controls. The test runs on a plain Application, so it needs
 * no app start-up. Each block builds one view from its own attributes and then asserts on that
 * view alone.
 */
package com.torneren.V3.car.widget;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torneren.V3.car.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The views read their styleables by index, so each attribute must land where the code reads it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StyleableAttrsTest {

    /**
     * Robolectric's application, used to inflate the views with the attribute sets built below.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eachAttributeReachesItsView() {
        // Each attribute is given as the string Robolectric parses for its format: plain text, or
        // a colour in #AARRGGBB form.
        AttributeSet headAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.thv_a_left_text, "Left")
                .addAttribute(R.attr.thv_c_title, "Title")
                .addAttribute(R.attr.thv_d_right_text, "Right")
                .addAttribute(R.attr.thv_f_bg_color, "#ff112233")
                .build();
        TornerenHeadView head = new TornerenHeadView(context, headAttrs);
        TextView leftText = (TextView) head.findViewById(R.id.head_left_tv);
        assertEquals("Left", leftText.getText().toString());
        assertEquals(View.VISIBLE, leftText.getVisibility());
        // Giving a left text shows the text view and leaves the left image button invisible.
        assertEquals(View.INVISIBLE, head.findViewById(R.id.head_left_button).getVisibility());
        assertEquals("Title", ((TextView) head.findViewById(R.id.head_title_tv)).getText().toString());
        assertEquals("Right", ((TextView) head.findViewById(R.id.head_right_tv)).getText().toString());
        // Reading the background as a ColorDrawable confirms that the colour attribute became a
        // plain colour background with its alpha kept.
        assertEquals(0xff112233, ((ColorDrawable) head.getBackground()).getColor());

        // The toggle detail type with a toggle_on value of "1" must show a checked toggle and hide
        // the value area. The bottom-line flag must show the divider.
        AttributeSet itemAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.si_a_name, "Name")
                .addAttribute(R.attr.si_d_detail_type, "toggle")
                .addAttribute(R.attr.si_e_name_color, "#ff00ff00")
                .addAttribute(R.attr.si_g_value, "Value")
                .addAttribute(R.attr.si_h_toggle_on, "1")
                .addAttribute(R.attr.si_i_bottom_line, "true")
                .build();
        TornerenSettingItemView item = new TornerenSettingItemView(context, itemAttrs);
        TextView name = (TextView) item.findViewById(R.id.setting_item_name);
        assertEquals("Name", name.getText().toString());
        assertEquals(0xff00ff00, name.getCurrentTextColor());
        assertEquals("Value", item.getSettingItemValue());
        ToggleButton toggle = (ToggleButton) item.findViewById(R.id.setting_item_toggle);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(true, toggle.isChecked());
        assertEquals(View.GONE, item.findViewById(R.id.setting_value_content).getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.setting_bottom_line).getVisibility());

        // The error image is given as a resource reference. The check only proves that some
        // background was set on the image view.
        AttributeSet loadingAttrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.lv_a_detail, "Detail")
                .addAttribute(R.attr.lv_b_tips, "Tips")
                .addAttribute(R.attr.lv_c_error_image, "@mipmap/icon_local_file_empty")
                .build();
        TornerenLoadingLayout loading = new TornerenLoadingLayout(context, loadingAttrs);
        TextView detail = (TextView) loading.findViewById(R.id.loading_tips);
        assertEquals("Detail", detail.getText().toString());
        assertEquals(View.VISIBLE, detail.getVisibility());
        assertEquals("Tips", ((TextView) loading.findViewById(R.id.loading_error_tips)).getText().toString());
        View errorImage = loading.findViewById(R.id.loading_error_image);
        assertEquals(View.VISIBLE, errorImage.getVisibility());
        assertNotNull(errorImage.getBackground());
    }
}
