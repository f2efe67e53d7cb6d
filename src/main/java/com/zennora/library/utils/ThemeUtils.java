/*
 * Resolves the accent colour from the current theme, with a library-defined default.
 */
package com.zennora.library.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;

import com.zennora.library.R;

public final class ThemeUtils {
	static final int primaryColor = Color.parseColor("#009688");

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static int getAccentColor(Context context) {
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] {
				isLollipop() ? android.R.attr.colorAccent : R.attr.colorAccent,
				R.attr.mp_colorAccent });
		// mp_colorAccent wins when set; otherwise the theme accent is used (the platform attribute
		// on Lollipop and later, the library one before), and primaryColor when neither resolves.
		int accentColor = a.getColor(1, a.getColor(0, primaryColor));
		a.recycle();
		return accentColor;
	}

	static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
}
