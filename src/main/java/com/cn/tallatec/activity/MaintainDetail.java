/*
 * Hosts a four-page station detail screen: combiner boxes, inverters, environment temperature and
 * statistics fragments in a ViewPager, with one tab button per page. initView copies the station
 * id and name from the launching intent into public static fields, and ErrorInfoListActivity reads
 * those fields, so they must be set before that screen opens. Tab clicks and page swipes both go
 * through setNavigationBg, which takes a 1-based tab number while the pager uses 0-based indexes.
 * The right header button opens PowerStationInfoActivity for the same station.
 */
package com.cn.tallatec.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tallatec.BaseFragmentActivity;
import com.cn.tallatec.fragment.FragmentCombinerBox;
import com.cn.tallatec.fragment.FragmentEnvironmentTemp;
import com.cn.tallatec.fragment.FragmentInverter;
import com.cn.tallatec.fragment.FragmentStatistics;
import com.cn.tallatec.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MaintainDetail extends BaseFragmentActivity implements View.OnClickListener {

    private FragmentCombinerBox fragment1;
    private FragmentInverter fragment2;
    private FragmentEnvironmentTemp fragment3;
    private FragmentStatistics fragment4;
    private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

    private ViewPager viewpager;

    private Button bt_combinerBox, bt_inverter, bt_temp, bt_report;
    private ImageButton ib_left, ib_right;
    private ImageView iv_up;
    private TextView tv_title;

    /**
     * Intent extra keys used both to read this screen's input and to pass the station id onward.
     */
    public static String STATIONID = "stationid";
    public static String STATIONNAME = "stationName";
    /**
     * Shared station state: this stays "-1" and an empty name until this activity's initView runs,
     * and a later launch overwrites it.
     */
    public static String stationid = "-1";
    public static String stationname = "";


    @Override
    public int layoutId() {
        return R.layout.fragment_yunweidetail;
    }

    @Override
    public void initView() {
        if (getIntent() != null) {
            // StringUtil.getKeyValue wraps the raw extra, so a missing extra still gives a value
            // to store and show.
            stationid = StringUtil.getKeyValue(getIntent().getStringExtra(STATIONID));
            stationname = StringUtil.getKeyValue(getIntent().getStringExtra(STATIONNAME));
        }

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        bt_combinerBox = (Button) findViewById(R.id.bt_combinerBox);
        bt_inverter = (Button) findViewById(R.id.bt_inverter);
        bt_temp = (Button) findViewById(R.id.bt_temp);
        bt_report = (Button) findViewById(R.id.bt_report);

        iv_up = (ImageView) findViewById(R.id.iv_up);
        ib_left = (ImageButton) findViewById(R.id.ib_left);
        ib_right = (ImageButton) findViewById(R.id.ib_right);
        tv_title = (TextView) findViewById(R.id.tv_title);

        iv_up.setVisibility(View.VISIBLE);
        ib_right.setImageResource(R.drawable.style_button_openinfo);
        iv_up.setVisibility(View.GONE);

        bt_combinerBox.setOnClickListener(this);
        bt_inverter.setOnClickListener(this);
        bt_temp.setOnClickListener(this);
        bt_report.setOnClickListener(this);
        ib_right.setOnClickListener(this);

        tv_title.setText(stationname);

        // The fragments are created once here, and the pager adapter gets them in this order,
        // which sets each page index and its matching tab number.
        fragment1 = new FragmentCombinerBox();
        fragment2 = new FragmentInverter();
        fragment3 = new FragmentEnvironmentTemp();
        fragment4 = new FragmentStatistics();

        fragmentList.add(fragment1);
        fragmentList.add(fragment2);
        fragmentList.add(fragment3);
        fragmentList.add(fragment4);

        // Highlights the first tab to match the pager's starting page 0.
        setNavigationBg(1);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // Pages are 0-based and tabs are 1-based: selecting page 2 highlights tab 3, the
                // temperature button.
                setNavigationBg(arg0 + 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        FragmentManager fm = getSupportFragmentManager();
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(fm, fragmentList);
        viewpager.setAdapter(adapter);
    }

    /**
     * Resets all four buttons to red text and their normal backgrounds, then gives white text and
     * the selected background to the tab numbered 1 to 4. Any other number leaves every tab
     * unselected. The temperature button uses the inverter shapes.
     */
    private void setNavigationBg(int from) {
        bt_combinerBox.setTextColor(getResources().getColor(R.color.red1));
        bt_inverter.setTextColor(getResources().getColor(R.color.red1));
        bt_temp.setTextColor(getResources().getColor(R.color.red1));
        bt_report.setTextColor(getResources().getColor(R.color.red1));

        bt_combinerBox.setBackgroundResource(R.drawable.shape_button_combinerbox_normal);
        bt_inverter.setBackgroundResource(R.drawable.shape_button_inverter_normal);
        bt_temp.setBackgroundResource(R.drawable.shape_button_inverter_normal);
        bt_report.setBackgroundResource(R.drawable.shape_button_report_normal);

        if (from == 1) {
            bt_combinerBox.setTextColor(getResources().getColor(R.color.white));
            bt_combinerBox.setBackgroundResource(R.drawable.shape_button_combinerbox_select);
        } else if (from == 2) {
            bt_inverter.setTextColor(getResources().getColor(R.color.white));
            bt_inverter.setBackgroundResource(R.drawable.shape_button_inverter_select);
        } else if (from == 3) {
            bt_temp.setTextColor(getResources().getColor(R.color.white));
            bt_temp.setBackgroundResource(R.drawable.shape_button_inverter_select);
        } else if (from == 4) {
            bt_report.setTextColor(getResources().getColor(R.color.white));
            bt_report.setBackgroundResource(R.drawable.shape_button_report_select);
        }
    }


    /**
     * Serves the pages from the list it is given, in list order, and holds that same list object
     * rather than a copy.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return list.get(arg0);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_combinerBox:
                setNavigationBg(1);
                // The tab is highlighted before the page changes; onPageSelected then highlights
                // the same tab again, so the two stay in step.
                viewpager.setCurrentItem(0);
                break;
            case R.id.bt_inverter:
                setNavigationBg(2);
                viewpager.setCurrentItem(1);
                break;
            case R.id.bt_temp:
                setNavigationBg(3);
                viewpager.setCurrentItem(2);
                break;
            case R.id.bt_report:
                setNavigationBg(4);
                viewpager.setCurrentItem(3);
                break;
            case R.id.ib_right:
                // Sends the stored station id, not a value from the current page, so every tab
                // opens the same station's info.
                Intent intent = new Intent(this, PowerStationInfoActivity.class);
                intent.putExtra(STATIONID, stationid);
                startActivity(intent);
                break;
            default:
                break;
        }

    }
}
