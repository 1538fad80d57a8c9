/*
 * Shows the pay records for one job in a pull-to-refresh list and lets the user start a salary
 * payment for any row. onCreateView builds the view once, then asks for page 1 through
 * requestDateList. The response fills the shared list, and initView binds that list through a
 * single adapter. A tap on a row's pay button saves that row's user and phone, then opens
 * ReviseActivity with request 103. A nonzero amount coming back from it opens PaySalaryActivity
 * with request 105, and result 102 from that screen reloads page 1.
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
import com.ixretec.company.activity.PaySalaryActivity;
import com.ixretec.company.activity.ReviseActivity;
import com.ixretec.company.bean.UserLogin;
import com.ixretec.company.tool.CompanyDate;
import com.ixretec.company.tool.UtilsTool;
import com.ixretec.company.view.RoundImageView;
import com.ixretec.company.viewtool.CommonAdapter;
import com.ixretec.company.viewtool.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCardEdFragment extends Fragment {
    private View rootView;
    private PullToRefreshListView listView;
    private UserLogin user;
    private CompanyDate cpdate;
    private RequestQueue requestQueue;
    /**
     * Backing rows for the adapter, which receives this list when it is created. A page-1 response
     * clears it and every response appends to it, so it is changed in place and never replaced.
     */
    private List<JSONObject> list = new ArrayList<>();
    private ProgressDialog dialog;
