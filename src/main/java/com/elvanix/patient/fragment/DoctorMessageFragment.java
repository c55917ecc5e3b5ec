/*
 * Shows the current user's messages as a paged list with pull-to-refresh and load-more, and each
 * row opens a detail screen that receives its message. initView, which BaseFragment calls once for
 * the cached view, binds the widgets, requests page 1 and attaches the refresh listener.
 * postGetWords posts the page as JSON, and its reply either replaces leaveList for page 1 or
 * appends to it. The first successful page-1 reply creates leaveList, the adapter and the click
 * handler. The page field is shared by the listeners and the callbacks, which write back to it
 * when a later page is empty or fails.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.activity.SystemMessageDetailsActivity;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.WordsDataModel;
import com.elvanix.patient.entity.dto.WordsDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.My_PullToRefreshLayout;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.http.RequestParams;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DoctorMessageFragment extends BaseFragment {

    ListView listview;
    My_PullToRefreshLayout pull_listView;
    List<WordsDTO> leaveList;
    /**
     * One-based page number. Each load-more adds one (or asks for page 1 while no page has been
     * listed), a failed or empty later page takes it back, and the end of the data is detected
     * only by an empty reply.
     */
    private int page = 1;
    /**
     * Taken lazily from the list view after the first adapter has been set, then reused for every
     * later reply.
     */
    CommonAdapter adapter;
    TextView data_info;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_doctor_message);
        listview = getViewById(R.id.custom_listView);
        pull_listView = getViewById(R.id.PullToRefresh);
        data_info = getViewById(R.id.tv_data_info);
        // page is still 1 here, because initView runs only while BaseFragment has no content view
        // yet.
        postGetWords(true, page);
        initData();
    }


    private void initData() {
        pull_listView.setOnRefreshListener(new My_PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final My_PullToRefreshLayout pullToRefreshLayout) {
                // A page-1 reply clears leaveList before refilling it; refreshFinish runs as soon
                // as the request is sent.
                page = 1;
                postGetWords(false, page);
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(final My_PullToRefreshLayout pullToRefreshLayout) {
                // Example: after pages 1 and 2 have loaded, page goes from 2 to 3. This is the
                // only place a page above 1 is chosen, and only once leaveList exists, so a reply
                // for such a page always finds leaveList non-null.
                page = leaveList == null ? 1 : page + 1;
                postGetWords(false, page);
                pullToRefreshLayout.refreshFinish(0);
            }

        });
    }


    /**
     * 获取留言列表
     */
    private void postGetWords(boolean isShow, final int page) {
        // The page parameter shadows the field. The callbacks read this captured value, so each
        // reply is handled as the page it asked for, and changes to the field go through
        // DoctorMessageFragment.this.page.
        String url = UrlConfiger.getWords;
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // currPage is sent as a number, while pageSize and userType are sent as strings.
            object.put("currPage", page);
            object.put("pageSize", "10");
            object.put("userId", User.getInstance().getId());
            object.put("userType", "0");
            params.setHeader("content-type", "application/json;charset=UTF-8");
            params.setBodyEntity(new StringEntity(object.toString(), "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpUtilsManager.getInstance().doPostData(getActivity(), "获取留言列表", true, url, params, new ObjectCallback<WordsDataModel>() {
            @Override
            public void onSuccess(final WordsDataModel data) {
                // Later page-1 replies refill the existing list in place, so the adapter already
                // set on the list view keeps working; only the first such reply builds the list,
                // the adapter and the click handler.
                if (page == 1) {
                    if (leaveList != null) {
                        leaveList.clear();
                        leaveList.addAll(data.getList());
                        if (adapter == null) {
                            adapter = (CommonAdapter) listview.getAdapter();
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        leaveList = new ArrayList<WordsDTO>();
                        leaveList.addAll(data.getList());
                        listview.setAdapter(new CommonAdapter<WordsDTO>(getActivity(), R.layout.item_message_doctor, leaveList) {
                            @Override
                            protected void convert(ViewHolder viewHolder, WordsDTO item, int position) {
                                viewHolder.setText(R.id.doctor_message_time, Configer.getTime5(Long.valueOf(item.getCreateDt())));
                                viewHolder.setText(R.id.doctor_message_content, item.getContent());
                            }
                        });
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // The tapped WordsDTO itself is passed as a Parcelable, looked up
                                // by position in leaveList.
                                bundle.putParcelable("message_bean", leaveList.get(position));
                                IntentUtil.openActivity(getActivity(), SystemMessageDetailsActivity.class, bundle);

                            }
                        });
                    }
                } else {
                    // An empty page beyond the first means there is no more data. page goes
                    // back, so the next load-more asks for this page again.
                    if (data.getList().size() == 0) {
                        DoctorMessageFragment.this.page = page - 1;
                        ToastUtil.showToast(getActivity(), "已经没有更多的数据！");
                    }
                    // leaveList exists here, because a page above 1 is requested only after it was
                    // created. An empty reply adds nothing but still notifies the adapter.
                    if (adapter == null) {
                        adapter = (CommonAdapter) listview.getAdapter();
                    }
                    leaveList.addAll(data.getList());
                    adapter.notifyDataSetChanged();
                }
                // The empty-state text depends on the whole list, so an empty later page keeps it
                // hidden while earlier rows remain.
                if (leaveList.size() == 0) {
                    data_info.setVisibility(View.VISIBLE);
                    data_info.setText("暂无消息记录");
                } else {
                    data_info.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(getActivity(), errorString);
                ProgressDialogUtil.getInstance().dismiss();
                // Example: if page 4 fails, page becomes 3 and the next load-more asks for 4
                // again. A failed page 1 leaves page at 1, and the rows already shown are not
                // touched.
                if (page > 1) {
                    DoctorMessageFragment.this.page = page - 1;
                }
            }
        });
    }

}
