package net.prirovio.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view holding two faces about the Y axis through (centerX, centerY). The first half
 * turns the shown face away to 90 degrees; half-way the faces swap, and the second half turns the
 * other face in from -90 degrees to 0, so it ends facing the viewer unmirrored.
 */
public class Flip3dAnimation extends Animation {
	private static final long DURATION = 600;
	/**
	 * How far, in pixels, the view is pushed away from the viewer half-way through the turn, so the
	 * near edge does not grow past the screen.
	 */
	private static final float DEPTH_Z = 310.0f;

	private final View _front;
	private final View _back;
	private final float _centerX;
	private final float _centerY;
	/**
	 * true turns from the front to the back, false from the back to the front.
	 */
	private final boolean _forward;
	private Camera _camera;
	private boolean _swapped;

	public Flip3dAnimation(View front, View back, int centerX, int centerY, boolean forward) {
		_front = front;
		_back = back;
		_centerX = centerX;
		_centerY = centerY;
		_forward = forward;

		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		_camera = new Camera();
		_swapped = false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees;
		if (interpolatedTime < 0.5f) {
			degrees = 180.0f * interpolatedTime;
		} else {
			if (!_swapped) {
				_swapped = true;
				swapViews();
			}
			degrees = -90.0f + 180.0f * (interpolatedTime - 0.5f);
		}
		// Backwards turns the other way round.
		if (!_forward) {
			degrees = -degrees;
		}

		// Deepest at the half-way point, flat at both ends.
		float depth = DEPTH_Z * (1.0f - Math.abs(2.0f * interpolatedTime - 1.0f));

		final Matrix matrix = t.getMatrix();
		_camera.save();
		_camera.translate(0.0f, 0.0f, depth);
		_camera.rotateY(degrees);
		_camera.getMatrix(matrix);
		_camera.restore();

		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}

	private void swapViews() {
		if (_forward) {
			_back.setVisibility(View.VISIBLE);
			_front.setVisibility(View.GONE);
		} else {
			_front.setVisibility(View.VISIBLE);
			_back.setVisibility(View.GONE);
		}
	}
}
