/*
 * Shows four job-position lists as ViewPager pages, chosen with four radio buttons. loadViewLayout
 * creates one fragment per tab, registers the activity as click listener for each button and adds
 * a page-change listener that checks the button for the page shown. onOtherClick handles the other
 * direction: it checks the button, moves the pager and flags that fragment visible. The header
 * title comes from the company center, both when onCenterLoaded delivers it and from the cached
 * copy on resume.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.ixretec.company.BaseMenuActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.fragment.PMCompleteFragment;
import com.ixretec.company.fragment.PMIndeterminateFragment;
import com.ixretec.company.fragment.PMNowFragment;
import com.ixretec.company.fragment.PMUnsanctionedFragment;
import com.ixretec.company.viewtool.BuyViewPageAdapter;

import java.util.ArrayList;

/**
 * 职位管理
 *
 */
public class PositionManagmentActivity extends BaseMenuActivity {
    private ViewPager viewPager;
    /**
     * Index i here, the order of fragments and the ViewPager page i all refer to the same tab, so the
     * four must stay in the same order.
     */
    private RadioButton[] radioButtons = new RadioButton[4];

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Kept as fields so onOtherClick can reach the fragment of a tab; they are the same objects
     * held in fragments.
     */
    private Fragment now;
    private Fragment indetminate;
    private Fragment unsanctioned;
    private Fragment complete;

    @Override
    protected void loadViewLayout() {
        setBaseMenuContentView(R.layout.activity_pmanagement);
        radioButtons[0] = (RadioButton) findBaseMenuViewById(R.id.id_pm_now);
        // The activity itself is the listener, and the four tab ids are matched in onOtherClick.
        radioButtons[0].setOnClickListener(this);
        radioButtons[0].setChecked(true);

        radioButtons[1] = (RadioButton) findBaseMenuViewById(R.id.id_pm_indeterminate);
        radioButtons[1].setOnClickListener(this);

        radioButtons[2] = (RadioButton) findBaseMenuViewById(R.id.id_pm_unsanctioned);
        radioButtons[2].setOnClickListener(this);

        radioButtons[3] = (RadioButton) findBaseMenuViewById(R.id.id_pm_complete);
        radioButtons[3].setOnClickListener(this);

        viewPager = (ViewPager) findBaseMenuViewById(R.id.id_pm_viewpager);

        now = new PMNowFragment();
        indetminate = new PMIndeterminateFragment();
        unsanctioned = new PMUnsanctionedFragment();
        complete = new PMCompleteFragment();

        fragments.add(now);
        fragments.add(indetminate);
        fragments.add(unsanctioned);
        fragments.add(complete);

        viewPager.setAdapter(new BuyViewPageAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is in 0..3, because fragments holds four pages, one per button.
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setAddedVisible(true, false);
    }

    @Override
    protected void setOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCenterLoaded(CompanyCenter center) {
        // Falls back to the phone when the company name is empty. getComName must not return null
        // here, or isEmpty throws.
        if (center.getComName().isEmpty()) {
            setHeadTitleText(center.getPhone());
        } else {
            setHeadTitleText(center.getComName());
        }
    }

    @Override
    protected void onOtherClick(View view) {
        switch (view.getId()) {
            case R.id.id_pm_now:
                radioButtons[0].setChecked(true);
                viewPager.setCurrentItem(0);
                // After the pager moves, setUserVisibleHint(true) is also called directly on the
                // fragment for the chosen tab.
                now.setUserVisibleHint(true);
                break;

            case R.id.id_pm_indeterminate:
                radioButtons[1].setChecked(true);
                viewPager.setCurrentItem(1);
                indetminate.setUserVisibleHint(true);
                break;

            case R.id.id_pm_unsanctioned:
                radioButtons[2].setChecked(true);
                viewPager.setCurrentItem(2);
                unsanctioned.setUserVisibleHint(true);
                break;

            case R.id.id_pm_complete:
                radioButtons[3].setChecked(true);
                viewPager.setCurrentItem(3);
                complete.setUserVisibleHint(true);
                break;
        }
    }

    @Override
    protected void onResume() {
        setDefaultpage();

        // Applies the same title rule from the cached center on resume, only if one has already
        // been loaded. onCenterLoaded handles a center delivered later.
        if (date.getCompanyCenter() != null) {
            if (date.getCompanyCenter().getComName().isEmpty()) {
                setHeadTitleText(date.getCompanyCenter().getPhone());
            } else {
                setHeadTitleText(date.getCompanyCenter().getComName());
            }
        }
        setLeftImage();
        super.onResume();
    }
}
