/*
 * Builds a two-page screen for one job across a date range. setOnCreate reads the job id, the
 * title and the begin and end extras. It expands begin..end into one string per day with listDays
 * and offers those days, plus an all-dates entry, in a spinner. The chosen day, the day array and
 * the job id go to PayCardNeedFragment through setJob at start and on every spinner change, while
 * PayCardEdFragment gets only the job id. Radio buttons and ViewPager pages follow each other in
 * both directions, and a matching activity result writes a money value into the first fragment.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.fragment.PayCardEdFragment;
import com.ixretec.company.fragment.PayCardNeedFragment;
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

/**
 * 工资卡结算管理
 */
public class PayCardActivity extends BaseMainActivity implements View.OnClickListener{
    private ViewPager viewPager;

    /**
     * Index 0 pairs with page 0 (payCardneed) and index 1 with page 1 (payCarded); onPageSelected
     * indexes this array by page position.
     */
    private RadioButton[] radioButtons=new RadioButton[2];

    private ArrayList<Fragment>fragments=new ArrayList<Fragment>();

    private PayCardNeedFragment payCardneed;
    private PayCardEdFragment payCarded;

    private Spinner spinner;
    private List<String>list=new ArrayList<String>();
    /**
     * Job id from the jopid extra, or -1 when the extra is absent; it is passed unchanged to both
     * fragments.
     */
    private int jopid=0;
    /**
     * Day strings behind the spinner. listDays replaces this array, and it stays a single empty
     * entry when the begin or end extra fails the check.
     */
    private String[] days={""};
    /**
     * The selected day. listDays sets it first, then the spinner, and it is empty when the
     * all-dates entry is chosen.
     */
    private String today="";

    @Override
    public void setOnCreate() {
        setTitle(getIntent().getStringExtra("jobTitle")+"的工资管理");
        setBaseMainContentView(R.layout.activity_paycard);

        //记录开始时间和结束时间
        String beginDate=getIntent().getStringExtra("begin");
        String endDate=getIntent().getStringExtra("end");
        jopid=getIntent().getIntExtra("jopid",-1);

        int selectedIndex=0;
        try {
            // The day list and spinner entries are filled only when isTextNotEmpty passes for both
            // extras. Otherwise list stays empty and days stays {""}.
            if(StaticIsTool.isTextNotEmpty(beginDate)&&StaticIsTool.isTextNotEmpty(endDate)){
                // If listDays throws ParseException, the loop below never runs and list stays
                // empty, without even the all-dates entry.
                days=listDays(StaticIsTool.formattoData(beginDate),StaticIsTool.formattoData(endDate));
                for (int i = 0; i <days.length ; i++) {
                    System.out.println(days[i]);
                    list.add(days[i]);
                    // listDays has already set today, either to the current day or to begin.
                    // selectedIndex becomes the spinner position of that day, or stays 0 if none
                    // matches.
                    if(today.equals(days[i])){
                        selectedIndex=i;
                    }
                }
                // The all-dates entry sits at index days.length, one past the last day. The
                // listener therefore matches it by text rather than indexing days.
                list.add("全部日期");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        viewPager= (ViewPager) findBaseMainViewById(R.id.id_ap_viewpager);

        radioButtons[0]=(RadioButton)findBaseMainViewById(R.id.id_ap_need);
        radioButtons[0].setChecked(true);
        radioButtons[0].setOnClickListener(this);

        radioButtons[1]=(RadioButton)findBaseMainViewById(R.id.id_ap_ed);
        radioButtons[1].setOnClickListener(this);

        spinner= (Spinner) findBaseMainViewById(R.id.id_ap_select);
        // The spinner shows list, so its positions are the day indices followed by the all-dates
        // entry.
        spinner.setAdapter(new CommonAdapter<String>(this,list,R.layout.item_onetext) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.onetextitem,item);
            }
        });

        payCardneed=new PayCardNeedFragment();
        payCarded=new PayCardEdFragment();

        // The fragments get the first day and the day array here, before the spinner listener is
        // attached.
        payCardneed.setJob(jopid,today,days);
        payCarded.setJob(jopid);

        fragments.add(payCardneed);
        fragments.add(payCarded);

        // Puts the spinner on the current day when it is in the range, otherwise on the first day.
        spinner.setSelection(selectedIndex,true);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
                if(list.get(position).equals("全部日期")){
                    today="";
                }else{
                    // Spinner positions 0..days.length-1 map one to one onto days, because list
                    // was filled from days in order.
                    today=days[position];
                }
                // Every spinner change sends the job to both fragments again; only payCardneed
                // gets the chosen day.
                payCardneed.setJob(jopid,today,days);
                payCarded.setJob(jopid);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        viewPager.setAdapter(new BuyViewPageAdapter(getSupportFragmentManager(),fragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                radioButtons[position].setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 将起始时间到结束时间之间的日期列出来
     * @param begin
     * @param end
     * @return
     * @throws ParseException
     */
    private String[] listDays(String begin,String end) throws ParseException {
        String reStr="";
        // Slashes become dashes so both ends parse with the yyyy-MM-dd pattern.
        begin=begin.replace("/","-");
        end=end.replace("/","-");
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        // The day alone, without the time of day, so the last day of the range counts as inside.
        Date now = sdf.parse(sdf.format(new Date()));
        // today starts as the current day. It is replaced by begin when the current day lies
        // outside the range or the range is a single day.
        today=sdf.format(now);
        // This compares the text, so two spellings of the same day take this branch; the loop then
        // adds nothing and days holds end alone.
        if(!begin.equals(end)){
            Date dateB=sdf.parse(begin);
            Date dateE=sdf.parse(end);

            if(now.after(dateE)||now.before(dateB)){
                today=begin;
            }

            // Each pass appends one day and moves dateB forward a day. A three-day range thus gets
            // its first two days from the loop, and end is appended after it. If end is before
            // begin, the loop does not run and days holds only end.
            while (dateB.before(dateE)) {
                reStr+=sdf.format(dateB)+";";
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dateB);
                calendar.add(Calendar.DAY_OF_YEAR,1);
                dateB=calendar.getTime();
            }
            // The last entry is end's own text after the slash replacement, not re-formatted, so
            // it has the loop entries' form only when end was already zero-padded yyyy-MM-dd.
            reStr+=end;
            days=reStr.split(";");
        }else{
            days=new String[1];
            days[0]=begin;
            today=begin;
        }
        // The days field is assigned as well as returned, and today is set too, so callers see
        // both side effects.
        return days;
    }

    @Override
    public void onClick(View view) {
        // Clicking a radio button moves the pager; the page-change listener then checks the same
        // button again.
        switch (view.getId()){
            case R.id.id_ap_need:
                radioButtons[0].setChecked(true);
                viewPager.setCurrentItem(0);
                break;

            case R.id.id_ap_ed:
                radioButtons[1].setChecked(true);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Double.valueOf throws NumberFormatException for text that is not a number and
        // NullPointerException when the money extra is missing. The value is written straight into
        // the fragment's money field.
        if(requestCode==101&&resultCode==200){
            payCardneed.money=Double.valueOf(data.getStringExtra("money"));
            System.out.println(payCardneed.money+"Activity onActivityResult");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
