/*
 * Loads and shows the profile that STCJApi.userInfo returns; no user id is passed to it. initView
 * binds the profile views and calls userInfo, which checks the network, posts code 1 to show a
 * progress dialog and sends the request. The callback stores the response's "data" map in dataInfo
 * and sends code 0, or sends -1 with the server's resultMessage or a generic text. MyHander then
 * closes the dialog and either fills the text fields or shows a toast.
 */
package com.cn.tallatec.activity.personalcenter;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能：我的资料
 */
public class MyInfoActivity extends BaseActivity {
    @Override
    public int layoutId() {
        return R.layout.activity_myinfo;
    }


    private ImageView iv_portraitUrl;//头像
    private TextView tv_userName;//姓名
    private TextView tv_realName;//真实姓名
    private TextView tv_userPhone;//电话
    private TextView tv_jobLevel;//岗位级别
    private TextView tv_jobTitle;//职称
    private TextView tv_job;//职位
    private TextView tv_jobNumber;//工号
    private TextView tv_companyName;//组织名称
    private TextView tv_manageTypeTxt;//管理类型
    /**
     * Written by the userInfo callback just before it sends code 0, and read by the handler for
     * that code; reset to an empty map on an exception.
     */
    private Map<String, Object> dataInfo = new HashMap<String, Object>();

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.myinfo_title));
        ib_right.setVisibility(View.INVISIBLE);
        iv_portraitUrl = (ImageView) findViewById(R.id.iv_portraitUrl);
        tv_userName = (TextView) findViewById(R.id.tv_userName);//姓名
        tv_realName = (TextView) findViewById(R.id.tv_realName);//真实姓名
        tv_userPhone = (TextView) findViewById(R.id.tv_userPhone);//电话
        tv_jobLevel = (TextView) findViewById(R.id.tv_jobLevel);//岗位级别
        tv_jobTitle = (TextView) findViewById(R.id.tv_jobTitle);//职称
        tv_job = (TextView) findViewById(R.id.tv_job);//职位
        tv_jobNumber = (TextView) findViewById(R.id.tv_jobNumber);//工号
        tv_companyName = (TextView) findViewById(R.id.tv_companyName);//组织名称
        tv_manageTypeTxt = (TextView) findViewById(R.id.tv_manageTypeTxt);//管理类型

        // The profile is requested right after the views are bound, so each time this screen is
        // created it makes one fetch.
        userInfo();
    }


    /**
     * Bound to the Looper of the thread that builds the activity, so handleMessage runs where the
     * text views may be updated.
     */
    private MyHander mhandler = new MyHander(MyInfoActivity.this);

    private static class MyHander extends Handler {

        WeakReference<MyInfoActivity> mActivity;

        public MyHander(MyInfoActivity ac) {
            mActivity = new WeakReference<MyInfoActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            MyInfoActivity instance = mActivity.get();
            // Message codes: 1 shows progress, 0 fills the views from dataInfo, and -1 reports a
            // failure.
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
                case 0://获取信息
                    instance.base.closeProgress();
                    // dataInfo is null when a status "1000" response had no "data" entry; that
                    // case shows only the failure toast.
                    if (instance.dataInfo != null) {
                        try {
                            instance.tv_userName.setText(StringUtil.getKeyValue(instance.dataInfo.get("userName")));
                            instance.tv_realName.setText(StringUtil.getKeyValue(instance.dataInfo.get("realName")));

                            // 隐藏手机号后四位
                            String phone = StringUtil.getKeyValue(instance.dataInfo.get("userPhone"));
                            // Masks the last four characters: "12345678901" (11 characters)
                            // becomes "1234567" + "****". Values of four characters or fewer are
                            // shown unmasked.
                            if (phone.length() > 4)
                                phone = phone.substring(0, phone.length() - 4) + "****";
                            instance.tv_userPhone.setText(phone);

                            instance.tv_jobLevel.setText(StringUtil.getKeyValue(instance.dataInfo.get("jobLevel")));
                            instance.tv_jobTitle.setText(StringUtil.getKeyValue(instance.dataInfo.get("jobTitle")));
                            instance.tv_job.setText(StringUtil.getKeyValue(instance.dataInfo.get("job")));
                            instance.tv_jobNumber.setText(StringUtil.getKeyValue(instance.dataInfo.get("jobNumber")));
                            instance.tv_companyName.setText(StringUtil.getKeyValue(instance.dataInfo.get("companyName")));
                            instance.tv_manageTypeTxt.setText(StringUtil.getKeyValue(instance.dataInfo.get("manageTypeTxt")));
                        } catch (Exception e) {
                        }
                    } else
                        instance.base.toastShow(instance.getResources().getString(R.string.hint_fail));
                    break;
            }
        }
    }

    /**
     * 我的资料
     */
    private synchronized void userInfo() {
        // When offline, only a toast is shown; no progress dialog appears and no request is sent.
        if (!NetworkUtil.isOnline(MyInfoActivity.this))
            base.toastShow(getResources().getString(R.string.hint_nonet));
        else {
            mhandler.sendEmptyMessage(1);
            STCJApi.userInfo(MyInfoActivity.this, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("userInfo", code + "-" + desc + "-" + data);
                    try {
                        if (data != null) {
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            if (resultStatus.equals(String.valueOf(1000))) {
                                // The "data" map is stored before code 0 is sent, so the handler
                                // renders this response.
                                dataInfo = (HashMap<String, Object>) map.get("data");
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
                        // dataInfo is reset, and -1 goes out with no obj, so the handler shows the
                        // generic hint_fail toast.
                        dataInfo = new HashMap<String, Object>();
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }
}
