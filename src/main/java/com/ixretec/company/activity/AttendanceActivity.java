/*
 * Shows the attendance list for one job over a range of days and lets the user mark workers as
 * arrived. setOnCreate reads the job id and date range from the launching intent. listDays builds
 * the day list and sets today, and requestDate then loads that day. The spinner, pull-to-refresh
 * and search submit all call requestDate again, using the page and search term held in fields.
 * Each successful response rebuilds or extends rows and, when no term is active, copies it into
 * allRows; initView then binds the shared adapter. Ticked rows collect applyIds, and
 * attendanceStatue posts the change and reloads the current day from page 1.
 */
package com.ixretec.company.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ixretec.company.BaseMainActivity;
import com.ixretec.company.R;
import com.ixretec.company.tool.ScreenUtils;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公司考勤页面
 */
public class AttendanceActivity extends BaseMainActivity implements View.OnClickListener {
    // 搜索框 日期选择框 考勤列表
    private SearchView searchText;
    /**
     * Lists every entry of days; picking one reloads the list for that day.
     */
    private Spinner selectDate;
    private ListView listView;
    // 列表适配器
    private CommonAdapter<JSONObject> adapter;
    /**
     * The rows the list adapter shows. Responses replace or extend it, and typing a search term
     * filters it in place.
     */
    private List<JSONObject> rows = new ArrayList<JSONObject>();
    /**
     * Holds the same JSONObject instances as rows rather than copies, so both lists share the row
     * objects.
     */
    private List<JSONObject> allRows = new ArrayList<JSONObject>();
    // 到岗人数显示
    private TextView workNumber;
    // 发工资 确认到岗
    private Button salary, allCome;
    // 分页下拉控件
    private PullToRefreshScrollView scrollView;
    /**
     * 1-based page index sent as PageIndex; each page asks for up to ten rows.
     */
    private int page = 1;
    /**
     * Job id from the "jopid" extra, or -1 when absent; sent as jobId and passed on to the pay
     * screen.
     */
    private int jopid = -1;
    /**
     * The single empty entry keeps days[0] and days[days.length - 1] valid in onClick even when no
     * range could be built.
     */
    private String[] days = { "" };
    // 今天日期
    private String today = "";
    /**
     * Sent as phoneOrName with every list request. While it is non-empty, responses do not refresh
     * allRows.
     */
    private String searchTextstring = "";
    // 选中的报名id列表
    private List<Integer> applyIds = new ArrayList<Integer>();
    // 到岗人数
    private int arrivedCount = 0;
    /**
     * Visible only while rows has entries.
     */
    private LinearLayout downButton;
    /**
     * Shared by every row's avatar load: placeholder while loading, default avatar on failure,
     * cached in memory and on disk.
     */
    public DisplayImageOptions options;