public DisplayImageOptions options;
    private LayoutInflater inflater;
    private CommonAdapter<JSONObject> adapter;
    private TextView textView;
    private CompanyDate companyDate;
    /**
     * One-based PageIndex sent with each request. A bottom pull raises it before the request, and
     * a failed or empty page lowers it again, but never below 1.
     */
    private int page = 1;
    /**
     * Job whose records are listed. -1 blocks every load; the default 0 still loads.
     */
    private int jopid = 0;
    /**
     * s_userId and phone hold the row whose pay button was tapped last, because the result from
     * ReviseActivity arrives in onActivityResult without that row.
     */
    private int s_userId;
    private String phone;

    /**
     * Must be called before onCreateView for the first load to use this job.
     */
    public void setJob(int jopid) {
        this.jopid = jopid;
    }

    private String[] date = {""};
    private String today = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The view tree and image options are built only on the first call; later calls reuse
        // rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_ap_ed, container, false);
            listView = (PullToRefreshListView) rootView.findViewById(R.id.id_ape_listview);
            textView = (TextView) rootView.findViewById(R.id.tv_nomol);  
            options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.photoloading)
            .showImageOnFail(R.drawable.ico_big_touxiang)
            .cacheInMemory(true).cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();                
        }
        companyDate = (CompanyDate) getActivity().getApplicationContext();

        // A reused rootView may still be attached to its old container, and Android lets a view
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        cpdate = (CompanyDate) getActivity().getApplicationContext();
        user = cpdate.getLandStatue();
        // Each call makes a new request queue, matching the stop in onDestroyView.
        requestQueue = Volley.newRequestQueue(getActivity());
        dialog = UtilsTool.newdowndialog(getActivity());
        // BOTH enables the header pull (reload) and the footer pull (next page).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
                // A pull from the top resets to page 1, so the response clears the list before
                // adding rows.
                if (listView.isHeaderShown()) {
                    page = 1;
                    if (user != null) {
                        if (jopid != -1) {
                            try {
                                requestDateList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // This toast appears on each top pull, whether or not a request was sent.
                    UtilsTool.setToast(getActivity().getApplicationContext(), "已是最新数据");
                } else if (listView.isFooterShown()) {
                    // A pull from the bottom asks for the next page; its rows are appended to the
                    // existing list. A failed or empty page moves it back for the next pull.
                    page++;
                    if (user != null) {
                        if (jopid != -1) {
                            try {
                                requestDateList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        });

        // Initial load with the current page, which is 1 when the fragment is first created.
        if (user != null) {
            if (jopid != -1) {
                try {
                    requestDateList();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return rootView;
    }

    private void requestDateList() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // Request body: command code, job, a page size of 10 and the page index.
        jsonObject.put("Command", 121);
        jsonObject.put("jobId", jopid);
        jsonObject.put("PageSize", 10);
        jsonObject.put("PageIndex", page);
        System.out.println(jsonObject.toString());
        // The URL suffix is a digest of the exact JSON text sent as the body, so every field must
        // be put into jsonObject before this point.
        JsonObjectRequest request = new JsonObjectRequest(UtilsTool.mxgjUrl
                + UtilsTool.getDigest(jsonObject.toString(), true), jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println(response.toString());

                        try {
                            // The list is cleared when the answer arrives, not when the request is
                            // sent, so old rows stay visible while loading.
                            if (page == 1) {
                                list.clear();
                            }
                            JSONArray arrays = response.getJSONArray("ListPayOff");
                            if (arrays.length() > 0) {
                                for (int i = 0; i < arrays.length(); i++) {
                                    list.add(arrays.getJSONObject(i));
                                }
                            }
                            // Example: page 3 comes back empty, a toast is shown and page returns
                            // to 2, so the next bottom pull asks for page 3 again.
                            if (arrays.length() == 0 && page != 1) {
                                UtilsTool.setToast(getActivity()
                                                .getApplicationContext(),
                                        "已无更多工作记录");
                                page--;
                            }
                            initView();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listView.onRefreshComplete();
                            // The guard keeps page at 1 or higher after a failed first page.
                            if (page > 1) {
                                page--;
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Volley calls this on network or server failure. The same rollback as the
                        // parse failure keeps the page index matching the rows shown.
                        UtilsTool.setToast(getActivity(), "网络错误");
                        listView.onRefreshComplete();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
        requestQueue.add(request);
    }

    private void initView() {
        // With rows, the empty-state text is hidden and the adapter is created once, then only
        // notified. Without rows, an existing adapter is notified so cleared rows disappear;
        // otherwise the empty-state text is shown.
        if(list.size()>0){
        	textView.setVisibility(View.GONE);
        	if(adapter==null){
        		  adapter = new CommonAdapter<JSONObject>(inflater, list,R.layout.item_paycard) {

                      @Override
                      public void convert(ViewHolder helper, final JSONObject item) {
                          try {
                        	  // This list has no selection, so each row's select box is hidden.
                        	  helper.getView(R.id.itpac_selectbox).setVisibility(View.GONE);
                        	  RoundImageView itpac_image=(RoundImageView) helper.getView(R.id.itpac_image);
                              // The logo URL is the public image base plus logoImg. The options
                              // show a placeholder while loading and a default avatar on failure,
                              // and cache in memory and on disk.
                              ImageLoader.getInstance().displayImage(UtilsTool.publicImageUrl+item.getString("logoImg"), itpac_image, options);
                              helper.setText(R.id.itpac_name, item.getString("stuName"));
                              String information = "";
                              // Sex 1 and 2 each give a label. Any other value leaves it empty, so
                              // the line starts with spaces and the phone.
                              switch (item.getInt("stuSex")) {
                                  case 1:
                                      information = "  男";
                                      break;
                                  case 2:
                                      information = "  女";
                                      break;
                              }
                              information = information + "    " + item.getString("phone");
                              helper.setText(R.id.itpac_information, information);
                              // The salary is shown with Java's double text form, so 1500 displays
                              // as "1500.0".
                              helper.setText(R.id.itpac_workallpay, item.getDouble("salaryMoney") + "");

                              Button pay = (Button) helper.getView(R.id.itpac_workpay);
                              pay.setVisibility(View.VISIBLE);
                              // Each listener captures its own final item, so a tap records the
                              // row it belongs to, not the last one bound.
                              pay.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      try {
                                          s_userId = item.getInt("s_userId");
                                          phone = item.getString("phone");
                                          startActivityForResult(new Intent(getActivity(), ReviseActivity.class), 103);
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
        	}else{
        		adapter.notifyDataSetChanged();
        	}
        }else{
        	  if (adapter != null) {
        		  adapter.notifyDataSetChanged();  
              }else{
              	textView.setVisibility(View.VISIBLE);
              }	    	
        }
        // Runs on every path through initView so the pull indicator always stops after a
        // successful parse; a failed load stops it in requestDateList.
        listView.onRefreshComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 103 with result 200 means ReviseActivity returned an amount in the "money"
        // extra.
        if (requestCode == 103 && resultCode == 200) {
            String money = data.getStringExtra("money");
            // Double.valueOf throws NumberFormatException on non-numeric text and
            // NullPointerException when the extra is missing.
            double mn = Double.valueOf(money);
            // A zero amount does not start a payment.
            if (mn != 0) {
                Bundle bd = new Bundle();
                bd.putDouble("salaryMoney", mn);
                bd.putInt("jobId", jopid);

                bd.putInt("s_userId", s_userId);
                // The paying company's user id is read from the application's login state when the
                // result arrives.
                bd.putInt("c_userId", companyDate.getLandStatue().getUserId());
                // The job title comes from the hosting activity's intent, not from this fragment.
                bd.putString("joptitle", getActivity().getIntent().getStringExtra("jobTitle"));

                bd.putString("phone", phone);
                bd.putInt("code", 2);
                Intent intent = new Intent(getActivity().getApplicationContext(), PaySalaryActivity.class);
                intent.putExtras(bd);
                startActivityForResult(intent, 105);
            }
        }
        // After PaySalaryActivity returns 102, the list is reloaded from page 1, which replaces it.
        if (requestCode == 105 && resultCode == 102) {
            if (user != null) {
                if (jopid != -1) {
                    try {
                        page = 1;
                        requestDateList();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // super runs for every request code, including those not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        // No answer reaches the fragment once its view is gone; onCreateView builds a new queue.
        UtilsTool.stopQueue(requestQueue);
        super.onDestroyView();
    }


}
