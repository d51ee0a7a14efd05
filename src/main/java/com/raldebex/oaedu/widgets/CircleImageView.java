/*
 * Draws the image through a circular clip centred in the view, then strokes a ring on top. The
 * ring's width and color come from the view's attributes, with 0 and white as defaults.
 */
package com.raldebex.oaedu.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldebex.oaedu.R;

/** An ImageView cut to a circle, with an optional ring (border_width, border_color). */
public class CircleImageView extends ImageView {
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		mBorderPaint.setStrokeWidth(a.getDimension(R.styleable.CircleImageView_border_width, 0));
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// The radius is half the shorter side, so a 100x60 view gets radius 30 and the circle
		// touches the top and bottom edges.
		float radius = Math.min(cx, cy);
		mClip.reset();
		mClip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderPaint.getStrokeWidth() > 0) {
			// A stroke is centred on its path, so the radius shrinks by half the width to keep the
			// ring inside the clip: width 4 with radius 30 is drawn at 28.
			canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2, mBorderPaint);
		}
	}
}
