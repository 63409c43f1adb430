/*
 * Shows the loading drawable turning in place. While the user pulls, the image matrix is rotated
 * by an angle derived from the pull scale. During a refresh, a repeating view animation spins the
 * image. On reset, both the animation and the matrix rotation are cleared. The matrix pivot comes
 * from onLoadingDrawableSet, so until a non-null drawable arrives the pivot stays at the origin
 * (0, 0), the top-left corner.
 */
package com.welleno.view.pulltorefresh.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.wawuworkers.R;

public class RotateLoadingLayout extends LoadingLayout {

	private final Animation rotateAnimation;
	private final Matrix imageMatrix;

	private final boolean scaleRotation;

	private float pivotX, pivotY;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
			TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		scaleRotation = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling, true);

		// The MATRIX scale type is needed for setImageMatrix to take effect; the same Matrix
		// instance is reused for every pull update.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageMatrix = new Matrix();
		imageView.setImageMatrix(imageMatrix);

		// Turns two full rotations around the view's own center; with a 1200 ms duration and
		// infinite RESTART repeats, it spins continuously at 600 ms per turn.
		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		
		rotateAnimation.setInterpolator(ANIMATION_INTERPOLATOR);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void onLoadingDrawableSet(Drawable drawable) {
		if (null != drawable) {
			pivotX = Math.round(drawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(drawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		float angle;
		if (scaleRotation) {
			// The angle grows linearly with the pull, with no clamp; a scale of 0.5 gives 45
			// degrees.
			angle = scaleOfLayout * 90f;
		} else {
			// The image stays still until half the pull, then turns up to 180 degrees; a scale of
			// 0.75 gives 270 - 180 = 90, and any scale at or above 1.0 clamps at 180.
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		imageMatrix.setRotate(angle, pivotX, pivotY);
		imageView.setImageMatrix(imageMatrix);
	}

	@Override
	protected void refreshingImpl() {
		imageView.startAnimation(rotateAnimation);
	}

	@Override
	protected void pullToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void releaseToRefreshImpl() {
		// NO-OP
	}

	@Override
	protected void resetImpl() {
		imageView.clearAnimation();
		resetImageRotation();
	}

	private void resetImageRotation() {
		if (null != imageMatrix) {
			imageMatrix.reset();
			imageView.setImageMatrix(imageMatrix);
		}
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}
}
