package com.meltelin.un.tool.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the camera SDK's live-video view: no decoding. When the stand-in camera starts the
 * stream it puts a plain placeholder view into the parent and reports videoViewShow and
 * videoViewShowing; when it stops the stream it removes the view and reports videoViewEnd.
 */
public class UNVideoViewHelper {

    public interface UNVideoViewListener {
        void videoViewShow();

        void videoViewShowing();

        void videoViewEnd();

        void videoViewShotCutEnd();
    }

    private final RelativeLayout parent;
    private final TextView placeholder;
    private UNVideoViewListener listener;

    public UNVideoViewHelper(Context context, RelativeLayout parent) {
        this.parent = parent;
        placeholder = new TextView(context);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setGravity(Gravity.CENTER);
    }

    public void setVideoViewListener(UNVideoViewListener listener) {
        this.listener = listener;
    }

    public void setVideoViewShow(boolean show) {
        placeholder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Called by the stand-in camera when its stream reaches this view. */
    public void onStreamStarted(String label) {
        placeholder.setText(label);
        if (placeholder.getParent() == null) {
            parent.addView(placeholder, 0, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        placeholder.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.videoViewShow();
            listener.videoViewShowing();
        }
    }

    /** Called by the stand-in camera when its stream to this view stops. */
    public void onStreamEnded() {
        parent.removeView(placeholder);
        if (listener != null) {
            listener.videoViewEnd();
        }
    }
}
