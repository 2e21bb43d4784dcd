package net.prirovio.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns one view a full 360 degrees about the vertical axis through its own centre, starting
 * after the given offset. The view is the one the animation is started on; its centre is taken
 * from the size handed to initialize.
 */
public class SingleFlip3dAnimation extends Animation {
	private static final long DURATION = 800;

	private Camera _camera;
	private float _centerX;
	private float _centerY;

	public SingleFlip3dAnimation(View view, int startOffsetMs) {
		setStartOffset(startOffsetMs);
		setDuration(DURATION);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		_camera = new Camera();
		_centerX = width / 2.0f;
		_centerY = height / 2.0f;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final Matrix matrix = t.getMatrix();
		_camera.save();
		_camera.rotateY(360.0f * interpolatedTime);
		_camera.getMatrix(matrix);
		_camera.restore();

		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}
}
