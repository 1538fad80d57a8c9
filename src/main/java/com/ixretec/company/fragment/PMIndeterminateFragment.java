/*
 * Shows the signed-in user's jobs requested with jobState 0 as a pull-to-refresh list of ten rows
 * per page, and lets each row open the job's detail or edit screen or cancel the job. onCreateView
 * builds or reuses the view and wires the pull handlers. A pull-down or the tab becoming visible
 * resets page to 1, a pull-up advances it, and both call requestDateList, whose answer is merged
 * into list and shown by initView through one adapter. cancel sends a state change for one job
 * and, on success, removes it from list locally instead of reloading.
 */
package com.ixretec.company.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.R;
import com.ixretec.company.activity.PromulgatorActivity;
import com.ixretec.company.activity.PromulgatorShowActivity;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.StaticIsTool;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PMIndeterminateFragment extends Fragment {
    /**
     * Kept across onCreateView calls, so the list view, its adapter and the loaded rows survive
     * when the view is destroyed and made again.
     */
    private View rootView;
    private PullToRefreshListView listView;
    private CompanyDate date;
    private UserLogin user;
    private RequestQueue requestQueue;
    /**
     * Rows of every loaded page, in order. The adapter reads this same object, so both loading and
     * cancel change it in place and then notify.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * One-based index of the page last asked for. Page 1 replaces the list and higher pages append
     * to it.
     */
    private int page = 1;
    /**
     * Created on the first non-empty answer and only notified after that.
     */
    private CommonAdapter<JSONObject> adapter;
    public DisplayImageOptions options;
    /**
     * Shown by cancel while its request is pending.
     */
    private ProgressDialog dialog;
    /**
     * Stored so the network callbacks can call initView, which needs an inflater.
     */
    private LayoutInflater inflater;
    /**
     * Empty-state text, shown only while no rows have been loaded since the fragment was made.
     */
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Widgets are looked up only on the first inflation, and later calls reuse them along with
        // the adapter already set on the list.
        if(rootView == null){
            rootView =  inflater.inflate(R.layout.fragment_pm_indeterminate,container,false);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.id_fpmi_listview);
            textView = (TextView) rootView.findViewById(R.id.tv_nomol);
        }
        // Detach the cached root view from its previous parent before reusing it
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent!=null){
            parent.removeView(rootView);
        }
        // The user read here gates every load. It stays null when nobody is logged in, and then no
        // request is sent.
        date = (CompanyDate) getActivity().getApplicationContext();
        user = date.getLandStatue();
        // A new queue is built on every onCreateView call, and onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(getActivity());
        dialog = UtilsTool.newdowndialog(getActivity());
        // BOTH lets the list be pulled down to reload from page 1 and pulled up to load the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                // A pull-down restarts at page 1 so the answer clears the list. The toast below
                // appears even if no request is sent.
                if(listView.isHeaderShown()){
                    page = 1;
                    if(user != null){
                        try {
                            requestDateList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    UtilsTool.setToast(getActivity().getApplicationContext(), "已是最新数据");
                }else if(listView.isFooterShown()){
                    // With two pages shown page becomes 3, and a full answer appends ten more
                    // rows.
                    page ++;
                    if(user != null){
                        try {
                            requestDateList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
        // Icons show a loading drawable while fetching and a fallback on failure, and RGB_565
        // decodes each pixel into 2 bytes.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.photoloading)
                .showImageOnFail(R.drawable.ico_big_touxiang)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return rootView;
    }
    /**
     * Queues one page request and returns at once, so the list changes only in the callback on the
     * main thread. user must be non-null, which every caller checks.
     */
    private void requestDateList() throws JSONException {
        listView.setRefreshing();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Command",113);
        jsonObject.put("UserId",user.getUserId());
        // jobState 0 is what sets this list apart from the sibling fragment, which sends 3 with
        // the same command 113.
        jsonObject.put("jobState",0);
        jsonObject.put("PageSize",10);
        jsonObject.put("PageIndex",page);
        // The URL carries UtilsTool.getDigest of the exact JSON body, so the body must be complete
        // before this call.
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                UtilsTool.mxgjUrl+UtilsTool.getDigest(jsonObject.toString(),true),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If ListComJob is missing, this throws before the list is cleared,
                            // so the list is left unchanged.
                            JSONArray array = response.getJSONArray("ListComJob");
                            // The first page replaces the old rows, and later pages are added
                            // after them.
                            if(page == 1){
                                list.clear();
                            }
                            if(array.length()>0) {
                                for (int i = 0; i < array.length(); i ++) {
                                    list.add(array.getJSONObject(i));
                                }
                            }
                            // An empty later page leaves page at that index, so the next pull-up
                            // asks for the one after it.
                            if(array.length() == 0 && page != 1){
                                UtilsTool.setToast(getActivity().getApplicationContext(), "已无更多工作记录");
                            }
                            initView(inflater);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A bad answer ends the refresh, and a failed later page is asked for
                            // again by the next pull-up.
                            listView.onRefreshComplete();
                            if(page > 1){
                                page --;
                            }
                            UtilsTool.setToast(getActivity(), "网络错误");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // For example, if page 2 fails, page goes back to 1 and the next pull-up
                        // asks for 2 again. Page 1 is never lowered.
                        UtilsTool.setToast(getActivity(), "网络错误");
                        listView.onRefreshComplete();
                        if(page > 1){
                            page --;
                        }
                    }
                }
        );
        requestQueue.add(objectRequest);
    }
    /**
     * Sends command 112 with jobState -2 for one job. Only an answer whose Result is 1 changes the
     * list, and the rows are not reloaded from the server.
     */
    private void cancel(final int jobId) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Command",112);
        jsonObject.put("jobId",jobId);
        jsonObject.put("jobState",-2);
        // Shown before the request is queued, and each callback path closes it before doing
        // anything else.
        dialog.show();
        JsonObjectRequest objectRequest = new JsonObjectRequest(
                UtilsTool.mxgjUrl + UtilsTool.getDigest(jsonObject.toString(),true),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        try {
                            if(response.getInt("Result") == 1){
                                // Finds the row with this job id and drops it, then initView
                                // notifies the adapter so the row disappears without a reload.
                                for (int i = 0; i < list.size(); i++) {
                                    if(list.get(i).getInt("jobId") == jobId){
                                        list.remove(i);
                                    }
                                }
                                initView(inflater);
                            }else {
                                // Any other Result shows the server's ErrorMsg text.
                                UtilsTool.setToast(getActivity(),response.getString("ErrorMsg"));
                            }
                        } catch (JSONException e) {
                            // A missing Result or ErrorMsg field is only logged, and the dialog is
                            // already closed by then.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network failure only closes the dialog, so the row stays and no
                        // message is shown.
                        dialog.dismiss();
                    }
                }
        );
        requestQueue.add(objectRequest);

    }
    /**
     * Chooses between the list and the empty-state text and always ends the refresh, so both
     * loading and cancel end up here.
     */
    private void initView(LayoutInflater inflater){
        if(list.size()>0){
            textView.setVisibility(View.GONE);
            // The adapter holds a reference to list, so it is built once and later changes need
            // only a notify.
            if(adapter == null){
                adapter = new CommonAdapter<JSONObject>(inflater,list,R.layout.item_pm_indeterminate) {
                    @Override
                    public void convert(ViewHolder holder, final JSONObject obj) {
                        try {
                            RoundImageView imageView = (RoundImageView) holder.getView(R.id.id_pm_image);
                            ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl + obj.getString("jobTypeImage"),imageView, options);
                            holder.setText(R.id.id_pm_jop, obj.getString("jobTitle"));
                            holder.setText(R.id.id_pm_money,obj.getString("money")+"元/" + obj.getString("moneyUnit"));
                            holder.setText(R.id.id_pm_xuyao, "招聘人数：" + obj.getInt("personNum"));
                            holder.setText(R.id.id_pm_baoming, "报名人数：" + obj.getInt("applyNum"));
                            holder.setText(R.id.id_pm_shiji,"录用人数：" + obj.getInt("alreadyNum"));
                            LinearLayout ll = (LinearLayout) holder.getView(R.id.id_pm_parent);
                            // obj is final, so each listener acts on this row's job even after the
                            // view is reused for another row.
                            ll.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity().getApplicationContext(),PromulgatorShowActivity.class);
                                    try {
                                        intent.putExtra("jopid",obj.getInt("jobId"));
                                        intent.putExtra("stype",200);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The edit button opens PromulgatorActivity with the job id under
                            // jopid and stype 201, while the row itself opens the detail screen
                            // with stype 200.
                            Button xiugai = (Button) holder.getView(R.id.btn_ipm_x);
                            xiugai.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getActivity().getApplicationContext(),PromulgatorActivity.class);
                                    try {
                                        intent.putExtra("jopid",obj.getInt("jobId"));
                                        intent.putExtra("stype",201);
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            Button quxiao = (Button) holder.getView(R.id.btn_ipm_q);
                            quxiao.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The cancel request is sent as soon as the button is
                                        // tapped.
                                        cancel(obj.getInt("jobId"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The dates are parsed after the listeners are set, so a row with a bad
                            // date still gets its own listeners, not those of a recycled view's row.
                            String begin = obj.getString("beginDate");
                            String end = obj.getString("endDate");
                            // formattoData reformats each raw date, and a ParseException leaves
                            // the previous time text in the row.
                            holder.setText(R.id.id_pm_time,"工作时间：" + StaticIsTool.formattoData(begin) + "~" + StaticIsTool.formattoData(end));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }else {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }else {
                textView.setVisibility(View.VISIBLE);
            }
        }
        // Ends the pull indicator in every branch, including after a cancel that empties the list.
        listView.onRefreshComplete();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fetches page 1 again each time the tab becomes visible, so the answer replaces the list.
        // This can be called before onCreateView. user is still null then, and because user is set
        // only after listView is found, the check also keeps listView from being used too early.
        if(isVisibleToUser){
            if(user != null){
                page = 1;
                try {
                    requestDateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onPause() {
        // Closes the dialog if a cancel is still pending when the screen pauses. The pending
        // answer can still change the list after that.
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels every pending request, so no answer reaches a fragment whose screen is gone.
        UtilsTool.stopQueue(requestQueue);
        super.onDestroyView();
    }
}
