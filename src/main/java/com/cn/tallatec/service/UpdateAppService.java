/*
 * Downloads an update package in a background thread to update.apk in the app's external files
 * directory. progressListener shows progress in one custom notification, starts the installer when
 * the download finishes, and stops the service after success or failure. The title and URL come
 * from the "titleId" and "downUrl" extras of the start intent.
 */
package com.cn.tallatec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本: 从 downUrl 下载安装包, 通知栏显示进度, 下载完成后打开安装界面
 */
public class UpdateAppService extends Service {
	/**
	 * Every notify call reuses this id, so each progress update replaces the same notification
	 * instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 1001;
	private static final String CHANNEL = "update";
	private NotificationManager manager;
	private RemoteViews contentView;
	private String titleId;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		titleId = intent.getStringExtra("titleId");
		final String downUrl = intent.getStringExtra("downUrl");
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, titleId, NotificationManager.IMPORTANCE_LOW));
		contentView = new RemoteViews(getPackageName(), R.layout.appupdate_notify_progress_layout);
		contentView.setTextViewText(R.id.notificationTitle, titleId);
		// success rebuilds this same path for the install intent, so both places must name the
		// same file.
		final File apk = new File(getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(downUrl, apk, progressListener);
			}
		}).start();
		// The service is not restarted after being killed; an interrupted download needs a new
		// start.
		return START_NOT_STICKY;
	}

	/** 下载到 file, 进度交给 listener */
	private static void download(String url, File file, UpdateProgressListener listener) {
		// All listener calls run on the download thread, not the main thread.
		listener.start();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// -1 when the server sends no length. In that case the total > 0 check skips every
			// progress update, and only 0% and the final state are shown.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0, percent = 0;
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				done += n;
				// Notifies only when the whole percent rises. With total 2,000,000, the first
				// 8192-byte chunk gives 0 and no update, so there are at most 100 updates. The
				// 100L keeps done*100 in long, because a 30 MB download times 100 would overflow
				// int.
				if (total > 0 && done * 100L / total > percent) {
					percent = (int) (done * 100L / total);
					listener.update(percent);
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			listener.success();
		} catch (Exception e) {
			LogUtil.d("UpdateAppService", e.toString());
			listener.error();
		}
	}

	/** 通知栏显示下载进度, 完成后安装 */
	private final UpdateProgressListener progressListener = new UpdateProgressListener() {
		@Override
		public void start() {
			update(0);
		}

		@Override
		public void update(int percent) {
			// The bar uses 100 as its maximum, so the percent is its direct position.
			contentView.setTextViewText(R.id.notificationPercent, percent + "%");
			contentView.setProgressBar(R.id.notificationProgress, 100, percent, false);
			notifyProgress();
		}

		@Override
		public void success() {
			contentView.setTextViewText(R.id.notificationPercent, "下载完成");
			notifyProgress();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(getExternalFilesDir(null), "update.apk")),
					"application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
			stopSelf();
		}

		@Override
		public void error() {
			contentView.setTextViewText(R.id.notificationPercent, "下载失败");
			notifyProgress();
			stopSelf();
		}
	};

	/**
	 * Builds a new notification from the current contentView each time, on the "update" channel
	 * made in onStartCommand.
	 */
	private void notifyProgress() {
		manager.notify(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL).setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(titleId).setCustomContentView(contentView).build());
	}
}
