/*
 * A helper built from a Context that bundles common UI chores: blank-text checks, toasts, one
 * reusable progress dialog, pull-to-refresh completion, turning a picked image into a thumbnail
 * plus a Base64 string, and switching between loading, data, no-data and no-network views. The
 * loading and failure methods take `ob` as either a View or an Activity and look up fixed ids
 * (linear_loading, linear_showFail, iv_reloadData, tv_showhintinfo, bt_reset), so the target
 * layout must contain them. The showResetButton flag is shared state: once showResetButton(Object)
 * is called, showLoading hides the reset button and the no-data case shows it again.
 */
package com.cn.tallatec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;

import com.cn.tallatec.activity.R;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/*
 * 
 * 对一些框架控件常用方法进行统一控制,方便统一管理和修改
 */
public final class Base {

	/**
	 * Label inside the progress dialog; it is looked up once when the dialog is first built and
	 * reused on later calls.
	 */
	private TextView text_msg;

	/**
	 * Returns true when the text is null or blank after trimming, so "   " counts as empty; any
	 * exception, such as a null editText, is swallowed and yields false.
	 */
	public boolean checkIsNull(EditText editText) {
		boolean flag = false;
		try {
			if (editText.getText() == null
					|| "".equals(editText.getText().toString().trim())
					|| editText.getText().toString().length() < 1) {
				flag = true;
			}
		} catch (Exception e) {
		}
		return flag;
	}

	public void toastShow(Object msg) {
		// A null message becomes an empty toast instead of failing on toString().
		msg = msg == null ? "" : msg;
		Toast.makeText(context, msg.toString(), Toast.LENGTH_SHORT).show();
	}

	public void onPullRefreshComplete(PullToRefreshBase<? extends View> mPullView) {
		// 下拉刷新完成,设置更新时间
		mPullView.onRefreshComplete();
		// Stamps the current time, formatted by DateUtil, after the refresh state has been reset.
		mPullView.getLoadingLayoutProxy().setLastUpdatedLabel("更新时间:" + DateUtil.formatDateTime(System.currentTimeMillis()));
	}

	/**
	 * Built lazily by showProgressDialog_style1 and kept for the life of this Base.
	 */
	private Dialog myDialog;
	private Context context;

	public Base(Context context) {
		this.context = context;
		try {
			// The field initializers run before this body, so if either resource lookup throws,
			// the built-in default hint strings stay in effect.
			nodata = context.getResources().getString(R.string.hint_nodata);
			nonet = context.getResources().getString(R.string.hint_nonet);
		} catch (Exception e) {

		}
	}

	public void showProgressDialog_style1(String msg) {
		// Only the first call builds the dialog; later calls just change the message and reshow it
		// if it is hidden.
		if (myDialog == null) {
			myDialog = new Dialog(context, R.style.MyDialog1);
			myDialog.setContentView(R.layout.activity_customprogress);
			text_msg = (TextView) myDialog.findViewById(R.id.id_tv_loadingmsg);
			LinearLayout linear_showDialog = (LinearLayout) myDialog.findViewById(R.id.linear_showDialog);
			// Alpha 180 of 255 leaves the dialog background partly transparent.
			linear_showDialog.getBackground().setAlpha(180);
			text_msg.setText(msg);

			// Back can cancel the dialog, but touching outside it cannot.
			myDialog.setCancelable(true);
			myDialog.setCanceledOnTouchOutside(false);
		}
		// When the dialog already exists the block above is skipped, so this is what updates the
		// message on reuse.
		text_msg.setText(msg);
		if (!myDialog.isShowing()) {
			myDialog.show();
		}
	}

	public void closeProgress() {

		// Does nothing if the dialog was never built or is already hidden.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	/**
	 * 选好的图片: 在 pictures 的最后一个控件(加图片按钮)前面显示缩略图, 返回图片的 Base64;
	 * 读不出来时提示并返回 null
	 */
	public String addPicture(Uri uri, LinearLayout pictures) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the whole stream into memory in 4 KB chunks; read() returns -1 at end of
			// stream.
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			ImageView image = new ImageView(context);
			// 60 dp in pixels: at density 2.0 this gives a 120 x 120 px square.
			int size = (int) (60 * context.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			// Index childCount - 1 places the thumbnail just before the last child, so with only
			// the add button present it lands at index 0.
			pictures.addView(image, pictures.getChildCount() - 1);
			// NO_WRAP yields a single-line Base64 string with no line breaks.
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure to open, read or decode the image shows an error toast and returns null.
			toastShow(context.getResources().getString(R.string.uploadpic_error1));
			return null;
		}
	}

	public String getEtValue(EditText editText) {
		// A null view gives "", otherwise the trimmed text.
		return editText == null ? "" : editText.getText().toString().trim();
	}
	
	public String getEtValue(TextView editText) {
		return editText == null ? "" : editText.getText().toString().trim();
	}

	/**
	 * Set only by showResetButton(Object); nothing in this class clears it.
	 */
	private boolean showResetButton = false;

