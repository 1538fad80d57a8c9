/*
 * Shows a paged list of messages in a pull-to-refresh list. loadViewLayout wires up the list and
 * issues the first request. A pull-down resets page to 1, a pull-up advances it, and each then
 * calls requestDateList, which sends a command-133 JSON request through reQueue. A good response
 * appends the returned ListMessage entries to list, clearing it first when page is 1, and initView
 * then binds or refreshes the adapter and ends the refresh animation. page must be set before
 * requestDateList reads it.
 */
package com.ixretec.company.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.BaseMenuActivity;
import com.ixretec.company.R;
import com.ixretec.company.bean.CompanyCenter;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息中心
 *
 */
public class NewsActivity extends BaseMenuActivity{
    private PullToRefreshListView listView;
    private CommonAdapter<JSONObject> adapter;
    /**
     * Holds every message loaded so far across pages. It is cleared only when a page-1 response
     * arrives and is never reassigned, so the adapter built on it in initView keeps the same
     * object.
     */
    private List<JSONObject>list=new ArrayList<JSONObject>();
    /**
     * 1-based index of the last page asked for; the failure paths in requestDateList step it back.
     */
    private int page=1;

    @Override
    protected void loadViewLayout() {
        setBaseMenuContentView(R.layout.activity_news);
        listView= (PullToRefreshListView) findBaseMenuViewById(R.id.id_news_listview);
        setHeadTitleText("消息中心");
        setAddedVisible(false,false);
        // BOTH enables pull-down and pull-up, and onRefresh tells them apart with isHeaderShown
        // and isFooterShown.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if(listView.isHeaderShown()){
                    // Pull-down starts over at page 1, so the response handler clears list before
                    // adding the first page again.
                    page=1;
                    if(date.getLandStatue()!=null){
                        try {
                            requestDateList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This toast is posted as soon as the pull-down is handled, not after the
                    // response arrives.
                    UtilsTool.setToast(getApplicationContext(),"已是最新数据");
                }
                else if(listView.isFooterShown()){
                    // Pull-up asks for the next page. If that request then fails, the response or
                    // error handler steps page back, so the following pull-up asks for the same
                    // page again.
                    page++;
                    if(date.getLandStatue()!=null){
                        try {
                            requestDateList();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        // The first load runs only when date.getLandStatue() is non-null, because requestDateList
        // reads its user id.
        if(date.getLandStatue()!=null){
            try {
                requestDateList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求列表
     * @throws JSONException
     */
    private void requestDateList() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("Command",133);
        jsonObject.put("msg_receiver",date.getLandStatue().getUserId());
        // The page size is fixed at 10, so with page 3 the request carries PageSize 10 and
        // PageIndex 3.
        jsonObject.put("PageSize",10);
        jsonObject.put("PageIndex",page);
        System.out.println(jsonObject.toString());

        reQueue(jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    System.out.println(response.toString());
                    // A Result of 0 or less is handled like a network error: nothing is added, the
                    // refresh indicator stops and page is rolled back.
                    if(response.getInt("Result")>0){
                        if(page==1){
                            list.clear();
                        }
                        JSONArray array=response.getJSONArray("ListMessage");
                        for (int i = 0; i <array.length() ; i++) {
                            list.add(array.getJSONObject(i));
                        }
                        // An empty page still goes through initView so the refresh indicator
                        // stops, and in this case page is not stepped back.
                        if(array.length()==0){
                            if(page!=1){
                                UtilsTool.setToast(getApplicationContext(),"已无更多工作记录");
                            }
                        }
                        initView();
                    }else{
                        UtilsTool.setToast(getApplicationContext(),"网络错误");
                        listView.onRefreshComplete();
                        if(page>1){
                            page--;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilsTool.setToast(getApplicationContext(),"网络错误");
                // The error path never reaches initView, so the refresh indicator has to be
                // stopped here, and a page a pull-up moved to is stepped back.
                listView.onRefreshComplete();
                if(page>1){
                    page--;
                }
            }
        });
    }

    /**
     * 设置数据
     */
    private void initView(){
        // With no items and no adapter yet, nothing is attached and only the refresh indicator is
        // stopped.
        if(list.size()>0){
            if(adapter==null){
                // The adapter is built once over list. Later loads change list in place and only
                // call notifyDataSetChanged.
                adapter=new CommonAdapter<JSONObject>(this,list,R.layout.item_news) {
                    @Override
                    public void convert(ViewHolder helper, JSONObject item) {
                        try {
                            // A missing field makes getString throw; the exception is printed and
                            // the remaining fields of that row are skipped.
                            helper.setText(R.id.id_newsitem_date,item.getString("publish_time"));
                            helper.setText(R.id.id_newsitem_title,item.getString("msg_title"));
                            helper.setText(R.id.id_newsitem_content,item.getString("msg_content"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                listView.setAdapter(adapter);
            }else{
                adapter.notifyDataSetChanged();
            }
        }else{
            if(adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        listView.onRefreshComplete();
    }

    @Override
    public void onCenterLoaded(CompanyCenter center) {

    }

    @Override
    protected void onOtherClick(View view) {

    }

    @Override
    protected void setOnActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onResume() {
        setThirdtpage();
        setLeftImage();
        super.onResume();
    }
}
