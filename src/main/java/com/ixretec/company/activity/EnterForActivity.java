/*
 * Shows a job's sign-ups in three tabs hosted in a ViewPager, with a spinner to filter them by
 * day. setOnCreate reads the job id and its begin and end dates from the intent. It expands the
 * range into one string per day with listDays and gives each fragment the job id and the selected
 * day through setJob. The spinner, the radio buttons and the page-change listener all rely on the
 * shared today, days and list fields. They also rely on each tab having the same index in
 * radioButtons, fragments and the pager.
 */
package com.ixretec.company.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.fragment.EnteredForFragment;
import com.ixretec.company.fragment.EnteringForFragment;
import com.ixretec.company.fragment.EnterrefuseForFragment;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.viewtool.BuyViewPageAdapter;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EnterForActivity extends BaseMainActivity implements View.OnClickListener{
	/**
	 * Job id from the intent; it is -1 when the extra is absent.
	 */
	private int jopid;
	private EnteringForFragment enteringForFragment;
	private EnteredForFragment enteredForFragment;
	private EnterrefuseForFragment enterrefuseForFragment;
	private RadioButton[] radioButtons = new RadioButton[3];
	private ViewPager viewPager;
	private Spinner spinner;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * One-entry placeholder used when no date range is given; listDays replaces it.
	 */
	private String[] days = new String[]{""};
	/**
	 * Day currently used as the filter; an empty string means all dates.
	 */
	private String today = "";
	/**
	 * Spinner entries are a leading all-dates entry followed by each day, so spinner position p
	 * maps to days[p - 1].
	 */
	private List<String> list = new ArrayList<String>();
	@Override
	public void setOnCreate() {
		setTitle(getIntent().getStringExtra("jobTitle")+"的报名管理");
		setBaseMainContentView(R.layout.activity_enterfor);
		String begin=getIntent().getStringExtra("begin");
		String end = getIntent().getStringExtra("end");
		jopid = getIntent().getIntExtra("jopid", -1);
		try {
			if (StaticIsTool.isTextNotEmpty(begin)&&StaticIsTool.isTextNotEmpty(end)) {
				days = listDays(StaticIsTool.formattoData(begin),StaticIsTool.formattoData(end));
				list.add("全部日期");
				// listDays has just set today, but this reset means the fragments first receive an
				// empty day and show all dates until the user picks one.
				today="";
				for (int i = 0; i < days.length; i++) {
					System.out.println(days[i]);
					list.add(days[i]);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewPager=(ViewPager)findBaseMainViewById(R.id.id_ae_viewpager);
		radioButtons[0] = (RadioButton)findBaseMainViewById(R.id.id_ae_ing);
		radioButtons[0].setOnClickListener(EnterForActivity.this);
		radioButtons[0].setChecked(true);
		radioButtons[1] = (RadioButton)findBaseMainViewById(R.id.id_ae_ed);
		radioButtons[1].setOnClickListener(EnterForActivity.this);
		radioButtons[2] = (RadioButton)findBaseMainViewById(R.id.id_ae_refuse);
		radioButtons[2].setOnClickListener(EnterForActivity.this);
		spinner = (Spinner)findBaseMainViewById(R.id.id_ae_all);
		spinner.setAdapter(new CommonAdapter<String>(EnterForActivity.this, list, R.layout.item_onetext) {
			@Override
			public void convert(ViewHolder helper, String item) {
				helper.setText(R.id.onetextitem, item);
			}
		});
		enteringForFragment=new EnteringForFragment();
		fragments.add(enteringForFragment);
		enteredForFragment=new EnteredForFragment();
		fragments.add(enteredForFragment);
		enterrefuseForFragment=new EnterrefuseForFragment();
		fragments.add(enterrefuseForFragment);
		System.out.println(today+"qqqqqqqqq");
		// The fragments are given the job before the pager attaches them; only the second one also
		// receives the full day array.
		enteringForFragment.setJob(jopid,today);
		enteredForFragment.setJob(jopid,today,days);
		enterrefuseForFragment.setJob(jopid,today);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the all-dates entry, and any other position is shifted by one to
				// index days. For example, position 2 selects days[1], the second day of the
				// range.
				if (list.get(position).equals("全部日期")) {
					today="";
				} else {
					today=days[position-1];
				}
				enteringForFragment.setJob(jopid,today);
				enteredForFragment.setJob(jopid,today,days);
				enterrefuseForFragment.setJob(jopid,today);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		viewPager.setAdapter(new BuyViewPageAdapter(getSupportFragmentManager(), fragments));
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			@Override
			public void onPageSelected(int position) {
				// Keeps the radio buttons in step when the user swipes, mirroring what onClick
				// does for taps.
				radioButtons[position].setChecked(true);
			}});
	}
	
	/** 
	 * 返回从开始日期到结束日期的每一天（yyyy-MM-dd），并设置 today
	 */
	private String[] listDays(String beg,String en) throws ParseException {
		// Slashes are replaced so that dates separated by either "/" or "-" parse with the
		// yyyy-MM-dd pattern.
		String begin=beg.replace("/", "-");
		String end=en.replace("/", "-");
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String reStr="";
		Date time = new Date();
		today=sdf.format(time);
		// The single-day shortcut compares strings, so identical inputs return one day without
		// parsing.
		if (!begin.equals(end)) {
			Date beginDate = sdf.parse(begin);
			Date  endDate= sdf.parse(end);
			// When the current time lies outside the range, today falls back to the first day.
			if (time.after(endDate)||time.before(beginDate)) {
				today=begin;
			}
			// The loop adds each day from begin up to but not including end, and end is then
			// appended as text. A three-day range gives two loop entries plus end. If begin is
			// after end, the loop never runs and only end is returned.
			while (beginDate.before(endDate)) {
				reStr+=sdf.format(beginDate)+";";
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(beginDate);
				calendar.add(Calendar.DAY_OF_YEAR, 1);// 日期加1天
				beginDate = calendar.getTime();
			}
			reStr+=end;
			// The result is also stored in the days field, which the spinner listener reads.
			days=reStr.split(";");
		} else { 
			days=new String[1];
			days[0]=begin;
			today=begin;
		}
        return days;
	}


	@Override
	public void onClick(View v) {
		// Checking the button, switching the page and calling setUserVisibleHint(true) on the
		// fragment together make a tap act like a swipe to that tab.
		switch (v.getId()) {
		case R.id.id_ae_ing:
			radioButtons[0].setChecked(true);
			viewPager.setCurrentItem(0);
			enteringForFragment.setUserVisibleHint(true);
			break;
		case R.id.id_ae_ed:
			radioButtons[1].setChecked(true);
			viewPager.setCurrentItem(1);
			enteredForFragment.setUserVisibleHint(true);
			break;
		case R.id.id_ae_refuse:
			radioButtons[2].setChecked(true);
			viewPager.setCurrentItem(2);
			enterrefuseForFragment.setUserVisibleHint(true);
			break;
		default:
			break;
		}
	}

}
