/*
 * Shows the patient's assessment records as a paged list with pull-to-refresh and load-more, and
 * each row opens a details screen. onCreateView inflates and injects the layout once. It then
 * calls initView, which sets the title and requests page 1, and initData, which attaches the
 * refresh listener. postList sends nextpage and pagesize as JSON; on success it merges the reply
 * into list, records totalPage, rebuilds the adapter over list and sets the row click handler.
 * nextpage, totalPage and list are shared by the listeners and the request callback, and nextpage
 * must be set before postList runs because both the request and the reply read it.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.activity.AssessmentDetailsActivity;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.AssessmentModel;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.AssessmentAllDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.CustomListView;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.My_PullToRefreshLayout;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentFragment extends Fragment {
    @ViewInject(R.id.PullToRefresh)
    My_PullToRefreshLayout pull_listView;
    /**
     * Rows shown by the list view. A page-1 reply replaces its contents and later pages are
     * appended, and the adapter and click handler read it directly.
     */
    private List<AssessmentAllDTO> list = new ArrayList<>();
    private int pagesize = 10;
    /**
     * One-based page sent in the request. Load-more raises it and a failed later page lowers it
     * again.
     */
    private int nextpage = 1;
    /**
     * Page count from the last reply. Because it starts at 1, a load-more before any reply only
     * shows the end-of-list toast.
     */
    private int totalPage=1;

    @ViewInject(R.id.custom_listView)
    CustomListView mlistView;
    @ViewInject(R.id.ProgressBar)
    ProgressBar progressbar;
    private View rootView;
    @ViewInject(R.id.tv_data_info)
    TextView tv_datainfo;

    public AssessmentFragment() {
        super();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and injected only once and then kept in rootView, so the injected
        // fields stay bound to the same widgets when the framework asks for the view again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_assess_ment, null);
            ViewUtils.inject(this, rootView);
            this.setUserVisibleHint(true);
        }
        // A cached view may still be attached to the container from its last creation, and Android
        // does not allow a view to have two parents, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Both calls run every time the view is created, so every recreation loads page 1 again.
        initView();
        initData();

        return rootView;
    }

    private void initData() {
        pull_listView.setOnRefreshListener(new My_PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final My_PullToRefreshLayout pullToRefreshLayout) {
                nextpage = 1;
                // nextpage is already 1, so the reply clears list before adding rows, and false
                // keeps the progress bar hidden. refreshFinish runs right after the request is
                // sent, not when the reply arrives.
                postList(false);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(final My_PullToRefreshLayout pullToRefreshLayout) {

               // Example: with totalPage 3, nextpage 2 becomes 3 and page 3 is requested; at
               // nextpage 3 only the toast is shown.
               if (nextpage < totalPage){
                   nextpage++;
                   postList(false);
                   pullToRefreshLayout.refreshFinish(0);
               }else {
                   ToastUtil.showToast(getActivity(), "已经没有更多的数据");
                   pullToRefreshLayout.refreshFinish(0);
               }

            }

        });
    }

    private void initView() {
        TextView title = (TextView) rootView.findViewById(R.id.tv_title_center);
        mlistView = (CustomListView) rootView.findViewById(R.id.custom_listView);
        title.setText(getResources().getString(R.string.assessment));

        nextpage = 1;
        // true shows the progress bar during the first load.
        postList(true);
    }

    private void postList(boolean isShow) {

        if (isShow) {
            progressbar.setVisibility(ProgressBar.VISIBLE);
        } else {
            progressbar.setVisibility(ProgressBar.GONE);
        }
        // The empty-state text is hidden while a request is pending and is set again by the reply.
        tv_datainfo.setVisibility(View.GONE);
        String url = UrlConfiger.findEvaluateList;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            // All three values are sent as strings, not numbers.
            obj.put("patientId", "" + User.getInstance().getId());
            obj.put("nextPage", "" + nextpage);
            obj.put("pageSize", "" + pagesize);
            params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("-->>评定列表数据参数：" + obj.toString());
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        HttpUtilsManager.getInstance().doPost(getActivity(), "", false,
                url, params, new ObjectCallback<AssessmentModel>() {
                    @Override
                    public void onSuccess(AssessmentModel data) {

                        // nextpage is read when the reply arrives, so a page-1 reply replaces the
                        // rows and any other page is appended.
                        if (nextpage==1){
                            list.clear();
                        }

                        list.addAll(data.getData().list);
                        // totalPage is updated on every successful reply and bounds the next
                        // load-more.
                        totalPage = data.getData().totalPage;
                        progressbar.setVisibility(ProgressBar.GONE);
                        if(list.isEmpty()){
                            tv_datainfo.setVisibility(View.VISIBLE);
                            tv_datainfo.setText("暂无评定记录");
                        }else {
                            tv_datainfo.setVisibility(View.GONE);
                        }
                        // A new adapter is built over the same list on each reply, so the view
                        // reflects list as it stands after the merge.
                        mlistView.setAdapter(new CommonAdapter<AssessmentAllDTO>(getActivity(), R.layout.item_assessment, list) {
                            @Override
                            protected void convert(ViewHolder viewHolder, AssessmentAllDTO item, int position) {
                                viewHolder.setText(R.id.assessment_tv_count, item.getName());
                                // createDt is parsed with Long.valueOf, so a non-numeric value
                                // throws NumberFormatException inside convert.
                                viewHolder.setText(R.id.assessment_tv_time, "评定日期：" + Configer.getTime5(Long.valueOf(item.getCreateDt())));
                                String status = item.getId();
                            }
                        });

                        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // position indexes list directly, because the adapter shows the
                                // rows in list order.
                                bundle.putString("evaluate_id", list.get(position).getId());
                                IntentUtil.openActivity(getActivity(), AssessmentDetailsActivity.class, bundle);
                            }
                        });

                    }

                    @Override
                    public void onFailure(int errorCode, String errorString) {
                        // On failure the list already shown is left unchanged, and a failed later
                        // page is asked for again by the next load-more.
                        if (nextpage > 1) {
                            nextpage--;
                        }
                        progressbar.setVisibility(ProgressBar.GONE);
                        ProgressDialogUtil.getInstance().dismiss();
                        ToastUtil.showToast(getActivity(), errorString);
                    }
                });

    }
}
