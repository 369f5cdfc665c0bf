package com.ralvavan.framework.utils.graphics;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

/**
 * Matrix utilities
 */
public class MatrixUtils {

	/**
	 * Check if the affine part of the matrix m is close to the identity matrix
	 * @param m The matrix under test
	 * @param closeRange The tolerance allowed for each value
	 * @return true if close to the identity
	 */
	public static boolean isCloseToIdentity(Matrix m, float closeRange) {

		// A negative tolerance always returns false.
		if (closeRange >= 0) {
			float[] values = new float[9];
			// Only the first six entries, the scale, skew and translate rows, are compared; the
			// perspective row is ignored.
			float[] identityValues = new float[]{1, 0, 0, 0, 1, 0};
			m.getValues(values);
			for (int i = 0; i < 6; i++) {
				if (values[i] > identityValues[i] + closeRange ||
						values[i] < identityValues[i] - closeRange)
					return false; // One value in the matrix is not close to the identity
			}
			return true;
		}

		return false;
	}

	/**
	 * Matrix evaluator class for animation
	 */
	public static class MatrixEvaluator implements TypeEvaluator<Matrix> {

		@Override
		public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {	
			// Start and end are captured only on the first call; later calls with other matrices
			// reuse those values.
			if ( ! initialized)
				init(startValue, endValue);
			for (int i = 0; i < 9; ++i) {
				currentValues[i] = startValues[i] * (1 - fraction) + endValues[i] * fraction;
			}
			// The same Matrix instance is returned on every call, so callers must copy it if they
			// need to keep it.
			result.setValues(currentValues);
			return result;
		}

		boolean initialized = false;
		Matrix result = new Matrix ();
		float[] startValues = new float[9];
		float[] endValues = new float[9];
		float[] currentValues = new float[9];	
		
		private void init(Matrix startValue, Matrix endValue) {
			startValue.getValues(startValues);
			endValue.getValues(endValues);
		}
	}
}
