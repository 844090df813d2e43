/*
 * Records an account in a properties file under the app's files directory. It loads the existing
 * file if there is one, maps the name to the given password value and rewrites the whole file.
 * Saving a name again replaces its earlier entry, and any IO error is only logged.
 */
package com.ralrotia.utils;

import android.content.Context;

import com.ralrotia.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 登录过的帐号记录在 files/sq_accounts 中，每个帐号一条（帐号=编码后的密码）
 */
public class AccountTools {

	public static void setAccountToFile(Context context, UserInfo userInfo) {
		File file = new File(context.getFilesDir(), "sq_accounts");
		Properties accounts = new Properties();
		try {
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				accounts.load(in);
				in.close();
			}
			accounts.setProperty(userInfo.getUname(), userInfo.getUpwd());
			FileOutputStream out = new FileOutputStream(file);
			accounts.store(out, null);
			out.close();
		} catch (IOException e) {
			LogUtil.info("保存帐号失败：" + e);
		}
	}
}
