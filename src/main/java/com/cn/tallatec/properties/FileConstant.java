/*
 * Builds fixed file paths under the external storage root for the app's "tcgj" folder, such as
 * <root>/tcgj/temp_pic. ROOT_PATH is read once, when the class is initialized, and every path here
 * is built from it.
 */
package com.cn.tallatec.properties;

import android.os.Environment;

import java.io.File;

public class FileConstant {

	public static final String TCGJ_SAVE_FOLDER_NAME = "tcgj";
	public static final String LOG_FILE_NAME = "tcgj_log.log";

	// 根目录
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

	// 程序二级目录 <根目录>/tcgj/temp_pic
	public static final String TCGJ_FOLDER_HEADPHOTO = ROOT_PATH
			+ File.separator + TCGJ_SAVE_FOLDER_NAME + File.separator
			+ "temp_pic";

	// 日志文件 <根目录>/tcgj/tcgj_log.log
	public static final String OJUJU_FOLDER_LOG = ROOT_PATH + File.separator
			+ TCGJ_SAVE_FOLDER_NAME  + File.separator + LOG_FILE_NAME;
}
