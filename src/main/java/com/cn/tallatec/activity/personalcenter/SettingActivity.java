/*
 * Settings screen that shows the masked user phone and app version, opens password and message
 * settings, logs out, and checks for an app update. checkUpdate posts 1 to MyHander to open a
 * progress dialog and calls STCJApi.updateApk. On success it stores the response's data map in
 * value and posts 0; on failure it posts -1. The handler then either opens the update dialog or
 * shows a toast. In that dialog, confirming an available update starts UpdateAppService with a
 * download address built from verId. onNewIntent applies the phone number carried by a new intent.
 */
package com.cn.tallatec.activity.personalcenter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cn.tallatec.BaseActivity;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.login.LoginActivity;
import com.cn.tallatec.http.ServerCallback;
import com.cn.tallatec.http.api.STCJApi;
import com.cn.tallatec.properties.DE;
import com.cn.tallatec.service.UpdateAppService;
import com.cn.tallatec.utils.LogUtil;
import com.cn.tallatec.utils.NetworkUtil;
import com.cn.tallatec.utils.StringUtil;
import com.cn.tallatec.view.OnClickAvoidForceListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    private TextView tv_versionName;
    private TextView tv_phone;

    private Map<String, Object> dataInfo = new HashMap<String, Object>();
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();

    /**
     * One click handler shared by the settings rows and the exit button, dispatched by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.view_update_pwd:
                    startActivity(new Intent(SettingActivity.this, UpdatePwdActivity.class));
                    break;
                case R.id.view_update_msg:
                    startActivity(new Intent(SettingActivity.this, MsgSetActivity.class));
                    break;
                //版本：检测
                case R.id.view_update_check:
                    checkUpdate();
                    break;
                // Logging out stores empty strings as the user id and session, then opens the
                // login screen. This activity is not finished here.
                case R.id.bt_exit:
                    DE.setUserId(SettingActivity.this, "");
                    DE.setSession(SettingActivity.this, "");
                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                    break;
            }
        }
    };

    @Override
    public int layoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        title.setText(getResources().getString(R.string.set_title));
        // INVISIBLE rather than GONE keeps the button's space in the title bar.
        ib_right.setVisibility(View.INVISIBLE);
        tv_versionName = (TextView) findViewById(R.id.tv_versionName);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        findViewById(R.id.view_update_pwd).setOnClickListener(listener);
        findViewById(R.id.view_update_msg).setOnClickListener(listener);
        findViewById(R.id.view_update_check).setOnClickListener(listener);
        findViewById(R.id.bt_exit).setOnClickListener(listener);

        LogUtil.d("getUserPhone", DE.getUserPhone(this));
        //设置隐藏一部分手机号
        setPhone(DE.getUserPhone(this));
        tv_versionName.setText("V " + DE.getVersionName(this));
        tv_versionName.setOnClickListener(listener);
    }

    private AlertDialog dialog;

    /**
     * 检测是否需要更新
     */
    private synchronized void checkUpdate() {
        // When offline, only a toast appears and no request starts.
        if (!NetworkUtil.isOnline(SettingActivity.this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            // Message 1 makes the handler open the progress dialog, which messages 0 and -1 close.
            mhandler.sendEmptyMessage(1);//显示加载对话框
            STCJApi.updateApk(SettingActivity.this, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("updateApk", code + "-" + desc + "-" + data);
                    try {
                        if (null != data) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            // On status 1000 the data map is stored in the value field. The
                            // handler reads needUpdate, versionDesc, versionNum and verId from it.
                            if (resultStatus.equals(String.valueOf(1000))) {
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> back = (HashMap<String, Object>) map.get("data");
                                value = back;
                                mhandler.sendEmptyMessage(0);//显示加载成功
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                // Any other status is sent as -1, which the handler reports with a
                                // fixed up-to-date toast.
                                mhandler.sendEmptyMessage(-1);//显示加载失败
                            }
                        }
                    } catch (Exception e) {
                        mhandler.sendEmptyMessage(-1);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 版本下载
     */
    private synchronized void versionDownload() {
        // Sends the same updateApk request and handles the result like checkUpdate, except that an
        // exception in the callback sends no handler message.
        if (!NetworkUtil.isOnline(SettingActivity.this)) {
            base.toastShow(getResources().getString(R.string.hint_nonet));
        } else {
            mhandler.sendEmptyMessage(1);//显示加载对话框
            STCJApi.updateApk(SettingActivity.this, new ServerCallback() {
                @Override
                public boolean serverCallback(String name, Object data, int code, String desc, String json, Map<String, Object> request_params) {
                    LogUtil.d("updateApk", code + "-" + desc + "-" + data);
                    try {
                        if (null != data) {
                            @SuppressWarnings("unchecked")
                            HashMap<String, Object> map = (HashMap<String, Object>) data;
                            String resultStatus = StringUtil.Object2String(map.get("resultStatus"));
                            if (resultStatus.equals(String.valueOf(1000))) {
                                @SuppressWarnings("unchecked")
                                HashMap<String, Object> back = (HashMap<String, Object>) map.get("data");
                                value = back;
                                mhandler.sendEmptyMessage(0);//显示加载成功
                            } else {
                                Message msg = Message.obtain();
                                msg.obj = map.get("resultMessage");
                                mhandler.sendEmptyMessage(-1);//显示加载失败
                            }
                        }
                    } catch (Exception e) {

                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * 跳转到这个界面调用改setPhone(); 达到手机号重新绑定赋值
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //必须要有 不然getintent的值，不会改变
        setIntent(intent);
        // Reads the "phone" extra of the new intent. If it is absent, setPhone receives null and
        // the shown number stays unchanged.
        if (getIntent() != null) {
            String phone = getIntent().getStringExtra("phone");
            setPhone(phone);
        }
    }

    private void setPhone(String phone) {
        // Null numbers and numbers of four characters or fewer leave the field untouched. Longer
        // numbers have their last four characters replaced; for example, "12345678" becomes
        // "1234****".
        if (phone != null && phone.length() > 4) {
            StringBuilder sb = new StringBuilder(phone.substring(0, phone.length() - 4));
            phone = sb + "****";
            tv_phone.setText(phone);
        }
    }

    /**
     * Data map from the last successful update check. Each success replaces it, and the handler
     * reads it on message 0.
     */
    HashMap<String, Object> value = new HashMap<String, Object>();

    /**
     * ifneedUpdate picks between two layouts. One shows the new version number, release notes and
     * a download button. The other shows a notice that the app is current, with a confirm button
     * that only closes the dialog.
     */
    private void showUpdateDialog(final boolean ifneedUpdate, String content, String versionNum, final String verId) {
        final Dialog dialog = new Dialog(SettingActivity.this, R.style.MyDialog1);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_address_location, null);
        dialog.setContentView(view);
        TextView tv_uploadContent = (TextView) view.findViewById(R.id.tv_uploadContent);
        TextView tv_versionNum = (TextView) view.findViewById(R.id.tv_versionNum);
        Button bt_upload = (Button) view.findViewById(R.id.bt_upload);
        ImageButton ib_exit = (ImageButton) view.findViewById(R.id.ib_exit);
        if (ifneedUpdate) {
            tv_versionNum.setText("新版本：" + versionNum);
            tv_uploadContent.setText(content);
            tv_uploadContent.setGravity(Gravity.CENTER_VERTICAL);
            bt_upload.setText("下载");
        } else {
            tv_versionNum.setText("温馨提示");
            tv_uploadContent.setGravity(Gravity.CENTER);
            tv_uploadContent.setText("当前已是最新版本\n");
            bt_upload.setText("确认");
        }

        bt_upload.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // The dialog closes first in both modes. Only when an update is needed does the
                // click start UpdateAppService, passing a title and a download address whose verId
                // query parameter is the verId given here.
                dialog.dismiss();
                if (ifneedUpdate) {
                    Intent updateIntent = new Intent(SettingActivity.this, UpdateAppService.class);
                    updateIntent.putExtra("titleId", "搜屋顶");
                    updateIntent.putExtra("downUrl", "http://update-server.example:8082/swd-app/client/solarStation/download.do?verId=" + verId);
                    startService(updateIntent);
                    base.toastShow("开始下载...");
                }
            }
        });

        ib_exit.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Created by the field initializer, so it exists before initView wires up the click that calls
     * checkUpdate.
     */
    private MyHander mhandler = new MyHander(this);

    private static class MyHander extends Handler {
        WeakReference<SettingActivity> mActivity;

        public MyHander(SettingActivity ac) {
            mActivity = new WeakReference<SettingActivity>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            final SettingActivity instance = mActivity.get();
            // Messages that arrive after the activity has been garbage collected are dropped.
            if (instance == null) return;
            switch (msg.what) {
                case -1://处理失败
                    instance.base.closeProgress();
                    // Every failure, including an exception in the callback, is reported as the
                    // app already being up to date.
                    instance.base.toastShow("当前已是最新版本!");
                    break;
                case 0://处理成功
                    instance.base.closeProgress();
                    // needUpdate is compared as text ignoring case, so "true" or "TRUE" opens the
                    // download dialog. Any other value shows the up-to-date dialog with empty
                    // fields.
                    if (StringUtil.getKeyValue(instance.value.get("needUpdate")).equalsIgnoreCase("true")) {
                        instance.showUpdateDialog(
                                true,
                                StringUtil.getKeyValue(instance.value.get("versionDesc")),
                                StringUtil.getKeyValue(instance.value.get("versionNum")),
                                StringUtil.getKeyValue(instance.value.get("verId")));
                    } else {
                        instance.showUpdateDialog(false, "", "", "");
                    }
                    break;
                case 1:
                    instance.base.showProgressDialog_style1(instance.getResources().getString(R.string.hint_loadding));
                    break;
                default:
                    break;
            }
        }
    }
}
