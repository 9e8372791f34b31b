package com.torneren.V3.car.anim;

import android.view.View;

/**
 * Small view movement helpers.
 */
public class ViewAnimHelper {

    /**
     * Moves the view sideways by x pixels from its laid-out position.
     */
    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }
}
