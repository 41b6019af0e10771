package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A layout whose children are placed in base units on a scaleWidth x scaleHeight design grid.
 * The grid is scaled by (actual width / scaleWidth): child positions, child sizes and the text
 * sizes given to setScale_TextSize all follow that factor. When the parent leaves the height
 * open, the height keeps the aspect ratio of the grid.
 */
public class ScalableLayout extends ViewGroup {

	private final float mScaleWidth;
	private final float mScaleHeight;
	private float mScale = 1f;

	public ScalableLayout(Context context, float scaleWidth, float scaleHeight) {
		super(context);
		mScaleWidth = scaleWidth;
		mScaleHeight = scaleHeight;
	}

	public float getScaleHeight() {
		return mScaleHeight;
	}

	/**
	 * Adds the child at (left, top) with the given width and height, all in base units.
	 */
	public void addView(View child, float left, float top, float width, float height) {
		addView(child, new LayoutParams(left, top, width, height));
	}

	/**
	 * Sets the text size of a child in base units; it is rescaled with the layout.
	 */
	public void setScale_TextSize(TextView textView, float textSize) {
		((LayoutParams) textView.getLayoutParams()).textSize = textSize;
		// The cast needs the view to be a child of this layout already; before the first measure
		// mScale is 1.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * mScale);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Height per unit of width on the grid; a 400 x 300 grid gives 0.75.
		float ratio = mScaleHeight / mScaleWidth;

		int width = widthSize;
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the width comes from the height through the ratio (height 600
			// on a 400 x 300 grid gives 800), or is the grid width in pixels when neither side is
			// limited.
			width = Math.round(heightMode == MeasureSpec.UNSPECIFIED ? mScaleWidth : heightSize / ratio);
		}
		int height = Math.round(width * ratio);
		// An exact height, or an AT_MOST height the aspect would exceed, wins; a width that is not
		// exact then narrows so the grid keeps its shape.
		if (heightMode == MeasureSpec.EXACTLY || (heightMode == MeasureSpec.AT_MOST && height > heightSize)) {
			height = heightSize;
			if (widthMode != MeasureSpec.EXACTLY) {
				width = Math.min(width, Math.round(height / ratio));
			}
		}
		// Set before the children are measured, and read again by onLayout and setScale_TextSize;
		// width 800 on a grid width of 400 gives 2.
		mScale = width / mScaleWidth;

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Only sizes given through setScale_TextSize are rescaled; 0 leaves the text size as
			// set elsewhere.
			if (lp.textSize > 0 && child instanceof TextView) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.textSize * mScale);
			}
			// Each child gets an exact size from its base rectangle, whatever it asks for.
			child.measure(MeasureSpec.makeMeasureSpec(Math.round(lp.baseWidth * mScale), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.round(lp.baseHeight * mScale), MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int left = Math.round(lp.baseLeft * mScale);
			int top = Math.round(lp.baseTop * mScale);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(0, 0, 0, 0);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Other params are replaced by an empty rectangle, so such a child is laid out with zero
		// size at the origin.
		return generateDefaultLayoutParams();
	}

	/**
	 * A child's rectangle and text size in base units.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		float baseLeft;
		float baseTop;
		float baseWidth;
		float baseHeight;
		float textSize;

		public LayoutParams(float left, float top, float width, float height) {
			// WRAP_CONTENT only satisfies the base class; onMeasure sizes children from the base
			// fields alone.
			super(WRAP_CONTENT, WRAP_CONTENT);
			baseLeft = left;
			baseTop = top;
			baseWidth = width;
			baseHeight = height;
		}
	}
}
