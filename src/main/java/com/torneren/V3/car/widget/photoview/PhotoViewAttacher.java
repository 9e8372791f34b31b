package com.torneren.V3.car.widget.photoview;

import android.view.View;

/**
 * Holds the tap callback type of PhotoView.
 */
public class PhotoViewAttacher {

    public interface OnPhotoTapListener {

        /**
         * x and y are the tap point as fractions of the shown photo's width and height.
         */
        void onPhotoTap(View view, float x, float y);
    }
}
