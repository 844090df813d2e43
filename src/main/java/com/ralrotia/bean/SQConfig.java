/*
 * Loads the packaged sqconfig.properties asset when constructed and reports the outcome to the
 * listener. On any read failure it reports code 203 and stops. Otherwise it sets the server base
 * address, copies every property into the shared preference store and then reports success.
 */
package com.ralrotia.bean;

import android.content.Context;
import android.os.Bundle;

import com.ralrotia.core.SQResultListener;
import com.ralrotia.core.UrlConstants;
import com.ralrotia.utils.LogUtil;
import com.ralrotia.utils.Util;

import java.io.InputStream;
import java.util.Properties;

/**
 * SDK 配置：初始化时读取随库发布的 assets/sqconfig.properties，结果告知初始化监听器
 */
public class SQConfig {

	public SQConfig(Context context, SQResultListener listener) {
		Properties config = new Properties();
		try {
			InputStream in = context.getAssets().open("sqconfig.properties");
			config.load(in);
			in.close();
		} catch (Exception e) {
			LogUtil.info("读取配置失败：" + e);
			listener.onFailture(203, "读取配置失败");
			return;
		}
		UrlConstants.setServer(config.getProperty("server"));
		// 其余配置存入 Util 的 SharedPreferences，由 Util 的 getter 读取
		for (String key : config.stringPropertyNames()) {
			Util.set(context, key, config.getProperty(key));
		}
		listener.onSuccess(new Bundle());
	}
}
