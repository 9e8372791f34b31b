/*
 * Base pager adapter that builds each page view once through the subclass's createView and keeps
 * it in a position-keyed cache for the adapter's lifetime. instantiateItem reuses a cached view
 * and destroyItem only detaches it, so swiping back to a page shows the same view with its state.
 * The object handed to the pager for each page is the view itself. getItem and getCachedView map
 * positions back to data and views.
 */
package com.torneren.V3.car;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public abstract class ListPagerAdapter<T> extends PagerAdapter {

    protected DisplayImageOptions displayOptions;
    protected List<T> items;
    private SparseArray<View> viewCache;

    public ListPagerAdapter(List<T> data) {
        items = data;
        // The cache is created only when data is given, sized to the item count.
        if (this.items != null)
            viewCache = new SparseArray<>(this.items.size());
        // Page images reset the view before loading and fade in over 20 ms. They respect EXIF
        // orientation and decode as full-color ARGB_8888, subsampled by powers of two.
        displayOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnFail(R.mipmap.social_default_photo)
                .showImageOnLoading(R.mipmap.social_default_photo)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .displayer(new FadeInBitmapDisplayer(20))
                .build();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewCache.get(position);
        if (view == null) {
            view = createView(position);
            viewCache.put(position, view);
        } else {
            // A cached view may still be attached, and a view can have only one parent, so it is
            // removed before being added again.
            container.removeView(view);
        }
        container.addView(view);
        return view;
    }

    protected abstract View createView(int position);

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewCache.get(position));
    }

    public T getItem(int position) {
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        }

        return items.get(position);
    }

    public View getCachedView(int position) {
        if (viewCache == null || position < 0 || position >= getCount()) {
            return null;
        }
        return viewCache.get(position);
    }

}
