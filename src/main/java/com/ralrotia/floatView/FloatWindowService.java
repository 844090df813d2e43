/*
 * Shows the float ball on each start command and removes it on destroy, using a new manager each
 * time; because the ball view is static, the remove finds the view the start added.
 */
package com.ralrotia.floatView;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 悬浮窗服务：启动时显示悬浮球（float_view_type 1 普通版、2 简版），销毁时移除
 */
public class FloatWindowService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new FloatViewManager(this).showFloatView(this);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		new FloatViewManager(this).removeFloatView(this);
		super.onDestroy();
	}
}
