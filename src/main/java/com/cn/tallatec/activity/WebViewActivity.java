/*
 * Shows the page named by the loadurl extra: a background thread downloads the HTML, then the main
 * thread hides the progress view, copies the page title into the title bar and hands the HTML to
 * the WebView. A failed download only shows a failure toast.
 */
package com.cn.tallatec.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页: 取 loadurl 的页面显示在 WebView 里, 标题是页面的 title
 */
public class WebViewActivity extends BaseActivity {
	private WebView webView;
	private View progressBar1;

	@Override
	public int layoutId() {
		return R.layout.h5_base_layout;
	}

	@Override
	public void initView() {
		ib_right.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		progressBar1 = findViewById(R.id.progressBar1);
		final String url = getIntent().getStringExtra("loadurl");
		// Views may only be touched on the main thread, so the result is posted back through a
		// main-looper handler.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String page = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						show(url, page);
					}
				});
			}
		}).start();
	}

	/** 页面的 HTML, 取不到时为 null */
	private static String load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			conn.disconnect();
			// The body is decoded as UTF-8 whatever charset the server sends.
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.d("WebViewActivity", e.toString());
			return null;
		}
	}

	private void show(String url, String page) {
		progressBar1.setVisibility(View.GONE);
		if (page == null) {
			base.toastShow(getResources().getString(R.string.hint_fail));
			return;
		}
		// The non-greedy group takes the text of the first title tag; with no match the current
		// title stays.
		Matcher pageTitle = Pattern.compile("<title>(.*?)</title>").matcher(page);
		if (pageTitle.find()) {
			title.setText(pageTitle.group(1));
		}
		// Passing the url as base lets relative links and resources in the page resolve against
		// it.
		webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
	}
}
