/*
 * Static helpers convert between dp, sp and pixels using the density or font scale from the
 * context's resources, read the system status-bar and navigation-bar heights, compute a fit-inside
 * scale ratio and show a reusable toast. The methods share no state, and each conversion reads the
 * current display metrics at call time. The showToastTip overloads return the Toast they used, so
 * a caller can pass it back in next time and have its text replaced instead of creating another
 * toast.
 */
package com.evnotec.speechrecognizer;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.widget.Toast;

public class DisplayUtils {
	/**
	 * 把dp转换为像素
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero: at density 1.5, dip 3 gives 4.5 + 0.5 = 5 and dip -3 gives
		// -4.5 - 0.5 = -5, where a bare cast would truncate toward zero.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 屏幕像素px 转换为 dp
	 */
	public static int convertPxOrDip(Context context, int pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same symmetric rounding in the other direction: at density 1.5, 5 px gives 3.33 + 0.5,
		// cast to 3.
		return (int) (pxValue / scale + (pxValue >= 0 ? 0.5f : -0.5f));
	}

	public static int getNavigationBarHeight(Context context) {
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = context
				.getResources()
				.getIdentifier("navigation_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such resource, so the height stays 0
		// instead of failing.
		if (resourceId > 0) {
			try {
				result = resources.getDimensionPixelSize(resourceId);
			} catch (Resources.NotFoundException e) {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * 取显示比例
	 */
	public static float getScaleRatio(float viewWidth, float viewHeight,
			float imageWidth, float imageHeight) {
		float widthScale = imageWidth != 0 ? viewWidth / imageWidth : 1.0f;
		// A zero image side would divide by zero, so that axis counts as scale 1; taking the
		// smaller ratio keeps the image inside the view, e.g. view 200x100 over image 400x100
		// gives min(0.5, 1.0) = 0.5.
		float heightScale = imageHeight != 0 ? viewHeight / imageHeight : 1.0f;
		return Math.min(widthScale, heightScale);
	}

	public static int getStatusBarHeight(Context context) {
		int result = 0;
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		if (resourceId > 0) {
			try {
				result = resources.getDimensionPixelSize(resourceId);
			} catch (Resources.NotFoundException e) {
				result = 0;
			}
		}
		return result;
	}

	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// The added 0.5 rounds non-negative values to nearest: 31 px at scale 2.0 gives 15.5 +
		// 0.5, cast to 16.
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int px2sp(float pxValue, float fontScale) {
		return (int) (pxValue / fontScale + 0.5f);
	}

	public static int px2spCeil(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// No 0.5 is added, so the cast drops the fraction: 31 px at scale 2.0 gives 15.
		return (int) (pxValue / fontScale);
	}

	public static Toast showToastTip(Context context, Toast toast, int strId) {
		String msg = context.getString(strId);
		return showToastTip(context, toast, msg);
	}

	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * 强制显示一条toast
	 */
	public static Toast showToastTip(Context context, Toast toast, String msg) {
		// A null toast means none has been shown yet, so a long toast is created; otherwise the
		// existing one gets the new text.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		} else {
			final int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			// Below Honeycomb the old toast is cancelled before its text is changed and it is
			// shown again.
			if (sdkVersion < Build.VERSION_CODES.HONEYCOMB) {
				toast.cancel();
			}
			toast.setText(msg);
		}
		toast.show();
		return toast;
	}

	/**
	 * 把SP转换为像素
	 */
	public static int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}
}
