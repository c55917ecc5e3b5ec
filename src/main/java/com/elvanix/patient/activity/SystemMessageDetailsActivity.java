/*
 * Shows one message passed in through the launching intent's extras under the key "message_bean".
 * onCreate inflates the layout and calls initView, which does all the work: it sets the header,
 * wires the back button and fills the title, content and time views from that WordsDTO. initData
 * is empty. When the message has no title, a fixed fallback label replaces both the message title
 * and the header text.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.entity.dto.WordsDTO;
import com.elvanix.patient.util.BaseActivity;

/**
 * 消息详情
 */
public class SystemMessageDetailsActivity extends BaseActivity {

    private TextView message_tv_title;
    private TextView tv_content;
    private TextView tv_time;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_msg_details);
        initView();
        initData();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        TextView tv_title= (TextView) getViewById(R.id.tv_title_center);
        tv_title.setText(R.string.system_message_details);
        getViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                defaultFinish();
            }
        });

        message_tv_title = (TextView) getViewById(R.id.system_details_tv_title);
        tv_content = (TextView) getViewById(R.id.system_details_tv_content);
        tv_time = (TextView) getViewById(R.id.system_details_tv_time);

        // The extras must be present and hold a Parcelable under "message_bean"; the bean is
        // dereferenced below without a null check.
        Bundle extras = getIntent().getExtras();
        WordsDTO bean = extras.getParcelable("message_bean");
        if (bean.getTitle()==null){
            message_tv_title.setText("医生留言");
            // Overwrites the header text set from the string resource above, so a titleless
            // message shows the fallback label in both places.
            tv_title.setText("医生留言");
        }else {
            message_tv_title.setText(bean.getTitle());
        }
        tv_content.setText(bean.getContent());
        // The creation time goes through Long.valueOf before Configer.getTime5 formats it for
        // display.
        tv_time.setText(Configer.getTime5(Long.valueOf(bean.getCreateDt())));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
