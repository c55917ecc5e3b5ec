/*
 * Renders system messages as swipeable rows with time, title, an unread dot and a delete button,
 * and deletes a message on the server when that button is tapped. For type 3 messages the unread
 * state comes from the message itself. For other types it is kept in SPUtils under the logged-in
 * phone, read in the constructor, plus the message id. A successful delete removes the entry from
 * the shared list, refreshes the rows and stores a flag in SPUtils under a key starting with del.
 */
package com.elvanix.patient.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.WordsDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.SwipeItemLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.List;

public class SystemMessageAdapter extends BaseAdapter {
	List<WordsDTO> mlist;
	Activity activity;
	private String phone;
	public SystemMessageAdapter() {
	}

	public SystemMessageAdapter(List<WordsDTO> mlist, Activity activity) {
		this.mlist = mlist;
		this.activity = activity;
		// Prefix for every per-message SPUtils key, so the flags stay separate for each phone.
		phone = (String) SPUtils.get(activity, "this_phone", "");
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			View contentView = LayoutInflater.from(activity).inflate(
					R.layout.item_message_system, parent, false);
			View deleteView = LayoutInflater.from(activity).inflate(
					R.layout.item_mydemand_right, null);
			// Each row pairs the message content with a delete panel inside SwipeItemLayout; the
			// views of both halves are found through the wrapper and cached in the tag.
			convertView = new SwipeItemLayout(contentView,
					deleteView, null, null);
			holder = new Holder();
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.doctor_message_time);
			holder.tv_content = (TextView) convertView
					.findViewById(R.id.doctor_message_content);
			holder.message_red = (ImageView) convertView
					.findViewById(R.id.message_red);
			holder.tv_delete = (TextView) convertView
					.findViewById(R.id.my_demand_delete);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}

		holder.tv_time.setText(Configer.getTime5(Long.valueOf(mlist.get(position).getCreateDt())));
		holder.tv_content.setText(mlist.get(position).getTitle());
		if (mlist.get(position).getType() == 3) {
			if (!mlist.get(position).isRead()) {
				holder.message_red.setVisibility(View.VISIBLE);
			} else {
				holder.message_red.setVisibility(View.GONE);
			}
		} else if (SPUtils.contains(activity, phone+mlist.get(position).getId())) {
			holder.message_red.setVisibility((boolean) SPUtils.get(activity, phone+mlist.get(position).getId(), true) ? View.VISIBLE : View.GONE);
		} else {
			holder.message_red.setVisibility(View.VISIBLE);
			SPUtils.put(activity, phone+mlist.get(position).getId(), true);
		}
		// The current position goes in the tag, so the click handler on a recycled row reads the
		// row it now shows rather than the one it was built for.
		holder.tv_delete.setTag(position);
		holder.tv_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				// The index passed is one below the row and onSuccess adds one back, so tapping
				// row 3 passes 2 and removes entry 3.
				deleteMessage(String.valueOf(mlist.get(position).getId()),position-1);
			}
		});

		return convertView;
	}

	class Holder {
		private TextView tv_time;
		private TextView tv_content;
		private ImageView message_red;
		private TextView tv_delete;
	}
	
	private void deleteMessage(String id, int position) {
		String url = UrlConfiger.deleteMsg;
		RequestParams params = new RequestParams();
		params.addBodyParameter("msgId", id);
		params.addBodyParameter("type", "0");
		
		HttpUtilsManager.getInstance().doPostData(activity, "修改消息为已读",false,
				url, params, new ObjectCallback<String>() {

					@Override
					public void onFailure(int errorCode, String msg) {
					}

					@Override
					public void onSuccess(String t) {
							// The entry is removed only after the server confirms; onFailure
							// leaves the list and the rows unchanged.
							mlist.remove(position+1);
							SystemMessageAdapter.this.notifyDataSetChanged();
							ToastUtil.showToast(activity, "删除成功");
							SPUtils.put(activity, "del"+phone+id, true);
					}
				});
		
	}
}
