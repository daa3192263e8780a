/*
 * Builds the app's folder path on external storage, ending with a separator so that a file name
 * can be appended directly.
 */
package com.rensario.haiou.util;

import android.os.Environment;

import java.io.File;

public class CommonUtil {
	/**
	 * 得到应用在外部存储上的文件夹路径
	 * 
	 * @return
	 */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "haiou" + File.separator;
	}
}
