/*
 * Shows the user's personal-center screen: the layout comes from layoutId, initView looks up the
 * name label and the six menu rows, and a single click listener opens the matching screen for
 * whichever row was tapped. The displayed user name is read from DE when the view is set up and
 * read again on every resume, so a name changed on another screen shows up on return. The about-us
 * row opens a web page instead of a native screen.
 */
package com.cn.tallatec.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.selmero.mylibrary.pulltorefresh.PullToRefreshScrollView;

import com.cn.tallatec.BaseFragment;
import com.cn.tallatec.activity.R;
import com.cn.tallatec.activity.WebViewActivity;
import com.cn.tallatec.activity.personalcenter.MyInfoActivity;
import com.cn.tallatec.activity.personalcenter.MyPowerStation;
import com.cn.tallatec.activity.personalcenter.MyRoofTop;
import com.cn.tallatec.activity.personalcenter.MyTeamActivity;
import com.cn.tallatec.activity.personalcenter.SettingActivity;
import com.cn.tallatec.http.UrlUtil;
import com.cn.tallatec.properties.DE;

public class FragmentMy extends BaseFragment {
    private PullToRefreshScrollView pull_refresh_scrollview;
    private TextView tv_username;
    @Override
    public int layoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public void initView() {
        // The listener field is built by its initializer when the fragment is constructed, so it
        // is already set when initView hands it to all six rows, even though it is declared
        // further down.
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        view.findViewById(R.id.view_myinfo).setOnClickListener(listener);
        view.findViewById(R.id.view_myPowerStation).setOnClickListener(listener);
        view.findViewById(R.id.view_myRoofTop).setOnClickListener(listener);
        view.findViewById(R.id.view_setting).setOnClickListener(listener);
        view.findViewById(R.id.view_myTeam).setOnClickListener(listener);
        view.findViewById(R.id.view_aboutUs).setOnClickListener(listener);
        tv_username.setText(DE.getUserName(getActivity()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // tv_username stays null until initView assigns it, so this check skips the refresh if
        // onResume runs first; otherwise the name is re-read each time the fragment comes back to
        // the front.
        if (tv_username != null) {
            tv_username.setText(DE.getUserName(getActivity()));
        }
    }

    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatch is by the tapped view's id; an id that matches none of the six rows falls
            // to the empty default and does nothing.
            switch (v.getId()) {
                case R.id.view_myinfo://我的信息
                    startActivity(new Intent(getActivity(), MyInfoActivity.class));
                    break;
                case R.id.view_myPowerStation://我的电站
                    startActivity(new Intent(getActivity(), MyPowerStation.class));
                    break;
                case R.id.view_myTeam://我的团队
                    startActivity(new Intent(getActivity(), MyTeamActivity.class));
                    break;
                case R.id.view_myRoofTop://我的屋顶
                    startActivity(new Intent(getActivity(), MyRoofTop.class));
                    break;
                case R.id.view_aboutUs://关于我们
                    // The page address is UrlUtil.BASEURL with the about-us path appended, passed
                    // under "loadurl"; "homeurl" is passed as an empty string.
                    Intent intent2 = new Intent(getActivity(), WebViewActivity.class);
                    intent2.putExtra("loadurl", UrlUtil.BASEURL + "/client/solarStation/aboutUs.do");
                    intent2.putExtra("homeurl", "");
                    startActivity(intent2);
                    break;
                case R.id.view_setting://设置
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                    break;
                default:
                    break;
            }
        }
    };
}
