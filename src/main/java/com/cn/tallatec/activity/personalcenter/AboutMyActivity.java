/*
 * Shows the detail of one news item. initView binds the views, takes the news id from the
 * launching Intent and calls newsDetail. newsDetail checks the id and the network, posts code 1 so
 * a progress dialog appears, then asks STCJApi for the detail. The server callback stores the
 * returned "newsDetail" map in dataInfo and reports back to MyHander only by message code. The
 * handler then closes the dialog and either shows a toast or fills the title, time, summary,
 * detail text and picture from dataInfo. newsAddLike uses the same callback-to-handler pattern
 * with codes 30 and 46.
 */
package com.cn.tallatec.activity.personalcenter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selmero.mylibrary.utils.AndroidUtil;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutMyActivity extends BaseActivity {
    @Override
    public int layoutId() {
        return R.layout.activity_about_us;
    }

    /**
     * Key under which the launching Intent carries the news id; initView reads it back with
     * getStringExtra.
     */
    public static String NEWSID = "newsId";
    /**
     * Starts empty, so newsDetail shows a failure toast instead of sending a request when the
     * Intent carries no usable id.
     */
    private String newsId = "";

    private ImageView iv_pic;//图片
    private TextView tv_titleTop;//标题
    private TextView tv_time;//时间
    private TextView tv_summary;//简介
    private TextView tv_detail;//详情
    private LinearLayout linear_zhishu;//指数
    private FlowLayout fl_layout;//流式布局
    private Button bt_addLike;//添加赞

    /**
     * Written by the newsDetail callback just before it sends code 0, and read by the handler for
     * that code; the exception path swaps in an empty map.
     */
    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

    @Override
    public void initView() {
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.aboutUs_title));
        ib_right.setVisibility(View.INVISIBLE);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_titleTop = (TextView) findViewById(R.id.tv_titleTop);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_summary = (TextView) findViewById(R.id.tv_summary);
        tv_detail = (TextView) findViewById(R.id.tv_detail);

        // The id is taken only when the extra, passed through StringUtil.getKeyValue, is
        // non-empty; otherwise newsId stays "" and newsDetail rejects it.
        if (getIntent() != null && !StringUtil.getKeyValue(getIntent().getStringExtra(NEWSID)).isEmpty())
            newsId = StringUtil.getKeyValue(getIntent().getStringExtra(NEWSID));
        // The detail is requested as soon as the views are bound, so each time this screen is
        // created it makes one fetch.
        newsDetail(newsId);
    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * activity, so handleMessage runs there and may touch views.
     */
    private MyHander mhandler = new MyHander(AboutMyActivity.this);

    /**
     * Static nested class that holds the activity only through a WeakReference, so messages still
     * queued do not keep the activity strongly reachable.
     */
    private static class MyHander extends Handler {

        WeakReference<AboutMyActivity> mActivity;

        public MyHander(AboutMyActivity ac) {
            mActivity = new WeakReference<AboutMyActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            AboutMyActivity instance = mActivity.get();
            // Message codes: 1 shows the progress dialog, 0 renders dataInfo, -1 reports a failed
            // detail load, 30 reports a like that went through and 46 a like that failed.
            switch (msg.what) {
                case -1:
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        // Server text containing "server conne" is replaced by the generic
                        // hint_fail string; any other non-null text is shown as it is.
                        if (msg.obj.toString().contains("server conne"))
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        else
                            instance.base.toastShow(msg.obj.toString());
                    } else
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                case 0://获取详情
                    instance.base.closeProgress();
                    // dataInfo is null when a response with status "1000" had no "newsDetail"
                    // entry, because the cast of a null map.get result succeeds; that case only
                    // shows the failure toast.
                    if (instance.dataInfo != null) {
                        try {
                            instance.tv_titleTop.setText(StringUtil.getKeyValue(instance.dataInfo.get("title")));
                            // createTime must parse as a long. A non-numeric value throws here,
                            // and the empty catch below then leaves summary, detail and picture
                            // unset.
                            long time = Long.valueOf(StringUtil.getKeyValue(instance.dataInfo.get("createTime")));
                            instance.tv_time.setText(DateUtil.formatDateTime3(time));
                            instance.tv_summary.setText(StringUtil.getKeyValue(instance.dataInfo.get("summary")));
                            instance.tv_detail.setText(StringUtil.getKeyValue(instance.dataInfo.get("detail")));


                            int height = AndroidUtil.getDisplayMetricsWidth(instance) / 6;

                            String imageUrl = StringUtil.getKeyValue(instance.dataInfo.get("imageUrl"));
                            // The picture loads asynchronously through the application-wide
                            // imageLoader; only the completion callback does any work, resizing
                            // the view before the bitmap is set.
                            TCGJApplication.imageLoader.displayImage(imageUrl, instance.iv_pic, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // 按屏幕宽度等比缩放图片高度
                                    int height = AndroidUtil.getDisplayMetricsWidth(instance) * bitmap.getHeight() / bitmap.getWidth();
                                    // Gives the view the height computed above. For example, a
                                    // 1080-pixel-wide screen and an 800×600 bitmap give
                                    // 1080*600/800 = 810; multiplying before dividing keeps
                                    // integer division from flattening the ratio.
                                    ViewGroup.LayoutParams params = instance.iv_pic.getLayoutParams();
                                    params.height = height;
                                    instance.iv_pic.setLayoutParams(params);
                                    instance.iv_pic.setImageBitmap(bitmap);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });

                        } catch (Exception e) {
                        }
                    } else
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    break;
                case 30://赞成功
                    instance.base.toastShow(instance.getResources().getString(R.string.like_success));
                    break;
                case 46://赞失败
                    // Unlike code -1, a like failure with no message falls back to the like_fail
                    // text, not hint_fail.
                    if (msg.obj != null) {
                        if (msg.obj.toString().contains("server conne"))
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        else
                            instance.base.toastShow(msg.obj.toString());
                    } else
                        instance.base.toastShow(instance.getResources().getString(R.string.like_fail));
                    break;
            }
        }
    }


    /**
     * 获取详情
     */
    private synchronized void newsDetail(String newsId) {
        // The checks run in order: an empty id is rejected before connectivity is tested, and both
        // cases end with only a toast and no progress dialog.
        if (newsId.isEmpty())
            base.toastShow(getResources().getString(R.string.hint_fail));
        else if (!NetworkUtil.isOnline(AboutMyActivity.this))
            base.toastShow(getResources().getString(R.string.hint_nonet));
        else {
            // Code 1 is posted before the request. Every branch of the callback below then sends
            // either 0 or -1, and both close the dialog.
            mhandler.sendEmptyMessage(1);
            STCJApi.newsDetail(AboutMyActivity.this, newsId, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("newsDetail", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            // data must be a HashMap; any other type throws ClassCastException and
                            // ends in the catch branch.
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            // Only the status text "1000" counts as success; any other status
                            // sends -1 carrying the server's resultMessage as the toast text.
                            if (resultStatus.equals(String.valueOf(1000))) {
                                // dataInfo is replaced before code 0 is sent, so the handler reads
                                // this response's map.
                                dataInfo = (HashMap<String, Object>) map.get("newsDetail");
                                mhandler.sendEmptyMessage(0);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                msg.what = -1;
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = -1;
                            mhandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // dataInfo is reset to an empty map, and -1 goes out with no obj, so the
                        // handler shows the generic hint_fail toast.
                        dataInfo = new HashMap<String, Object>();
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }


    /**
     * 赞
     */
    private synchronized void newsAddLike(String newsId) {
        // Unlike newsDetail, this method shows no progress dialog and does not check for an empty
        // id before calling the server.
        if (!NetworkUtil.isOnline(AboutMyActivity.this))
            base.toastShow(getResources().getString(R.string.hint_nonet));
        else {
            STCJApi.newsAddLike(AboutMyActivity.this, newsId, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("newsAddLike", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            if (resultStatus.equals(String.valueOf(1000))) {
                                mhandler.sendEmptyMessage(30);
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                msg.what = 46;
                                mhandler.sendMessage(msg);
                            }
                        } else {
                            Message msg = Message.obtain();
                            msg.obj = getResources().getString(R.string.hint_fail);
                            msg.what = 46;
                            mhandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        // An exception here sends code -1, not 46, so the user sees the
                        // detail-load failure toast instead of the like-specific one.
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }
}
