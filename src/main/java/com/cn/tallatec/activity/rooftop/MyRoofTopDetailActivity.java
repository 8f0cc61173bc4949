/*
 * Shows the details of one rooftop whose id arrives as the ROOFID Intent extra. initView binds the
 * views and calls myRoofTopDetail, which checks connectivity, posts a progress message and sends
 * the request through STCJApi. The callback stores the response in dataInfo and imageList, then
 * sends message 0 on success or -1 on failure to MyHander. The handler fills the text fields, the
 * colored audit-status label and the image pager built by initViewPager. Page changes update the
 * dot indicators, and tapping the status row shows the rejection reason when auditStatus is 3.
 */
package com.cn.tallatec.activity.rooftop;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.adapter.ViewPagerAdapter;
import com.cn.tallatec.application.TCGJApplication;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.FlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//屋顶详情
public class MyRoofTopDetailActivity extends BaseActivity {
    /**
     * Intent extra key for the rooftop id; callers must put a String under it, because initView
     * reads it with getStringExtra.
     */
    public static final String ROOFID="roofId";
    private FlowLayout fl_layout;
    private TextView tv_paper,tv_paperNum;//证件类型,证件号码
    //图片介绍
    private ViewPager viewPager;
    private LinearLayout linear_dot;
    //屋顶信息
    private RelativeLayout rl_topbg;
    private RatingBar rb_tuijian;
    private TextView tv_investType,tv_state,tv_haveStation,tv_roofTopType,tv_direction,tv_roofTopShape;
    private TextView tv_roofTopStructure,tv_phone,tv_area_rooftop,tv_area_caiguang,tv_name,tv_address;

    //==================数据
    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    /**
     * Image URLs taken from the response's imgUrlList; they are used only after message 0 reaches
     * the handler, which passes them to initViewPager.
     */
    private List<String> imageList=new ArrayList<>();

    /**
     * Dot indicators, one per image, in page order, so that a ViewPager position indexes this list
     * directly.
     */
    List<ImageView> dotImage = new ArrayList<>();

