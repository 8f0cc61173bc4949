/*
 * Shows a paged, pull-to-refresh list of hot news, with a like button on each row. Pages come from
 * STCJApi.hotNewsList: a header pull or the reload button fetches page 1 and replaces the list,
 * and a footer pull appends the next page. Every server callback reports through MyHander with
 * what = -1 (failure), 0 (success) or 1 (show loading), which refreshes the adapter and the
 * loading or failure widgets. The like flow runs through the separate handler field: a row's like
 * tap sends message 3 with its position, which records likePostion and calls newsAddLike, and that
 * call's success message raises the stored like count by one. datalist is the one list that is
 * filled by the loads, shown by the adapter and updated by the likes.
 */
package com.cn.tallatec.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.Adapter;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshBase;
import cn.selmero.mylibrary.pulltorefresh.PullToRefreshListView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.NewsInfoActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.DateUtil;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.ViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentNews extends BaseFragment {
    private PullToRefreshListView mPullListView;
    private ListDataAdapter adaper;
    /**
     * This same list object is given to the adapter through setList, so the loads change the rows
     * in place and only need notifyDataSetChanged to show them.
     */
    private List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
    /**
     * The number of the last page merged into datalist; it starts at 1.
     */
    private int page = 1;
    private MyHander mhandler = new MyHander(this);
    /**
     * Index in datalist of the row whose like was last tapped, or -1 before any tap; the
     * like-success branch reads it to know which row to update.
     */
    private int likePostion = -1;//记录位置
    /**
     * Handles only the like flow: 3 is a tap carrying a row position, 0 is a successful like, and
     * -1 is a failure whose message may be shown as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1://失败
                    if (msg.obj != null) {
                        // Any error text containing "server conne" is replaced by the localized
                        // connect-failure string; any other text is shown as it is.
                        if (msg.obj.toString().contains("server conne"))
                            base.toastShow(getResources().getString(R.string.connect_fail));
                        else
                            base.toastShow(msg.obj.toString());
                    }
                    break;
                case 0://成功
                    try {
                        // An empty likeNumber counts as 0, so "" becomes 1 and "12" becomes 13;
                        // the new value is stored back as an Integer, and any error here, such as
                        // a stale index, is swallowed.
                        if (likePostion != -1){
                        int likeNum=Integer.valueOf(StringUtil.getKeyValue(datalist.get(likePostion).get("likeNumber"))
                                .isEmpty()?"0":StringUtil.getKeyValue(datalist.get(likePostion).get("likeNumber"))
                           );
                         likeNum+=1;
                        datalist.get(likePostion).put("likeNumber",likeNum );
                            adaper.notifyDataSetChanged();
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 3:
                    try {
                        // msg.obj holds the boxed int position from getView, so it is turned into
                        // a string and parsed back into an int.
                        likePostion = Integer.valueOf(msg.obj.toString());
                        String newsid = StringUtil.getKeyValue(datalist.get(likePostion).get("newsId"));
                        newsAddLike(newsid);
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    @Override
    public int layoutId() {
        return R.layout.fragment_news;
    }

    @Override
    public void initView() {
        mPullListView = (PullToRefreshListView) view.findViewById(R.id.list_rooftop);
        // BOTH enables the header pull, which reloads page 1, and the footer pull, which loads the
        // next page.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullListView.setScrollingWhileRefreshingEnabled(true);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            //刷新列表
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    hotNewsList(1, false);
                } else {
                    // A footer pull asks for the page after the last one loaded, e.g. page 2 after
                    // page 1; the counter advances only when that page arrives and goes back to 1
                    // when a non-append load succeeds.
                    hotNewsList(page + 1, true);
                }

            }
        });
        mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(getActivity(), NewsInfoActivity.class);
                    // The row's newsId is passed under NewsInfoActivity.NEWSID; if the row cannot
                    // be read, the exception is swallowed and the tap does nothing.
                    intent.putExtra(NewsInfoActivity.NEWSID, StringUtil.getKeyValue(datalist.get(position).get("newsId")));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        //重新加载
        view.findViewById(R.id.iv_reloadData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, the loading view is shown before page 1 is fetched again; when
                // offline, the fail widget gets the same offline call that MyHander makes.
                if (NetworkUtil.isOnline(getActivity())) {
                    base.showLoading(mPullListView, view);
                    hotNewsList(1, false);
                } else {
                    base.cotrolFailWidgetMiss(mPullListView, false, false, view);
                }
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The first page is requested here, and the adapter is then bound to datalist, the same
        // list that this load fills.
        if (NetworkUtil.isOnline(getActivity())) {
            hotNewsList(1, false);
        } else {
            base.cotrolFailWidgetMiss(mPullListView, false, false, view);
        }
        adaper = new ListDataAdapter(getActivity());
        adaper.setList(datalist);
        mPullListView.getRefreshableView().setAdapter(adaper);
        super.onActivityCreated(savedInstanceState);
    }

    //列表加载
    private synchronized void hotNewsList(final int pageindex, final boolean loadMore) {
        // When offline, the pull that started this load is completed, so the refresh indicator
        // does not stay open, and no request is made.
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
            base.onPullRefreshComplete(mPullListView);
            return;
        }
        // The loading view (message 1) appears only while the list is empty; if rows are already
        // shown, the pull indicator is the only sign of progress.
        if (datalist.size() == 0)
            mhandler.sendEmptyMessage(1);
        STCJApi.hotNewsList(getActivity(), pageindex, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("hotNewsList", code + "-" + desc + "-" + data);
                try {
                    if (data != null) {
                        HashMap<String, Object> map = ((HashMap<String, Object>) data);
                        // The status is compared as text, so any resultStatus that Object2String
                        // turns into "1000" counts as success.
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                            // When appending, the page counter moves to the requested page, for
                            // example from 1 to 2; a replacing load clears the rows and resets the
                            // counter to 1. If listData is missing, addAll throws and the catch
                            // below reports a failure.
                            if (loadMore) {
                                datalist.addAll((List<Map<String, Object>>) map.get("listData"));
                                page = pageindex;
                            } else {
                                datalist.clear();
                                datalist.addAll((List<Map<String, Object>>) map.get("listData"));
                                page = 1;
                            }
                            // UI work is not done in this callback; it is posted to MyHander,
                            // which updates the adapter and widgets.
                            mhandler.sendEmptyMessage(0);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = map.get("resultMessage");
                            mhandler.sendMessage(msg);
                        }

                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.obj = getResources().getString(R.string.hint_fail);
                        mhandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // The message carries no text, so no toast is shown and only the refresh
                    // ending and the fail widget handling take place.
                    mhandler.sendEmptyMessage(-1);
                }
                return false;
            }
        });
    }

    /**
     * Renders each news map as an item_hotnews row; mList and mContext come from the Adapter base
     * class, and mList is filled through setList.
     */
    class ListDataAdapter extends Adapter<Map<String, Object>> {
        public ListDataAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each row must be a HashMap, because this cast sits outside the try block below.
            final HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
            if (convertView == null) {
                // A recycled row view is reused, and only a new one is inflated; the child views
                // are then looked up by id through ViewHolder.get.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hotnews, null);
            }
            ImageView iv_logo = ViewHolder.get(convertView, R.id.iv_logo);
            ImageView iv_favour = ViewHolder.get(convertView, R.id.iv_favour);
            TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
            TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
            TextView tv_favourNum = ViewHolder.get(convertView, R.id.tv_favourNum);
            TextView tv_time = ViewHolder.get(convertView, R.id.tv_time);
            try {
                // The image loads with icon_load_defult as the placeholder option; the listener
                // only logs the view's size when loading completes.
                TCGJApplication.imageLoader.displayImage(StringUtil.getKeyValue(map.get("imageUrl")),
                        iv_logo, TCGJApplication.getOption(R.drawable.icon_load_defult), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                LogUtil.d("onLoadingComplete3", iv_logo.getHeight() + "--" + iv_logo.getWidth());
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });

                tv_name.setText(StringUtil.getKeyValue(map.get("title")));
                tv_content.setText(StringUtil.getKeyValue(map.get("summary")));
                // A missing likeNumber shows as "0", the same default that the like-success branch
                // uses when it increments.
                tv_favourNum.setText(StringUtil.getKeyValue(map.get("likeNumber")).isEmpty()?
                        "0":StringUtil.getKeyValue(map.get("likeNumber")));
                // createTime is expected to be a numeric string; it is parsed to a Long, formatted
                // by DateUtil and turned into a time relative to now. An empty value shows "未知",
                // and a non-numeric value throws into the catch below, so the time text is not
                // set.
                String time = StringUtil.getKeyValue(map.get("createTime"));
                if (!time.isEmpty()) {
                    LogUtil.d("nowtime", "&&--" + Long.valueOf(time));
                    tv_time.setText(DateUtil.getmsgTimeToNow(DateUtil.formatDateTime3(Long.valueOf(time))));
                } else {
                    tv_time.setText("未知");
                }
            } catch (Exception e) {

            }

            // The listener is set again on every bind, so a recycled row always reports its
            // current position, and the message goes to the like handler rather than to MyHander.
            iv_favour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = position;
                    handler.sendMessage(msg);
                }
            });


            return convertView;
        }

        //前后两段文字设置不同颜色
        private Spanned setTextViewHtmlColor(String front, String after) {
            // The front text is wrapped in a black font tag and the after text in a grey (#666666)
            // one, and Html.fromHtml turns the markup into styled text.
            return Html.fromHtml("<font color='#000000'>" + front + "</font>" +
                    "<font color='#666666'>" + after + "</font>");
        }
    }

    /*圆角图片*/
    public Bitmap setRoundBitmap(Bitmap bitmap, int roundPx) {
        Bitmap output = bitmap;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = Color.BLACK;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
            // Radii outside 0..50 fall back to 0, which gives square corners; for example, 60
            // becomes 0, while 20 is kept.
            if (roundPx < 0 || roundPx > 50)
                roundPx = 0;

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent, so the area outside the rounded rectangle
            // stays see-through after the SRC_IN draw.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            // With SRC_IN, the bitmap drawn next shows only where the black rectangle was painted
            // and takes its alpha from that shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            output = bitmap;
        }
        return output;
    }

    //点赞
    private synchronized void newsAddLike(String newsId) {
        if (!NetworkUtil.isOnline(getActivity())) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
            return;
        }
        if (datalist.size() == 0)
            mhandler.sendEmptyMessage(1);
        // The result goes to the like handler, whose success branch raises the count at
        // likePostion; the list itself is not fetched again.
        STCJApi.newsAddLike(getActivity(), newsId, new ServerCallback() {
            @Override
            public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                LogUtil.d("newsAddLike", code + "-" + desc + "-" + data);
                try {
                    if (data != null) {
                        HashMap<String, Object> map = ((HashMap<String, Object>) data);
                        if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                            handler.sendEmptyMessage(0);
                        } else {
                            Message msg = Message.obtain();
                            msg.what = -1;
                            msg.obj = map.get("resultMessage");
                            handler.sendMessage(msg);
                        }

                    } else {
                        Message msg = Message.obtain();
                        msg.what = -1;
                        msg.obj = getResources().getString(R.string.hint_fail);
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(-1);
                }
                return false;
            }
        });

    }

    /**
     * Keeps only a weak reference to the fragment, so queued messages do not hold it strongly; it
     * handles the list-load results -1, 0 and 1.
     */
    private static class MyHander extends Handler {
        WeakReference<FragmentNews> mActivity;

        public MyHander(FragmentNews ac) {
            mActivity = new WeakReference<FragmentNews>(ac);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            FragmentNews instance = mActivity.get();
            switch (msg.what) {
                case -1://失败
                    // On failure, the progress and the pull indicator are closed and any message
                    // is shown as a toast; the fail widget (online or offline variant) appears
                    // only if no rows are shown.
                    instance.base.closeProgress();
                    instance.base.onPullRefreshComplete(instance.mPullListView);
                    if (msg.obj != null) {
                        if (msg.obj.toString().contains("server conne"))
                            instance.base.toastShow(instance.getResources().getString(R.string.connect_fail));
                        else
                            instance.base.toastShow(msg.obj.toString());
                    }
                    if (instance.datalist.size() > 0) {
                    } else {
                        if (NetworkUtil.isOnline(instance.getActivity())) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                        }

                    }
                    break;
                case 0://成功
                    // On success the adapter is given the same list again and redrawn, and the
                    // success variant of the fail widget is applied; an empty result is handled
                    // the same way as a failure with no rows.
                    instance.base.closeProgress();
                    LogUtil.d("roofTopList", "success-->" + instance.datalist.size());
                    if (instance.datalist.size() > 0) {
                        instance.adaper.setList(instance.datalist);
                        instance.adaper.notifyDataSetChanged();
                        instance.base.onPullRefreshComplete(instance.mPullListView);
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, true, instance.view);
                    } else {
                        if (NetworkUtil.isOnline(instance.getActivity())) {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, true, false, instance.view);
                        } else {
                            instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                        }
                    }
                    break;
                case 1:
                    // Sent before a load when the list is empty: the loading view appears if
                    // online, and otherwise the offline fail widget appears.
                    if (NetworkUtil.isOnline(instance.getActivity())) {
                        instance.base.showLoading(instance.mPullListView, instance.view);
                    } else {
                        instance.base.cotrolFailWidgetMiss(instance.mPullListView, false, false, instance.view);
                    }
                    break;
            }
        }

    }
}
