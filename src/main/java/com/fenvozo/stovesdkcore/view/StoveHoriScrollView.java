/*
 * After each draw, compares the visible rectangle with the one from the previous draw. When a
 * horizontal scroll moves the visible right edge to the first child's measured width, it sends
 * message 11111 to the handler set through setHandler. The first draw only records the rectangle.
 */
package com.fenvozo.stovesdkcore.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

public class StoveHoriScrollView extends HorizontalScrollView {
	
	private Rect rect;
	private Handler handler = null;

	public StoveHoriScrollView(Context context) {
		super(context);
	}

	public StoveHoriScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StoveHoriScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		checkIsLocatedAtFooter();
	}

	private void checkIsLocatedAtFooter() {
		if (rect == null) {
			rect = new Rect();
			getLocalVisibleRect(rect);
		} else {
			// A change of the visible right edge means the view scrolled horizontally.
			int oldRight = rect.right;
			getLocalVisibleRect(rect);
			int measuredWidth = getMeasuredWidth();
			View child = getChildAt(0);
			// Skips while the previous right edge or the view's width is still zero, as can happen
			// before layout.
			if (oldRight > 0 && measuredWidth > 0) {
				if (oldRight != rect.right) {
					// With a child 1200 wide, a right edge moving from 1100 to 1200 fires once.
					// Later draws still at 1200 do not fire again, because oldRight no longer
					// differs.
					if (rect.right == child.getMeasuredWidth()) {
						// 현재 하단에 위치.
						if (handler != null) {
							handler.sendEmptyMessage(11111);
						}
						
					}
				}
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
