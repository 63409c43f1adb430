/*
 * Lets a link TextView report a touch as handled only when it lands on a ClickableSpan. The view
 * clears linkHit and passes the event to TextView, which hands it to the movement method.
 * FixTouchMovementMethod sets linkHit when the touched character offset holds a clickable span,
 * and the view returns that flag. This needs FixTouchMovementMethod as the view's movement method;
 * without it linkHit stays false and no touch is consumed.
 */
package com.welleno.view.custom;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * TextView with links that takes a touch only when it hits a link, so taps elsewhere reach the
 * row beneath.
 */
public class TextViewFixTouchConsume extends TextView {

	private boolean linkHit;

	public TextViewFixTouchConsume(Context context) {
		super(context);
	}

	public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Cleared before each event so an earlier link hit does not carry over.
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	public static class FixTouchMovementMethod extends LinkMovementMethod {

		/**
		 * One lazily created instance is shared by every view.
		 */
		private static FixTouchMovementMethod instance;

		public static FixTouchMovementMethod getInstance() {
			if (instance == null) {
				instance = new FixTouchMovementMethod();
			}
			return instance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
					&& widget instanceof TextViewFixTouchConsume) {
				Layout layout = widget.getLayout();
				// Converts the touch to layout coordinates by removing the padding and adding the
				// scroll offset.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				// Maps the vertical position to a line, then the horizontal position to a
				// character offset on that line.
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
				if (buffer.getSpans(offset, offset, ClickableSpan.class).length > 0) {
					((TextViewFixTouchConsume) widget).linkHit = true;
				}
			}
			// The base method still runs, so link clicks and highlighting keep working.
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
