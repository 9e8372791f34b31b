/*
 * Draws a scanning effect over the view's image. While scanning, each frame reveals the drawable
 * only from a moving horizontal edge down to the bottom, and draws a scan-line bitmap offset using
 * the same progress value. startScan keeps a repeating 150 ms invalidate loop running until
 * stopScan sets the stopped flag. After that, onDraw falls back to normal ImageView drawing.
 */
package com.torneren.V3.car.obd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torneren.V3.car.R;

import java.lang.ref.WeakReference;

public class ScanProgress extends ImageView {

	private Paint paint;
	private Bitmap scanLineBitmap;
	private Matrix matrix;
	private int scale;
	private Xfermode coverXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Rect coverRect;
	/**
	 * Fraction of the height where the revealed area starts. getBitmapCover lowers it by 0.04 per
	 * frame, so the first frame uses 1.00, then 0.96, and so on; once it drops below 0, it is
	 * reset to 1.0 before the next step.
	 */
	private float progress = 1.04f;
	private WeakReference<Drawable> cachedDrawable;
	private WeakReference<Bitmap> cachedScanLine;
	/**
	 * Starts false, so the effect draws as soon as the view does, even before startScan.
	 */
	private boolean stopped = false;
	private float density;

	public ScanProgress(Context context) {
		this(context, null);
	}

	public ScanProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScanProgress(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		paint.setAntiAlias(true);
		coverRect = new Rect();
		density = getResources().getDisplayMetrics().density;
	}

	public boolean isScanning() {
		return !stopped;
	}

	public void startScan() {
		if (stopped) {
			stopped = false;
		}
		// Each run redraws and reschedules itself while not stopped; setting stopped ends the loop
		// at its next run.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!stopped) {
					invalidate();
					postDelayed(this, 150);
				}
			}
		}, 10);
	}

	public void stopScan() {
		stopped = true;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (stopped) {
			super.onDraw(canvas);
		} else {
			// A drawable must be set while scanning, since it is used here without a null check.
			Drawable drawable = getDrawable();
			// Fits the drawable's density-independent size into the view and centers it. For
			// example, a 600x400 px image at density 2 is 300x200; in a 600x300 view, s = min(2,
			// 1.5) = 1.5, giving 450x300 at left 75, top 0.
			int w = (int) (drawable.getIntrinsicWidth() / density);
			int h = (int) (drawable.getIntrinsicHeight() / density);
			float s = Math.min(getWidth() * 1.0f / w, getHeight() * 1.0f / h);
			w *= s;
			h *= s;
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			drawable.setBounds(left, top, left + w, top + h);
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas backgroundCanvas = new Canvas(bitmap);
			drawable.draw(backgroundCanvas);

			paint.reset();
			paint.setFilterBitmap(false);
			// DST_IN keeps the drawn image only where the cover bitmap is opaque, that is, inside
			// coverRect.
			paint.setXfermode(coverXfermode);
			backgroundCanvas.drawBitmap(getBitmapCover(), 0, 0, paint);
			paint.setXfermode(null);
			canvas.drawBitmap(bitmap, 0, 0, null);
			bitmap.recycle();

			scanLineBitmap = cachedScanLine != null ? cachedScanLine.get() : null;
			if (scanLineBitmap == null || scanLineBitmap.isRecycled()) {
				scanLineBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.car_scan_line);
				matrix = new Matrix();
				// Integer division: a 300 px view and a 140 px line give scale 2 and a horizontal
				// offset of (300 - 280) / 2 = 10.
				scale = getWidth() / scanLineBitmap.getWidth();
				matrix.postScale(scale, scale);
			}
			matrix.postTranslate((getWidth() - scale * scanLineBitmap.getWidth()) / 2, getHeight() * progress);
			canvas.drawBitmap(scanLineBitmap, matrix, paint);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}

	public Bitmap getBitmapCover() {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xff000000);
		if (progress < 0) {
			progress = 1.0f;
		}
		progress -= 0.04f;
		coverRect.left = 0;
		coverRect.top = (int) (getHeight() * progress);
		coverRect.right = getWidth();
		coverRect.bottom = getHeight();
		canvas.drawRect(coverRect, p);
		return bitmap;
	}
}