    /**
     * The handler is the single place where the response is applied to views; it keeps the
     * activity through a WeakReference so that queued messages don't hold it.
     */
    private MyHander mhandler = new MyHander(this);
    private static class MyHander extends Handler {
        WeakReference<MyRoofTopDetailActivity> mActivity;
        public MyHander(MyRoofTopDetailActivity ac) {
            this.mActivity = new WeakReference<MyRoofTopDetailActivity>(ac);
        }
        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected, in which case get returns null.
            MyRoofTopDetailActivity instance = this.mActivity.get();
            switch (msg.what) {
                // Failure: close the progress dialog and toast obj; a message containing "server
                // conne", or a missing obj, is replaced by the generic hint_fail text.
                case -1:
                    instance.base.closeProgress();
                    if (msg.obj != null) {
                        if(msg.obj.toString().contains("server conne")){
                            instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                        }else {
                            instance.base.toastShow(msg.obj.toString());
                        }
                    } else {
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    }
                    break;
                // Success: copy each dataInfo field into its view; getKeyValue is applied to every
                // value before it is shown.
                case 0:
                    instance.base.closeProgress();
                    if (instance.dataInfo != null) {
                        try {
                            //屋顶基本信息
                            String tuijian=StringUtil.getKeyValue(instance.dataInfo.get("heat"));
                            // heat sets the number of stars, e.g. "4" gives four stars and an
                            // empty value gives zero; a non-numeric value makes Integer.valueOf
                            // throw, and the catch below then skips all later fields and the image
                            // pager.
                            if(tuijian.isEmpty()){
                                instance.rb_tuijian.setNumStars(0);
                            }else {
                                instance.rb_tuijian.setNumStars(Integer.valueOf(tuijian));//星级
                            }

                            instance.tv_investType.setText(StringUtil.getKeyValue(instance.dataInfo.get("investTypeTxt")));
                            instance.tv_roofTopType.setText(StringUtil.getKeyValue(instance.dataInfo.get("roofTypeTxt")));
                            instance.tv_direction.setText( StringUtil.getKeyValue(instance.dataInfo.get("faceTxt")));
                            instance.tv_roofTopShape.setText(StringUtil.getKeyValue(instance.dataInfo.get("shapeTxt")));
                            instance.tv_roofTopStructure.setText(StringUtil.getKeyValue(instance.dataInfo.get("structTxt")));
                            instance.tv_phone.setText(StringUtil.getKeyValue(instance.dataInfo.get("phone")));
                            instance.tv_name.setText( StringUtil.getKeyValue(instance.dataInfo.get("ownerName")));
                            instance.tv_address.setText(StringUtil.getKeyValue(instance.dataInfo.get("detailAddr"))   );
                            instance.tv_area_rooftop.setText(StringUtil.getKeyValue(instance.dataInfo.get("area")) );
                            instance.tv_area_caiguang.setText(StringUtil.getKeyValue(instance.dataInfo.get("lightArea")));
                            //证件
                            instance.tv_paper.setText( StringUtil.getKeyValue(instance.dataInfo.get("proofTypeTxt")) );//证件类型
                            instance.tv_paperNum.setText( StringUtil.getKeyValue(instance.dataInfo.get("proofNum")) );//证件号码

                            // Only the codes 1, 2 and 3 change tv_state; any other value leaves
                            // its text and color as they were.
                            String status=StringUtil.getKeyValue(instance.dataInfo.get("auditStatus"));//1=审核中，2=通过，3=未通过
                            LogUtil.d("auditStatus","-"+status);
                            if(status.equals("1")){
                                instance.tv_state.setText("审核中");
                                instance.tv_state.setTextColor(instance.getResources().getColor(R.color.yellow));
                            }else if(status.equals("2")){
                                instance.tv_state.setText("通过");
                                instance.tv_state.setTextColor(instance.getResources().getColor(R.color.green));
                            }else if(status.equals("3")){
                                instance.tv_state.setText("未通过");
                                instance.tv_state.setTextColor(instance.getResources().getColor(R.color.red1));
                            }

                            //是否接入能源站
                            if(StringUtil.getKeyValue(instance.dataInfo.get("hstationId")).isEmpty()){
                                // A non-empty hstationId shows "有" and an empty one "无".
                                instance.tv_haveStation.setText("无");
                            }else {
                                instance.tv_haveStation.setText("有");
                            }
                            LogUtil.d("getKeyValue","--");
                            // Builds the pages only now, after imageList has been set by the
                            // callback.
                            instance.initViewPager(instance.imageList);
                        }catch (Exception e){
                            LogUtil.d("getKeyValue",e.toString());
                        }

                    }else {instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));}
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
            }
        }

    }

    public int layoutId() {
        return R.layout.activity_rooftopdetail;
    }

    /**
     * Called by BaseActivity with the layout from layoutId; the views must be bound here before
     * the request, because the handler writes to them.
     */
    public void initView() {
        title.setText(getResources().getString(R.string.rooftop_detail));
        //上传屋顶
        ib_right.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.style_button_addhot);
        ib_right.setOnClickListener(listener);


        fl_layout = (FlowLayout) findViewById(R.id.fl_layout);
        this.tv_paper=(TextView)findViewById(R.id.tv_paper);
        this.tv_paperNum=(TextView)findViewById(R.id.tv_paperNum);

        //图片介绍
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        linear_dot = (LinearLayout)this.findViewById(R.id.linear_dot);
        //申请状态
        findViewById(R.id.linear_state).setVisibility(View.VISIBLE);
        //屋顶数据
        this.rl_topbg=(RelativeLayout)findViewById(R.id.rl_topbg);
        // Sets the background to alpha 100 out of 255, so it stays partly see-through.
        this.rl_topbg.getBackground().setAlpha(100);//透明度0-255
        this.rb_tuijian=(RatingBar)findViewById(R.id.rb_tuijian);
        this.tv_investType=(TextView)findViewById(R.id.tv_investType);
        this.tv_state=(TextView)findViewById(R.id.tv_state);
        this.tv_haveStation=(TextView)findViewById(R.id.tv_haveStation);
        this.tv_roofTopType=(TextView)findViewById(R.id.tv_roofTopType);
        this.tv_direction=(TextView)findViewById(R.id.tv_direction);
        this.tv_roofTopShape =(TextView)findViewById(R.id.tv_roofTopShape);
        this.tv_roofTopStructure=(TextView)findViewById(R.id.tv_roofTopStructure);
        this.tv_phone=(TextView)findViewById(R.id.tv_phone);

        this.tv_area_rooftop=(TextView)findViewById(R.id.tv_area_rooftop);
        this.tv_area_caiguang=(TextView)findViewById(R.id.tv_area_caiguang);
        this.tv_name=(TextView)findViewById(R.id.tv_name);
        this.tv_address=(TextView)findViewById(R.id.tv_address);

        //屋顶数据
        final String id=StringUtil.getKeyValue(getIntent().getStringExtra(ROOFID));
        // Starts the load; a missing extra gives whatever getKeyValue returns for null, and the id
        // is still sent.
        myRoofTopDetail(id);

        // Only onPageSelected matters; it moves the highlighted dot to the new page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setSelectNowPic(position);
            }
        });
        findViewById(R.id.linear_state).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only for status 3 and shows auditResult; taps on other statuses
                // do nothing.
                if(dataInfo != null && StringUtil.getKeyValue(dataInfo.get("auditStatus")).equals("3")){//3=未通过
                    showDialog(StringUtil.getKeyValue(dataInfo.get("auditResult")));
                }
            }
        });
    }
    /**
     * Wraps msg in blank lines for spacing; both buttons only close the dialog.
     */
    public void showDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage("\n"+msg+"\n")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int which) {
                    }
                })
        .create()
                .show();
    }


    /**
     * Resets every dot and then highlights the one at position, e.g. with 3 dots and position 2,
     * dots 0 and 1 are off and dot 2 is on.
     */
    private void setSelectNowPic(int position) {
        for (int i = 0; i < dotImage.size(); i++) {
            dotImage.get(i).setImageResource(R.drawable.icon_selectno);

        }
        dotImage.get(position).setImageResource(R.drawable.icon_selectyes);
    }
    /**
     * Does nothing for a null or empty list, so the pager and dots stay empty; otherwise it
     * creates one full-width image page and one dot for each URL.
     */
    private void initViewPager(List<String> imagelist) {
        if (imagelist != null && imagelist.size() != 0) {
            LinearLayout.LayoutParams LP_FW = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Clears old dots from the layout before adding new ones.
            linear_dot.removeAllViews();

            List<View> viewlist = new ArrayList<View>();
            for (int i = 0; i < imagelist.size(); i++) {
                ImageView imageView = new ImageView(this);
                imageView.setLayoutParams(LP_FW);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                LogUtil.d("getKeyValue", imageList.get(i).toString());

                TCGJApplication.imageLoader.displayImage(
                        StringUtil.getKeyValue(imageList.get(i)),
                        imageView);

                // Tags each page with its index.
                imageView.setTag(i);

                /**
                 * 将imageView放入viewlist中
                 */
                viewlist.add(imageView);

                ImageView dot = new ImageView(this);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                dot.setLayoutParams(layoutParams);
                dot.setImageResource(R.drawable.icon_selectno);
                // A 20px left padding spaces the dots apart.
                dot.setPadding(20, 0, 0, 0);
                linear_dot.addView(dot);

                // Kept in dotImage so that setSelectNowPic can switch dots by page index.
                dotImage.add(dot);
            }
            // Highlights the first dot to match the pager's starting page.
            dotImage.get(0).setImageResource(R.drawable.icon_selectyes);

            viewPager.setAdapter(new ViewPagerAdapter(viewlist));
        }
    }

    /**
     * Handles the title bar's right button, which opens UploadRoofTopActivity to upload a rooftop.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.ib_right://上传屋顶
                    startActivity(new Intent(MyRoofTopDetailActivity.this, UploadRoofTopActivity.class));
                    break;

            }

        }
    };

    //===================网络请求==========================

    /**我的屋顶详情*/
    private synchronized void myRoofTopDetail(String roofId) {
        // When offline, the request is skipped and only a toast is shown, so no progress dialog
        // opens.
        if (!NetworkUtil.isOnline(this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            // Message 1 opens the loading dialog; cases 0 and -1 close it again.
            mhandler.sendEmptyMessage(1);
            // The callback does not touch views; it only stores state and sends messages to
            // mhandler.
            STCJApi.myRoofTopDetail(this,roofId,new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code,
                                              String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("roofTopDetail",code+"-"+desc+"-"+ data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            // resultStatus is converted to a string and compared with "1000"; any
                            // other value is a failure, and its resultMessage is sent as the toast
                            // text.
                            if (StringUtil.Object2String(map.get("resultStatus")).equals(String.valueOf(1000))) {
                                //成功后
                                dataInfo = (HashMap<String, Object>) map.get("data");
                                // If dataInfo is null, or imgUrlList is not a List, the catch
                                // falls back to an empty list; if the key is missing, imageList
                                // becomes null, which initViewPager handles.
                                try {
                                    imageList = (List<String>) dataInfo.get("imgUrlList");
                                }catch (Exception e){
                                    imageList = new ArrayList<>();
                                }
                                // Sent only after dataInfo and imageList are set, because the
                                // handler reads both.
                                mhandler.sendEmptyMessage(0);
                            } else {
                                // Message.obtain reuses a pooled Message; obj carries the server
                                // text for case -1.
                                Message message = Message.obtain();
                                message.what = -1;
                                message.obj = map.get("resultMessage");
                                mhandler.sendMessage(message);
                            }

                        } else {
                            // A null response sends hint_fail as the toast text.
                            Message message = Message.obtain();
                            message.what = -1;
                            message.obj = getResources().getString(R.string.hint_fail);
                            mhandler.sendMessage(message);
                        }
                    }catch (Exception e){
                        // On any exception, for example a response that is not a HashMap, dataInfo
                        // is reset to an empty map and -1 is sent without obj, so the handler
                        // shows hint_fail.
                        dataInfo = new HashMap<>();
                        mhandler.sendEmptyMessage(-1);
                    }
                    // Always returns false; what the caller does with this value lies in
                    // ServerCallback's contract.
                    return false;
                }
            });
        }
    }

}
