/*
 * Scales an SDK dialog to the device. The root layout is made a square at 90% of the screen's
 * shorter side, and a factor relating that square to the layout's declared size is returned.
 * AdaptiveLayoutSize must run first, and its factor is then passed to AdaptiveUISize. That method
 * walks the view tree and multiplies text sizes and fixed image sizes by the factor.
 */
package com.norvotra.lib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class UIAutoSize {

	/**
	 * Declared size of the last root layout passed in, overwritten on each AdaptiveLayoutSize
	 * call.
	 */
	static float widthDefaultPx = 0;
	static float heightDefaultPx = 0;

	/** Layout 自適應大小 */
	public static float AdaptiveLayoutSize(Context context, ViewGroup layoutRoot) {
		LayoutParams params = layoutRoot.getLayoutParams();
		widthDefaultPx = params.width;
		heightDefaultPx = params.height;
		
		DisplayMetrics metrics = Utility.Screen.getDisplayMetrics(context);
		float width = metrics.widthPixels;
		float height = metrics.heightPixels;
		// Uses the shorter screen side, so the result is the same in portrait and landscape.
		width = width > height ? height : width;

		// For example, a 1080x1920 screen gives width 1080, then 1080 - 108 = 972, and the layout
		// becomes 972x972.
		width -= width / 10;
		height = width;
		params.width = (int) width;
		params.height = (int) height;
		
		float imageRateW = width / widthDefaultPx;
		float imageRateH = height / heightDefaultPx;
		// With a declared size of 600x800, the rates are 1.62 and 1.215. The smaller one, 1.215,
		// is returned, so content scaled by it fits both axes.
		return imageRateW > imageRateH ? imageRateH : imageRateW;
	}
	
	/** SDK - 依照圖片比例縮放Layout */
	public static void AdaptiveUISize(final Context context, ViewGroup parent, final float imageRate) {
		// Recurses into nested groups. Buttons, edit fields and text views get px text size times
		// the rate, images are scaled later, and other views are left as they are.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);

			if (child instanceof ViewGroup) {
				AdaptiveUISize(context, ((ViewGroup) child), imageRate);
			} else if (child instanceof Button) {				
				((Button) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((Button) child).getTextSize() * imageRate);
			} else if (child instanceof EditText) {
				((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((EditText) child).getTextSize() * imageRate);
			} else if (child instanceof TextView) {
				((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) child).getTextSize() * imageRate);
			} else if (child instanceof ImageView) {
				final ImageView image = (ImageView) child;
				// Measured sizes exist only after layout, so scaling waits for the first pre-draw.
				// The listener removes itself, so each image is scaled once.
				image.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						image.getViewTreeObserver().removeOnPreDrawListener(this);

						LayoutParams layout = image.getLayoutParams();
						// Only positive, fixed dimensions are scaled; negative values such as
						// MATCH_PARENT or WRAP_CONTENT stay unchanged.
						if (layout.width > 0)
							layout.width = (int) (imageRate * image.getMeasuredWidth());
						if (layout.height > 0)
							layout.height = (int) (imageRate * image.getMeasuredHeight());
						image.setLayoutParams(layout);

						return true;
					}
				});
			}
		}
	}
}
