/*
 * Adds a float-ball ImageView to the window manager as an overlay and removes it again. The view
 * is kept in a static field, so every instance shares it. Show does nothing while a ball is
 * present, and remove clears the field so a later show can add a new ball.
 */
package com.ralrotia.floatView;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrotia.utils.Util;

/**
 * 悬浮球：以悬浮窗加到 WindowManager，全局只有一个
 */
public class FloatViewManager {

	private static ImageView floatView;
	private WindowManager windowManager;

	public FloatViewManager(Context context) {
		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
	}

	public void showFloatView(Context context) {
		if (floatView != null) {
			return;
		}
		floatView = new ImageView(context.getApplicationContext());
		floatView.setImageResource(Util.getIdByName("sy37_float_ball", "drawable", context));
		// The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from Android
		// O onward, and the phone type on earlier versions.
		int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		windowManager.addView(floatView, params);
	}

	public void removeFloatView(Context context) {
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
	}
}
