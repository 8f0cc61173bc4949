/*
 * Process-wide crash logger. init records a context and the handler that was the default before
 * it. uncaughtException appends a timestamped stack trace to a log file and then passes the crash
 * on to that earlier handler.
 */
package com.cn.tallatec.application;

import android.content.Context;

import com.cn.tallatec.properties.FileConstant;
import com.cn.tallatec.utils.DateUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常: 记到日志文件 FileConstant.OJUJU_FOLDER_LOG, 再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Single instance, so a repeated init updates the same object instead of creating a second
	 * logger.
	 */
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * Must run before any crash reaches saveCrashInfo, because that method reads mContext to get
	 * the package name.
	 */
	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// 再次 init 时不把自己当成原来的处理器
		if (handler != this) {
			mDefaultHandler = handler;
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		// With no earlier default handler the crash stops after logging.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		File log = new File(FileConstant.OJUJU_FOLDER_LOG);
		log.getParentFile().mkdirs();
		// Opened in append mode, so each crash adds to the file instead of replacing it.
		try (PrintWriter writer = new PrintWriter(new FileWriter(log, true))) {
			writer.println(DateUtil.formatDateTime(System.currentTimeMillis()) + " " + mContext.getPackageName()
					+ " thread " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			// 写不了日志也要把异常交出去
		}
	}
}
