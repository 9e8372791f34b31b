/*
 * Base for list adapters that keeps rows in an ArrayList it owns and loads row images through the
 * shared image loader, using one fixed set of display options. setItems replaces the data and
 * addNewItems appends only entries not already held; both refresh the attached views. The
 * single-item add, remove-at and clear methods change the list without notifying the views.
 * getCount and getItem read the same list, and getItem turns out-of-range positions into null.
 */
package com.torneren.V3.car;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torneren.V3.car.util.DataUtil;
import com.torneren.V3.car.util.text.Lists;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Adapter的基类
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

    protected ArrayList<T> items;

    protected Context context;
    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;

    private DisplayImageOptions displayOptions;

    public AbsListAdapter(Context context) {
        items = Lists.newArrayList();
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // Every image state (loading, failed, empty URI) shows the same background color. Bitmaps
        // are cached in memory and on disk, decode as RGB_565 at two bytes per pixel instead of
        // four, and ignore EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.color.torneren_image_bg)
                .showImageOnFail(R.color.torneren_image_bg)
                .showImageForEmptyUri(R.color.torneren_image_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 设置List数据
     * 
     * @param list
     */
    public void setItems(List<T> list) {
        // The list object is cleared and kept rather than replaced, so a reference obtained
        // earlier from getItems sees the new contents.
        if (items == null)
            items = Lists.newArrayList();
        else
            items.clear();
        if (!DataUtil.isListEmpty(list)) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * 在原来的数据上添加新数据
     * 
     * @param list
     */
    public void addNewItems(List<T> list) {
        if (items == null)
            items = Lists.newArrayList();
        if (!DataUtil.isListEmpty(list)) {
            // This removes from the caller's own list every element equal to one already held, so
            // the passed list is changed and repeats are not added twice. For example, holding
            // [a,b] and passing [b,c] leaves the caller with [c] and the adapter with [a,b,c].
            list.removeAll(items);
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 删除选择项
     * 
     * @param object
     */
    public void removeItem(T object) {
        if (!DataUtil.isListEmpty(items)) {
            items.remove(object);
            notifyDataSetChanged();
        }
    }

    public void removeItemAt(int location) {
        if (!DataUtil.isListEmpty(items)) {
            items.remove(location);
        }
    }

    /**
     * 添加数据
     * 
     * @param location
     * @param object
     */
    public void addItem(int location, T object) {
        // A null list is created on demand, and the item then always goes at index 0 whatever
        // location was passed, since that is the only valid index of an empty list.
        if (items != null) {
            items.add(location, object);
        } else {
            items = Lists.newArrayList();
            items.add(0, object);
        }
    }

    /**
     * 删除List内所有数据
     */
    public void clearItems() {
        if (items != null)
            items.clear();
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return DataUtil.isListEmpty(items) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions, including any position while the list is empty, give null
        // instead of an exception.
        if (position < 0 || position >= getCount())
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items are inserted or removed
        // above it.
        return position;
    }

    /**
     * Subclasses call this from their row views, and the loader must already have been initialized
     * by the application.
     */
    protected void displayImage(String uri, ImageView imageView) {
        imageLoader.displayImage(uri, imageView, displayOptions);
    }

}
