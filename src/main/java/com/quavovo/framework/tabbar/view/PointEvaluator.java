/*
 * Type evaluator that interpolates both edges of an IndicatorPoint linearly between start and end,
 * returning a new point on each call.
 */
package com.quavovo.framework.tabbar.view;

import android.animation.TypeEvaluator;

/** 指示器动画View适配器 */
class PointEvaluator implements TypeEvaluator<IndicatorPoint> {

	@Override
	public IndicatorPoint evaluate(float fraction, IndicatorPoint startValue,
			IndicatorPoint endValue) {
		// For example, a left edge moving from 10 to 50 at fraction 0.25 gives 10 + 40 × 0.25 =
		// 20.
		float left = startValue.left + (endValue.left - startValue.left)
				* fraction;
		float right = startValue.right + (endValue.right - startValue.right)
				* fraction;
		IndicatorPoint point = new IndicatorPoint();
		point.left = left;
		point.right = right;
		return point;
	}

}
