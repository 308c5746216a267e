package com.alrerio.common.util;

import android.os.Environment;

import java.io.File;

/**
 * 全局变量类
 * 
 */
public class GlobalVariable {

	/**
	 * Starts as an empty string, not null, so that style checks never throw; while it is empty,
	 * BaseActivity.onResume loads the stored style.
	 */
	public static String STYLE = "";

	//SDCARD路径
	public static String SDCARD_PATH;
	//Android软件SAVE_PATH
	public static String SAVE_PATH;
	public static String SAVE_PATH_PHOTO;
	public static String SAVE_PATH_INDEX;
	public static String SAVE_PATH_CHANNEL;
	

	// 检查更新
	public static boolean CHECK_UPDATE = true;

	// 解析状态码
	// 解析过程异常
	public static final int CODE_EXCEPTION = 500;
	public static final int CODE_NONETWORK = 404;
	public static final int CODE_NODATA = 999;
	public static final int CODE_FAILED = 403;
	public static final int CODE_SUCCESS = 200;

	static {
		// 存放在SDCARD上软件目录
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The paths stay null when external storage is not mounted, so callers must check them
			// before building file paths.
			File sdcard = Environment.getExternalStorageDirectory();
			SDCARD_PATH = sdcard.getPath();
			SAVE_PATH = SDCARD_PATH + "/com.alrerio.mcompany4";
			// Each subfolder path ends with a slash, so a file name can be appended directly.
			SAVE_PATH_PHOTO = SAVE_PATH + "/photo/";
			SAVE_PATH_INDEX = SAVE_PATH + "/index/";
			SAVE_PATH_CHANNEL = SAVE_PATH + "/channel/";
		}
	}
}
