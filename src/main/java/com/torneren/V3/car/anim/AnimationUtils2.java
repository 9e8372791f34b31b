package com.torneren.V3.car.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * View animations. They are android.view.animation ones, so view.clearAnimation() stops them.
 */
public class AnimationUtils2 {

    /**
     * Starts an endless blink (fade out and back in, half a second each way).
     */
    public static void startAnimation(View view) {
        Animation animation = new AlphaAnimation(1.0F, 0.0F);
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
