/*
 * Shows the current user's system messages as a paged list: postGetWords posts a JSON page
 * request, and its reply either replaces the list (page 1) or appends to it, after dropping any
 * message whose id has a stored delete flag for the saved phone. The page field is shared by
 * onLoad, onRefresh and the reply handlers, which step it back when a later page comes back empty
 * or fails. Clicking a message opens its details screen and marks it read, through the server for
 * type 3 and through a stored flag for other types.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.activity.SystemMessageDetailsActivity;
import com.elvanix.patient.adapter.SystemMessageAdapter;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.WordsDataModel;
import com.elvanix.patient.entity.dto.WordsDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.SwipeListView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 系统消息一级界面
 */
public class SystemMessageFragment extends BaseFragment implements
		SwipeListView.ILoadListener, SwipeListView.RLoadListener {
	private SwipeListView listview;
	/**
	 * Stays null until the first page reply arrives; onLoad uses that to choose between page 1 and
	 * the next page, and the click listener is attached only when the list is first created.
	 */
	private List<WordsDTO> leaveList;
	private ImageView message_red;
	private int page = 1;
	private ImageView data_iv;
	private TextView data_info;
	/**
	 * Can be null when a reply needs it; the handlers then take it back from
	 * listview.getAdapter().
	 */
	private SystemMessageAdapter adapter;
	/**
	 * Read from SPUtils key "this_phone" on every successful reply and used inside the stored
	 * delete and read keys.
	 */
	private String phone;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_system_message);
		listview = (SwipeListView) getViewById(R.id.swipe_listView);
		data_info = (TextView) getViewById(R.id.tv_data_info);
		// The first page is requested before the listeners are set, so page starts at 1 and the
		// first onLoad after it was listed moves it to 2.
		postGetWords(page);
		listview.setInterface(this);
		listview.setReflashInterface(this);
	}

	/**
	 * The JSON body carries currPage, a pageSize of 10 sent as a string, the user id and userType
	 * 0; a JSON or encoding exception is only printed and the request still goes out. The
	 * parameter page shadows the field, so the callbacks test the requested page and correct
	 * SystemMessageFragment.this.page.
	 */
	private void postGetWords(final int page) {
		String url = UrlConfiger.getSystemMessage;
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		try {
			object.put("currPage", page);
			object.put("pageSize", "10");
			object.put("userId", User.getInstance().getId());
			object.put("userType", "0");
			params.setHeader("content-type", "application/json;charset=UTF-8");
			StringEntity body = new StringEntity(object.toString(), "UTF-8");
			params.setBodyEntity(body);

		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpUtilsManager.getInstance().doPostData(getActivity(), "获取系统消息列表",
				true, url, params, new ObjectCallback<WordsDataModel>() {

					@Override
					public void onSuccess(WordsDataModel data) {
						phone = (String) SPUtils.get(getActivity(), "this_phone",
								"");
						// Page 1 replaces what is listed: a repeat first-page reply clears and
						// refills the existing list, while the very first reply creates the list,
						// the adapter and the click listener.
						if (page == 1) {
							if (leaveList != null) {
								leaveList.clear();
								leaveList.addAll(data.getList());
								// Drops items flagged under key "del" + phone + id; after
								// remove(i) the next item slides into index i, so i-- makes the
								// loop test it too. With ids 4, 5, 6 and 4, 5 flagged, 4 is
								// removed at i=0, then 5 is tested at i=0 again.
								for (int i = 0; i < leaveList.size(); i++) {
									boolean b = (Boolean) SPUtils.get(getActivity(), "del"
											+ phone
											+ leaveList.get(i).getId(), false);
									if (b) {
										leaveList.remove(i);
										i--;
									}
								}
								if (adapter == null) {
									adapter = (SystemMessageAdapter) listview
											.getAdapter();
								}

								adapter.notifyDataSetChanged();

							} else {
								leaveList = new ArrayList<WordsDTO>();
								leaveList.addAll(data.getList());

								for (int i = 0; i < leaveList.size(); i++) {
									if ((Boolean) SPUtils.get(getActivity(), "del"
											+ phone
											+ leaveList.get(i).getId(), false)!=null
											&&  (Boolean) SPUtils.get(getActivity(), "del"
													+ phone
													+ leaveList.get(i).getId(), false)) {
										leaveList.remove(i);
										i--;
									}
								}

								adapter = new SystemMessageAdapter(
										leaveList, getActivity());
								listview.setAdapter(adapter);
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {

										// The tapped position is one more than the message's index
										// in leaveList, so position - 1 picks it; the whole
										// message goes to the details screen as a parcelable.
										Bundle bundle = new Bundle();
										bundle.putParcelable("message_bean",
												leaveList.get(position - 1));
										IntentUtil
												.openActivity(
														getActivity(),
														SystemMessageDetailsActivity.class,
														bundle);
										message_red = (ImageView) view
												.findViewById(R.id.message_red);
										// Type 3 messages keep their read state on the server:
										// only when unread is the dot hidden, modifyRead sent and
										// the local copy set read before the redraw.
										if (leaveList.get(position - 1)
												.getType() == 3) {
											if (leaveList.get(position - 1)
													.isRead() == false) {
												message_red
														.setVisibility(View.GONE);
												modifyRead(String
														.valueOf(leaveList.get(
																position - 1)
																.getId()));
												leaveList
														.get(position - 1)
														.setRead(true);
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												} else {
													adapter = (SystemMessageAdapter) listview
															.getAdapter();
													adapter.notifyDataSetChanged();
												}
											}
										} else {
											// Other types use a local flag under key phone + id,
											// where a missing key counts as true; on the first
											// click the adapter is told to redraw and the flag is
											// stored as false, so later clicks do nothing more.
											boolean b = (Boolean) SPUtils.get(getActivity(),
													phone
															+ leaveList
																	.get(position - 1)
																	.getId(),
													true);
											if (b) {
												if (adapter != null) {
													adapter.notifyDataSetChanged();
												} else {
													adapter = (SystemMessageAdapter) listview
															.getAdapter();
													adapter.notifyDataSetChanged();
												}
												SPUtils.put(
														getActivity(),
														phone
																+ leaveList
																		.get(position - 1)
																		.getId(),
														false);
											}
										}
									}
								});
							}
						} else {
							if (data.getList().size() == 0) {
								// page goes back, so the next load asks for this page again.
								SystemMessageFragment.this.page = page - 1;
								ToastUtil.showToast(getActivity(), "已经没有更多的数据！");
							}
							if (adapter == null) {
								adapter = (SystemMessageAdapter) listview
										.getAdapter();
							}
							// Later pages append and then re-run the delete filter over the whole
							// list, not only the new items.
							leaveList.addAll(data.getList());
							for (int i = 0; i < leaveList.size(); i++) {
								boolean b = (Boolean) SPUtils.get(getActivity(), "del"
										+ phone
										+ leaveList.get(i).getId(), false);
								if (b) {
									leaveList.remove(i);
									i--;
								}
							}
							adapter.notifyDataSetChanged();
						}
						// The empty text depends on the filtered list, so a page whose items are
						// all flagged deleted also shows 暂无消息记录.
						if (leaveList.size() == 0) {
							data_info.setVisibility(View.VISIBLE);
							data_info.setText("暂无消息记录");
						} else {
							data_info.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(int responseCode, String message) {
						ToastUtil.showToast(getActivity(), message);
						// Only a failed later page moves the counter back; a failed page 1 leaves
						// it at 1.
						if (page > 1) {
							SystemMessageFragment.this.page = page - 1;
						}
					}
				});
	}

	// 请求修改消息为已读
	private void modifyRead(String messageId) {
		// Sends messageId as a form body parameter after showing a progress dialog; on failure the
		// dialog is dismissed and the server message shown.
		String url = UrlConfiger.modifyRead;
		RequestParams params = new RequestParams();
		params.addBodyParameter("messageId", messageId);
		ProgressDialogUtil.getInstance().showPD(getActivity());
		HttpUtilsManager.getInstance().doPostData(this.getActivity(),
				"修改消息为已读", true, url, params, new ObjectCallback<String>() {

					@Override
					public void onSuccess(String object) {

					}

					@Override
					public void onFailure(int responseCode, String message) {
						ProgressDialogUtil.getInstance().dismiss();
						ToastUtil.showToast(getActivity(), message);
					}

				});
	}

	@Override
	public void onLoad() {
		// After a 2000 ms delay the next page is requested, or page 1 while none has been listed.
		// The footer is reset right after sending, not when the reply arrives.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: after page 2 is listed this makes page 3; if page 3 comes back empty
				// the reply sets it back to 2.
				page = leaveList == null ? 1 : page + 1;
				postGetWords(page);
				listview.footerReflashViewByState();
				listview.loadCompleted();
			}
		}, 2000);
	}

	@Override
	public void onRefresh() {
		// After a 2000 ms delay page goes back to 1 and page 1 is requested; the refresh header is
		// closed right after sending, before any reply.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				page = 1;
				postGetWords(page);
				listview.reflashComplete();
			}
		}, 2000);
	}

}
