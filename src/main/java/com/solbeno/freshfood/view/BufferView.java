/*
 * Loading animation that sizes itself to the progress_bg drawable and cycles through eight frame
 * bitmaps. init decodes the frames and starts a tick that calls setLevel every 100 ms. setLevel
 * swaps the current frame and invalidates, and onDraw paints the drawable and then that frame. The
 * shared level counter carries the cycle across ticks, and attach and detach restart or cancel the
 * tick.
 */
package com.solbeno.freshfood.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.solbeno.freshfood.R;

/**
 * 加载中的样式
 * */
public class BufferView extends View {

	/**
	 * Frame currently drawn: it starts as the progress_bg image and is then replaced by bitmap1 to
	 * bitmap8.
	 */
	private Bitmap bitmap;
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private Bitmap bitmap3;
	private Bitmap bitmap4;
	private Bitmap bitmap5;
	private Bitmap bitmap6;
	private Bitmap bitmap7;
	private Bitmap bitmap8;
	private Drawable drawable;

	private Paint mPaint;
	private Rect drawable_rect = new Rect();

	private Matrix matrix;

	/**
	 * With the default of 8, level 8 falls to setLevel's default case, so bitmap8 stays on screen
	 * for 200 ms before level resets to 0.
	 */
	private int maxlevel = 8;

	private Handler mHandler = new Handler();

	private Runnable mTick;

	/**
	 * Next level the tick will show; it is reset to 0 once it exceeds maxlevel.
	 */
	private int level = 0;

	public BufferView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public BufferView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BufferView(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Overrides whatever super measured: the view is always the drawable's intrinsic size,
		// whatever the parent's specs.
		setMeasuredDimension(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		drawable_rect.set(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		// Bounds must be set here, or drawable.draw in onDraw has no area to paint.
		drawable.setBounds(drawable_rect);
	}

	public void init() {
		mPaint = new Paint();
		matrix = new Matrix();
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg);
		bitmap1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_01);
		bitmap2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_02);
		bitmap3 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_03);
		bitmap4 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_04);
		bitmap5 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_05);
		bitmap6 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_06);
		bitmap7 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_07);
		bitmap8 = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg_08);
		drawable = getResources().getDrawable(R.drawable.progress_bg);

		// The first run happens at once, then it reposts itself every 100 ms on the thread that
		// created the view; it stops when the view is detached and starts again when attached.
		mHandler.post(mTick = new Runnable() {

			@Override
			public void run() {
				// The check comes before setLevel, so maxlevel itself is still shown once per
				// cycle.
				if (level > maxlevel) {
					level = 0;
				}
				setLevel(level);
				level = level + 1;
				mHandler.postDelayed(this, 100);
			}
		});
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first leaves one pending tick, since init has already posted one; two loops
		// would each advance level and double the speed.
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Without this the tick keeps reposting itself after the view leaves the window.
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawable.draw(canvas);
		canvas.save();
		// matrix is never changed from identity, so the frame is drawn unscaled at the top-left.
		canvas.drawBitmap(bitmap, matrix, mPaint);
		canvas.restore();
	}

	/**
	 * Levels above 7 hold the last frame; a value below 7 skips the later frames.
	 */
	public void setMaxlevel(int maxlevel) {
		this.maxlevel = maxlevel;
	}

	/**
	 * Levels 0 to 7 select bitmap1 to bitmap8. Any other level keeps the current frame but still
	 * redraws. Level is stored too, so a direct call moves where the tick continues.
	 */
	public void setLevel(int level) {
		this.level = level;
		switch (level) {
		case 0:
			bitmap = bitmap1;
			break;
		case 1:
			bitmap = bitmap2;
			break;
		case 2:
			bitmap = bitmap3;
			break;
		case 3:
			bitmap = bitmap4;
			break;
		case 4:
			bitmap = bitmap5;
			break;
		case 5:
			bitmap = bitmap6;
			break;
		case 6:
			bitmap = bitmap7;
			break;
		case 7:
			bitmap = bitmap8;
			break;

		default:
			break;
		}
		invalidate();
	}


}
