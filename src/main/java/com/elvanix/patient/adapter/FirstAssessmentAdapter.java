/*
 * Shows joint-device entries for an assessment list: each row has the joint name, a label derived
 * from the entry's status code, an icon chosen by joint name, and a radio button that cannot be
 * clicked. The radio state lives in a map keyed by row position, separate from the data list.
 * getView reads that map and treats rows it has not seen as unchecked. Callers change the map
 * through clearStates for a single choice or setStates for one row.
 */
package com.elvanix.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.entity.dto.HomeStateDTOsecond;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 初次评估的listview
 */
public class FirstAssessmentAdapter extends BaseAdapter {

    private ViewHolder holder;
    private ArrayList<HomeStateDTOsecond.DataBean.DevicesListBean> mList;
    private Context context;
    /**
     * Checked flag per row, keyed by String.valueOf(position); a missing key means the row has not
     * been shown or set yet.
     */
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();


    public FirstAssessmentAdapter(ArrayList<HomeStateDTOsecond.DataBean.DevicesListBean> data, Context context) {
        this.mList = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_elbow, parent, false);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A fresh holder is built and all four child views are looked up on every call, so the
        // view tag is not relied on here.
        holder = new ViewHolder();
        holder.elbow_url = (ImageView) convertView.findViewById(R.id.item_choose_elbow_url);
        holder.mChoose = (RadioButton) convertView.findViewById(R.id.item_radio_btn);
        holder.text = (TextView) convertView.findViewById(R.id.item_choose_elbow_text);
        holder.textstatus = (TextView) convertView.findViewById(R.id.item_joint_status);
        // Taps on the button itself are disabled, so its checked state comes only from the states
        // map.
        holder.mChoose.setClickable(false);
        HomeStateDTOsecond.DataBean.DevicesListBean dto = mList.get(position);


        //判断关节名称区别出对应的关节图片
        holder.text.setText(dto.getJointName());
        //验状态
        if (dto.getStatus() == null) {
            // A null status shows the completed-plan label and codes 0 to 3 each pick their own
            // label; any other code leaves whatever text the recycled row already had.
            holder.textstatus.setText("计划已完成");
        } else if (dto.getStatus().equals("0")) {
            holder.textstatus.setText("主动评定");
        } else if (dto.getStatus().equals("1")) {
            holder.textstatus.setText("制定训练");
        } else if (dto.getStatus().equals("2")) {
            holder.textstatus.setText("有训练");
        } else if (dto.getStatus().equals("3")) {
            holder.textstatus.setText("今天已完成");
        }
        // Each known joint name picks its icon, and the combined ankle name reuses the left-ankle
        // icon; an unknown name keeps the recycled row's previous image.
        if (dto.getJointName().equals("右腕")) {
            holder.elbow_url.setImageResource(R.drawable.choose_right_wrist_icon);
        } else if (dto.getJointName().equals("左腕")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_wrist_icon);
        } else if (dto.getJointName().equals("左肘")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_elbow_icon);
        } else if (dto.getJointName().equals("右肘")) {
            holder.elbow_url.setImageResource(R.drawable.choose_right_elbow_icon);
        } else if (dto.getJointName().equals("右肘旋")) {
            holder.elbow_url.setImageResource(R.drawable.choose_right_xuan_icon);

        } else if (dto.getJointName().equals("左肘旋")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_xuan_icon);
        } else if (dto.getJointName().equals("左踝")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_ankle_icon);
        } else if (dto.getJointName().equals("右踝")) {
            holder.elbow_url.setImageResource(R.drawable.choose_right_ankle_icon);
        } else if (dto.getJointName().equals("左膝")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_knee_icon);
        } else if (dto.getJointName().equals("右膝")) {
            holder.elbow_url.setImageResource(R.drawable.choose_right_knee_icon);
        } else if (dto.getJointName().equals("左右踝")) {
            holder.elbow_url.setImageResource(R.drawable.choose_left_ankle_icon);
        }
        // The first display of a position stores false, so the unboxing on the next line never
        // meets null.
        if (getStates(position) == null) {
            setStates(position, false); // 这句的功能有待核实
        }
        boolean res = getStates(position);
        holder.mChoose.setChecked(res);
        return convertView;
    }

    class ViewHolder {
        ImageView elbow_url;
        TextView text;
        TextView textstatus;
        RadioButton mChoose;
    }

    /**
     * Makes a single selection by setting every stored key false and then storing true for the
     * given position; with 0=true and 2=false stored, clearStates(2) leaves 0=false and 2=true.
     */
    public void clearStates(int position) {
        for (String key : states.keySet()) {
            states.put(key, false);

        }
        states.put(String.valueOf(position), true);

    }

    /**
     * Returns null, not false, for a position that was never stored.
     */
    public Boolean getStates(int position) {
        return states.get(String.valueOf(position));
    }

    public void setStates(int position, boolean isChecked) {
        states.put(String.valueOf(position), isChecked);
    }
}