	/**
	 * 显示加载状态: 列表隐藏,加载条可见,重试按钮、提示图片和文字隐藏
	 * @param mPullListView
	 * @param ob
	 */
	public void showLoading(View mPullListView, Object ob) {
		try {
			mPullListView.setVisibility(View.GONE);
			if (ob instanceof View) {
				if (showResetButton) {
					((View) ob).findViewById(R.id.bt_reset).setVisibility(View.GONE);
				}
				((View) ob).findViewById(R.id.linear_loading).setVisibility(View.VISIBLE);
				((View) ob).findViewById(R.id.iv_reloadData).setVisibility(View.GONE);
				((View) ob).findViewById(R.id.tv_showhintinfo).setVisibility(View.GONE);
			}
			// A Context is treated as an Activity here; any exception from the lookups is
			// swallowed, which can leave the widgets only partly switched.
			if (ob instanceof Context) {
				if (showResetButton) {
					((Activity) ob).findViewById(R.id.bt_reset).setVisibility(View.GONE);
				}
				((Activity) ob).findViewById(R.id.linear_loading).setVisibility(View.VISIBLE);
				((Activity) ob).findViewById(R.id.iv_reloadData).setVisibility(View.GONE);
				((Activity) ob).findViewById(R.id.tv_showhintinfo).setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	// 无数据和无网络时的提示文字及无数据图标
	private String nodata = "没有搜索到数据,点击重试！";
	private String nonet = "网络连接失败,请设置网络!";
	/**
	 * Used only in the no-data case; the no-network case always uses png_noconnet.
	 */
	private int nodata_icon = R.drawable.img_default_nodata_net;

	public void setNoDataInfo(String hintInfo) {
		// Takes effect on the next cotrolFailWidgetMiss call.
		this.nodata = hintInfo;
	}
	public void setNoDataIcon(int icon){
		this.nodata_icon = icon;
	}
	
	public void showResetButton(Object ob){
		// Makes the button visible immediately and sets the flag that later loading and no-data
		// calls check.
		this.showResetButton = true;
		if (ob instanceof View) {
			((View) ob).findViewById(R.id.bt_reset).setVisibility(View.VISIBLE);
		}
		if (ob instanceof Context) {
			((Activity) ob).findViewById(R.id.bt_reset).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 控制--连接失败--消失,显示ListView,无数据提示信息显示
	 * 
	 * @param mPullListView
	 * @param ifConnetNet
	 * @param ifpostData
	 * @param ob

	 */
	public void cotrolFailWidgetMiss(View mPullListView, boolean ifConnetNet, boolean ifpostData, Object ob) {
		try {
			LinearLayout linear_loading = null;
			LinearLayout linear_showFail = null;
			ImageView image = null;
			TextView textview = null;
			Button bt_reset = null;

			if (ob instanceof Context) {
				linear_loading = (LinearLayout) ((Activity) ob).findViewById(R.id.linear_loading);
				linear_showFail = (LinearLayout) ((Activity) ob).findViewById(R.id.linear_showFail);
				image = (ImageView) ((Activity) ob).findViewById(R.id.iv_reloadData);
				textview = (TextView) ((Activity) ob).findViewById(R.id.tv_showhintinfo);
				bt_reset = (Button) ((Activity) ob).findViewById(R.id.bt_reset);
			}
			// If `ob` is neither a View nor a Context, these stay null and the first setVisibility
			// below throws, which is caught and logged.
			if (ob instanceof View) {
				linear_loading = (LinearLayout) ((View) ob).findViewById(R.id.linear_loading);
				linear_showFail = (LinearLayout) ((View) ob).findViewById(R.id.linear_showFail);
				image = (ImageView) ((View) ob).findViewById(R.id.iv_reloadData);
				textview = (TextView) ((View) ob).findViewById(R.id.tv_showhintinfo);
				bt_reset = (Button) ((View) ob).findViewById(R.id.bt_reset);
			}

			// In every case the loading bar is hidden and the hint image and text are shown; the
			// branches below only choose the list and the failure panel.
			linear_loading.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			textview.setVisibility(View.VISIBLE);

			if (ifConnetNet) {
				// Connected with data: show the list. Connected without data: show the no-data
				// icon, text and, if enabled, the reset button.
				if (ifpostData) {
					mPullListView.setVisibility(View.VISIBLE);
					linear_showFail.setVisibility(View.GONE);
				} else {
					mPullListView.setVisibility(View.GONE);
					image.setImageResource(nodata_icon);
					textview.setText(nodata);
					linear_showFail.setVisibility(View.VISIBLE);
					if (showResetButton) {
						bt_reset.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// No network: the reset button's visibility is left as it was.
				mPullListView.setVisibility(View.GONE);
				textview.setText(nonet);
				image.setImageResource(R.drawable.png_noconnet);
				linear_showFail.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			LogUtil.d("ex-->", e.toString());
		}
	}

}