    /**
     * Setup order matters: listDays must run before the content view and spinner are built,
     * because it fills both days and today.
     */
    @SuppressLint("NewApi")
    @Override
    public void setOnCreate() {
        setTitle(getIntent().getStringExtra("jobTitle") + "的考勤管理");
        String begin = getIntent().getStringExtra("begin");
        String end = getIntent().getStringExtra("end");
        // The -1 default reaches the server as jobId when the extra is missing.
        jopid = getIntent().getIntExtra("jopid", -1);
        try {
            // If this check fails or parsing throws, days stays { "" } and today stays "". No
            // initial request is then sent, and the spinner shows one blank entry.
            if (StaticIsTool.isTextNotEmpty(begin) && StaticIsTool.isTextNotEmpty(end)) {
                // The two strings go through formattoData first; listDays then accepts them with
                // either slashes or dashes.
                days = listDays(StaticIsTool.formattoData(begin), StaticIsTool.formattoData(end));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The content view has to be set before any findBaseMainViewById lookup below.
        setBaseMainContentView(R.layout.activity_attendance);

        searchText = (SearchView) findBaseMainViewById(R.id.id_aattend_searchText);
        scrollView = (PullToRefreshScrollView) findBaseMainViewById(R.id.scr_view);
        selectDate = (Spinner) findBaseMainViewById(R.id.id_aattend_selectDate);
        listView = (ListView) findBaseMainViewById(R.id.id_aattend_listview);
        downButton = (LinearLayout) findBaseMainViewById(R.id.downbutton);

        // BOTH enables pull-down (header) and pull-up (footer); the listener tells them apart with
        // isHeaderShown and isFooterShown.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down restarts at page 1 so the response replaces the list, while a
                // pull-up asks for the next page and appends it.
                if (scrollView.isHeaderShown()) {
                    page = 1;
                    if (!today.equals("")) {
                        try {
                            requestDate(today);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This toast appears as soon as the request is queued, before any response
                    // arrives.
                    UtilsTool.setToast(getApplicationContext(), "已是最新数据");
                } else if (scrollView.isFooterShown()) {
                    // If this request fails, the error listener steps page back so the same page
                    // is asked for again.
                    page++;
                    if (!today.equals("")) {
                        try {
                            requestDate(today);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        workNumber = (TextView) findBaseMainViewById(R.id.id_aattend_number);
        salary = (Button) findBaseMainViewById(R.id.id_aattend_pay);
        salary.setOnClickListener(this);
        allCome = (Button) findBaseMainViewById(R.id.id_aattend_ed);
        allCome.setOnClickListener(this);

        List<String> list = new ArrayList<String>();
        // today was set by listDays above, so the first load is for the current day, or for
        // the first day of the range when the current day falls outside it.
        if (!today.equals("")) {
            try {
                requestDate(today);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Index of today within days, used as the spinner's first selection. It stays 0 when today
        // is not found, e.g. with days { "" }.
        int day = 0;
        for (int i = 0; i < days.length; i++) {
            list.add(days[i]);
            // With three days in the range and today equal to the second, day ends as 1.
            if (today.equals(days[i])) {
                day = i;
            }
        }
        // A separate local adapter of day strings for the spinner; it shadows the adapter field
        // used by the list.
        CommonAdapter<String> adapter = new CommonAdapter<String>(this, list, R.layout.item_onetext) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.onetextitem, item);
            }
        };
        selectDate.setAdapter(adapter);
        selectDate.setSelection(day, true);
        selectDate.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    System.out.println(days[position]);
                    // The request is sent with the picked day before today is updated. Refresh,
                    // paging and search all read today, so it must hold the picked day afterwards.
                    // A new day starts at its first page, which replaces the list.
                    page = 1;
                    // The search term still held in searchTextstring is sent along with the new
                    // day.
                    requestDate(days[position]);
                    today = days[position];
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // 头像显示设置
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.photoloading).showImageOnFail(R.drawable.ico_big_touxiang).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        searchText.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Clearing the term lets the next response refresh allRows, the unfiltered copy.
                searchTextstring = "";
                // Dropping focus keeps the soft keyboard from reopening on the closed view.
                searchText.setFocusable(false);
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                return true;
            }
        });
        searchText.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored first because requestDate reads searchTextstring into phoneOrName.
                searchTextstring = query;
                // 搜索方法
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    // The results start at their first page, which replaces the list.
                    page = 1;
                    // The server filters by the term for the current day. allRows is not refreshed
                    // while the term is non-empty.
                    requestDate(today);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // This filters rows by name or phone, starting again from allRows so that a shorter
                // term shows every row it matches. After a removal, i-- re-checks the element that
                // shifted into slot i.
                if (StaticIsTool.isTextNotEmpty(newText)) {
                    if (allRows.size() > 0) {
                        rows.clear();
                        rows.addAll(allRows);
                    }
                    for (int i = 0; i < rows.size(); i++) {
                        try {
                            // If a row lacks either key, getString throws before the removal, so
                            // that row is kept in the filtered list.
                            if (!rows.get(i).getString("stuName").contains(newText) && !rows.get(i).getString("phone").contains(newText)) {
                                rows.remove(i);
                                i--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // initView only refreshes the adapter, or hides the buttons when the filter
                    // left no rows.
                    initView();
                } else {
                    // Restore the list from allRows, the copy kept from the last unsearched
                    // response. If that copy is empty, rows is left as it is.
                    if (allRows.size() > 0) {
                        rows.clear();
                        rows.addAll(allRows);
                    }
                    initView();
                }
                // Set on every keystroke, so a later refresh or page load also sends the typed
                // text to the server.
                searchTextstring = newText;
                return true;
            }
        });
    }

    /**
     * 日期转化
     * 
     * @param rawBegin 开始日期
     * @param rawEnd 结束日期
     * @return 日期列表
     * @throws ParseException
     */
    private String[] listDays(String rawBegin, String rawEnd) throws ParseException {
        // Slashes become dashes so both separators parse with the yyyy-MM-dd pattern.
        String begin = rawBegin.replace("/", "-");
        String end = rawEnd.replace("/", "-");
        // One formatter is used for parsing and formatting, so every day string in days has the
        // same yyyy-MM-dd form.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The day alone, without the time of day, so the last day of the range counts as inside.
        Date date = sdf.parse(sdf.format(new Date()));
        // today is the current day unless the range excludes it, or the range is a single day.
        today = sdf.format(date);
        // Equal begin and end skip the loop and yield a one-day list whose only day is today, even
        // when that day is not the current one.
        if (!begin.equals(end)) {
            Date dateStart = sdf.parse(begin);
            Date dateStop = sdf.parse(end);
            String reStr = "";
            // Both bounds count as inside, because date has no time of day and before/after are
            // strict.
            if (date.after(dateStop) || date.before(dateStart)) {
                today = begin;
            }
            // The loop adds every day from begin up to the day before end; end is appended after
            // it. For a range of begin to begin plus two days, it adds two days, and appending end
            // gives three entries.
            while (dateStart.before(dateStop)) {
                reStr += sdf.format(dateStart) + ";";
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateStart);
                // Calendar.add moves across month and year boundaries, so ranges spanning them
                // still step one day at a time.
                cal.add(Calendar.DAY_OF_YEAR, 1);
                dateStart = cal.getTime();
            }
            // The last entry is the end string itself, with dashes, rather than a reformatted
            // date.
            reStr += end;
            this.days = reStr.split(";");
        } else {
            this.days = new String[1];
            this.days[0] = begin;
            today = begin;
        }
        // The result is also stored in this.days before returning, so the caller's assignment sets
        // the same array.
        return this.days;
    }

    /**
     * 请求数据
     * 
     * @param date 考勤日期
     */
    private void requestDate(String date) throws JSONException {
        // Every list load for a day, page and search term goes through here. The response either
        // replaces or extends rows, depending on page.
        JSONObject jsonObject = new JSONObject();
        // Command selects the server operation; the list response is read from ListGetAttenWork
        // and signinNum.
        jsonObject.put("Command", 118);
        jsonObject.put("jobId", jopid);
        jsonObject.put("jobdate", date);
        // Ten rows per page, so page 3 covers rows 21 to 30 of the day's list.
        jsonObject.put("PageSize", 10);
        jsonObject.put("PageIndex", page);
        jsonObject.put("phoneOrName", searchTextstring);
        reQueue(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A non-zero Result leaves rows and the view unchanged, and onRefreshComplete
                    // is not called on this path.
                    if (response.getInt("Result") == 0) {
                        // Page 1 replaces the list and later pages append: after page 2 returns
                        // ten rows, rows grows from 10 to 20.
                        if (page == 1) {
                            rows.clear();
                        }
                        // signinNum is read from every successful response, so the arrival count
                        // follows the latest page loaded.
                        arrivedCount = response.getInt("signinNum");
                        workNumber.setText("到岗人数：" + arrivedCount + "人");
                        JSONArray jsonArray = response.getJSONArray("ListGetAttenWork");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                rows.add(jsonArray.getJSONObject(i));
                            }
                        }
                        // An empty first page clears the list silently; only an empty later page
                        // shows the no-more-records toast.
                        if (jsonArray.length() == 0 && page != 1) {
                            UtilsTool.setToast(getApplicationContext(), "已无更多工作记录");
                        }
                        // allRows is refreshed only when no search term is active, so it keeps the
                        // unfiltered rows used to undo local filtering.
                        if (searchTextstring.equals("")) {
                            allRows.clear();
                            allRows.addAll(rows);
                        }
                        // initView binds the new rows and ends the pull-to-refresh animation.
                        initView();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same page is asked for again by the next pull.
                if (page > 1) {
                    page--;
                }
                // Ends the pull animation on failure, since initView is not reached on this path.
                scrollView.onRefreshComplete();
                UtilsTool.setToast(getApplicationContext(), "网络错误");
            }
        });
    }

    /**
     * 初始化列表信息
     */
    private void initView() {
        // With no rows, an existing adapter is refreshed to the empty list and the buttons are
        // hidden. If no adapter exists yet, only the refresh is completed.
        if (rows.size() > 0) {
            downButton.setVisibility(View.VISIBLE);
            // The adapter is built once around the rows instance. rows must only be cleared and
            // refilled, never reassigned, or the adapter would keep showing the old list.
            if (adapter == null) {
                adapter = new CommonAdapter<JSONObject>(getApplicationContext(), rows, R.layout.item_attendence) {
                    @Override
                    public void convert(com.ixretec.company.viewtool.ViewHolder helper, final JSONObject item) {
                        try {
                            RoundImageView imageView = helper.getView(R.id.id_itemps_image);
                            // The avatar URL is the shared image prefix followed by the row's
                            // logoImg path.
                            ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + item.getString("logoImg"), imageView, options);
                            LinearLayout linearLayout = helper.getView(R.id.select);
                            final ImageView select = helper.getView(R.id.id_itemps_imagebox);
                            // Rows are recycled, so the tick is set from applyIds and every click
                            // listener is rebound on each bind to capture the current item.
                            select.setSelected(applyIds.contains(item.getInt("applyId")));
                            linearLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The tick image's selected state decides whether this
                                        // click unticks or ticks.
                                        if (select.isSelected()) {
                                            select.setSelected(false);
                                            // applyIds holds applyId values of ticked rows.
                                            // Unticking removes the matching entry; ticking adds
                                            // one.
                                            for (int i = 0; i < applyIds.size(); i++) {
                                                if (applyIds.get(i) == item.getInt("applyId")) {
                                                    applyIds.remove(i);
                                                }
                                            }
                                        } else {
                                            select.setSelected(true);
                                            // applyIds is not cleared after a submit, so ticked
                                            // rows stay ticked when the day reloads.
                                            applyIds.add(item.getInt("applyId"));
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            helper.setText(R.id.id_itemps_name, item.getString("stuName"));
                            if (StaticIsTool.isTextNotEmpty(item.getString("d_content"))) {
                                helper.setText(R.id.id_itemps_dream, "梦想：" + item.getString("d_content"));
                            } else {
                                helper.setText(R.id.id_itemps_dream, "梦想：无");
                            }
                            helper.setText(R.id.id_itemps_worknumber, "工作次数：" + item.getInt("sumWork"));
                            // eval_avg is read as an int, so the score and the rating bar both
                            // show a whole number.
                            helper.setText(R.id.id_itemps_grade, item.getInt("eval_avg") + "分");
                            helper.setText(R.id.tv_ia_date, "报名时间：" + item.getString("addtime"));
                            helper.setText(R.id.tv_ia_datenumber, "工作日期：" + item.getString("jobdate"));
                            RatingBar ratingBar = helper.getView(R.id.id_itemps_ratingBar);
                            ratingBar.setRating(item.getInt("eval_avg"));
                            String info = "";
                            // stuSex 1 gives 男 and 2 gives 女; any other value leaves the prefix
                            // empty.
                            switch (item.getInt("stuSex")) {
                            case 1:
                                info = "  男  ";
                                break;
                            case 2:
                                info = "  女  ";
                                break;
                            }
                            info += "  " + item.getInt("ageYear") + "岁";

                            // Heights are shown only from 121 to 249 cm; outside that range spaces
                            // are appended in their place.
                            if (item.getInt("stuHeight") > 120 && item.getInt("stuHeight") < 250) {
                                info += "  " + item.getInt("stuHeight") + "cm";
                            } else {
                                info += "      ";
                            }
                            // state chooses the certification label. Any other value sets no text,
                            // so a recycled row keeps its earlier label.
                            switch (item.getInt("state")) {
                            case 0:
                                helper.setText(R.id.id_itemps_information, info + "  未认证");
                                break;
                            case 1:
                                helper.setText(R.id.id_itemps_information, info + "  认证中");
                                break;
                            case 2:
                                helper.setText(R.id.id_itemps_information, info + "  认证成功");
                                break;
                            case -1:
                                helper.setText(R.id.id_itemps_information, info + "  认证失败");
                                break;
                            }
                            LinearLayout layout = helper.getView(R.id.student);
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getApplicationContext(), StudentActivity.class);
                                    try {
                                        intent.putExtra("stuid", item.getInt("s_userId"));
                                        // stype 200 is passed with the student's user id to
                                        // StudentActivity.
                                        intent.putExtra("stype", 200);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Button nButton = helper.getView(R.id.btn_ia_n);
                            Button yButton = helper.getView(R.id.btn_ia_y);
                            // signinState 0 shows only the arrived button (yButton) and 1 shows
                            // only the not-arrived button (nButton). Other values leave both as a
                            // recycled row had them.
                            switch (item.getInt("signinState")) {
                            case 0:
                                nButton.setVisibility(View.GONE);
                                yButton.setVisibility(View.VISIBLE);
                                yButton.setClickable(true);
                                yButton.setSelected(false);
                                break;
                            case 1:
                                yButton.setVisibility(View.GONE);
                                nButton.setVisibility(View.VISIBLE);
                                nButton.setClickable(true);
                                nButton.setSelected(false);
                                break;
                            }
                            nButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // A single row's button sends just its own applyId, as a
                                        // string, with state 0 here and 1 below.
                                        attendanceStatue(item.getInt("applyId") + "", 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            yButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        attendanceStatue(item.getInt("applyId") + "", 1);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
                // The list is sized to its rows only when the adapter is first set; later updates
                // only notify the adapter.
                ScreenUtils.setListViewHeightBasedOnChildren(listView);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                downButton.setVisibility(View.GONE);
            }
        }
        scrollView.onRefreshComplete();
    }

    /**
     * 考勤
     * 
     * @throws JSONException
     */
    public void attendanceStatue(String applyIdList, int statue) throws JSONException {
        // applyIdList is a comma-separated string of ids: one id from a row button, or every
        // ticked id from the confirm button.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Command", 119);
        jsonObject.put("applyidList", applyIdList);
        jsonObject.put("signinState", statue);
        System.out.println(jsonObject.toString());
        // The progress dialog is shown here and dismissed in both the success and error listeners.
        dialog.show();
        reQueue(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();
                try {
                    // A negative Result shows the server's ErrorMsg. Otherwise the current day is
                    // reloaded from its first page so the buttons and the arrival count reflect the
                    // change.
                    if (response.getInt("Result") < 0) {
                        UtilsTool.setToast(getApplicationContext(), response.getString("ErrorMsg"));
                    } else {
                        // A successful change reloads the current day from page 1, replacing rows
                        // so the buttons and arrival count are refreshed.
                        page = 1;
                        requestDate(today);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.id_aattend_pay:
            // 跳转到发工资界面
            Intent intent = new Intent(this, PayCardActivity.class);
            // The first and last days of the range are passed on; with days { "" } both are empty
            // strings.
            intent.putExtra("begin", days[0]);
            intent.putExtra("end", days[days.length - 1]);
            intent.putExtra("jopid", jopid);
            intent.putExtra("jobTitle", getIntent().getStringExtra("jobTitle"));
            startActivity(intent);
            break;
        case R.id.id_aattend_ed:
            // Ids are joined with commas and the trailing one is cut off. For applyIds [5, 8],
            // joinedIds is "5,8," and "5,8" is sent.
            String joinedIds = "";
            for (int applyId : applyIds) {
                joinedIds += applyId + ",";
            }
            if (!joinedIds.equals("")) {
                try {
                    attendanceStatue(joinedIds.substring(0, joinedIds.length() - 1), 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                UtilsTool.setToast(getApplicationContext(), "请选择学生！");
            }
            break;
        }

    }
}
