/*
 * Runs a chained yes/no questionnaire. onCreate starts a voice prompt, injects the views and hooks
 * the radio groups, then fetches three questions from the server and fills in their texts and ids.
 * Answering "是" to a question reveals the next one, and "否" hides every later one, so the visible
 * layouts record how far the chain went. commit reads that visibility to decide how many answers
 * to send. postaddResult rebuilds the answer values from that count plus the third group's stored
 * choice, posts them as JSON and closes the screen when the server accepts them.
 */
package com.elvanix.patient.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.FeedBackModel;
import com.elvanix.patient.entity.dto.FeedBackDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFeedBack extends BaseActivity {

    @ViewInject(R.id.feedback_question)
    TextView feedback_question;
    @ViewInject(R.id.feedback_question2)
    TextView feedback_question2;
    @ViewInject(R.id.feedback_question3)
    TextView feedback_question3;

    @ViewInject(R.id.radio_yes_btn)
    RadioButton yes1;
    @ViewInject(R.id.radio_no_btn)
    RadioButton no1;
    @ViewInject(R.id.radio_yes_btn2)
    RadioButton yes2;
    @ViewInject(R.id.radio_no_btn2)
    RadioButton no2;
    @ViewInject(R.id.radio_yes_btn3)
    RadioButton yes3;
    @ViewInject(R.id.radio_no_btn3)
    RadioButton no3;
    /**
     * Answer to question 3, written only by radioGroup3's listener; it stays false until that
     * group fires and is read only when three answers are sent.
     */
    boolean result;

    @ViewInject(R.id.ll_feedback_question1)
    LinearLayout ll_feedback_question1;
    @ViewInject(R.id.ll_feedback_question2)
    LinearLayout ll_feedback_question2;
    @ViewInject(R.id.ll_feedback_question3)
    LinearLayout ll_feedback_question3;

    @ViewInject(R.id.radioGroup)
    RadioGroup radioGroup;
    @ViewInject(R.id.radioGroup2)
    RadioGroup radioGroup2;
    @ViewInject(R.id.radioGroup3)
    RadioGroup radioGroup3;
    /**
     * Value of the "feedBack" intent extra, sent as questToPatId; it stays null when the intent
     * carries no extras.
     */
    String feedBack;
    /**
     * Server ids of the three questions, filled by getAll's success callback; they stay 0 if
     * commit runs before that query returns.
     */
    int id1, id2, id3;

    /**
     * Walks the questions in order and stops at the first visible one that has no checked button,
     * showing that question's prompt string. getCheckedRadioButtonId returns -1 when nothing is
     * checked, so > 0 means answered. A hidden question 2 ends the chain with one answer and a
     * hidden question 3 with two; for example, 是 then 是 then any checked answer to question 3
     * leads to postaddResult("3").
     */
    @OnClick(R.id.ll_feedback_commit)
    public void commit(View view) {
        if (radioGroup.getCheckedRadioButtonId() > 0) {
            if (ll_feedback_question2.getVisibility() == View.VISIBLE) {
                if (radioGroup2.getCheckedRadioButtonId() > 0) {
                    if (ll_feedback_question3.getVisibility() == View.VISIBLE) {
                        if (radioGroup3.getCheckedRadioButtonId() > 0) {
                            postaddResult("3");
                        } else {
                            showToast(getResources().getString(R.string.train_feedback_btn3));
                        }
                    } else {
                        postaddResult("2");
                    }
                } else {
                    showToast(getResources().getString(R.string.train_feedback_btn2));
                }
            } else {
                postaddResult("1");
            }
        } else {
            showToast(getResources().getString(R.string.train_feedback_btn1));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_feedback);
        //设置语音提示；
        player = MediaPlayer.create(this, R.raw.question);
        player.start();
        // Injection has to come before initData, whose listeners dereference the injected radio
        // groups and layouts.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the voice prompt whenever the screen leaves the foreground.
        player.stop();
    }

    @Override
    public void initData() {
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Looks up the newly checked button by id and compares its trimmed label, so the
                // branch depends on the button's text rather than on which field holds it; yes1
                // and no1 are both overwritten with that same button.
                yes1 = (RadioButton) findViewById(checkedId);
                if (yes1.getText().toString().trim().equals("是")) {
                    ll_feedback_question2.setVisibility(View.VISIBLE);
                    // Question 3 shows again when question 2 still holds its "是" answer.
                    ll_feedback_question3.setVisibility(
                            radioGroup2.getCheckedRadioButtonId() == R.id.radio_yes_btn2 ? View.VISIBLE : View.GONE);
                }
                no1 = (RadioButton) findViewById(checkedId);
                // A "否" answer hides both later questions, so commit will then send a single
                // answer.
                if (no1.getText().toString().trim().equals("否")) {
                    ll_feedback_question2.setVisibility(View.GONE);
                    ll_feedback_question3.setVisibility(View.GONE);
                }
            }
        });
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                yes2 = (RadioButton) findViewById(checkedId);
                // Only question 2 changes question 3's visibility here; its "否" hides question 3,
                // and commit then sends two answers.
                if (yes2.getText().toString().trim().equals("是")) {
                    ll_feedback_question3.setVisibility(View.VISIBLE);
                }
                no2 = (RadioButton) findViewById(checkedId);
                if (no2.getText().toString().trim().equals("否")) {
                    ll_feedback_question3.setVisibility(View.GONE);
                }
            }
        });
        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Records the third answer only; it changes no visibility.
                yes3 = (RadioButton) findViewById(checkedId);
                if (yes3.getText().toString().trim().equals("是")) {
                    result = true;
                }
                no3 = (RadioButton) findViewById(checkedId);
                if (no3.getText().toString().trim().equals("否")) {
                    result = false;
                }
            }
        });
    }

    @Override
    public void initView() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feedBack = extras.getString("feedBack");
        }
        getAll();
    }

    /**
     * 问卷题目
     */
    private void getAll() {
        String url = UrlConfiger.getAll;
        RequestParams params = new RequestParams();
        ProgressDialogUtil.getInstance().showPD(this);
        HttpUtilsManager.getInstance().doPost(this, "问卷题目查询", true, url, params, new ObjectCallback<FeedBackModel>() {
            @Override
            public void onSuccess(FeedBackModel model) {
                // Expects at least three questions in server order, with entry 0 feeding question
                // 1; a shorter list throws IndexOutOfBoundsException before any text is set.
                List<FeedBackDTO> mlist = model.getData();
                id1 = mlist.get(0).getId();
                id2 = mlist.get(1).getId();
                id3 = mlist.get(2).getId();
                feedback_question.setText(mlist.get(0).getContent());
                feedback_question2.setText(mlist.get(1).getContent());
                feedback_question3.setText(mlist.get(2).getContent());
                mlist.get(0).getNumber();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(MessageFeedBack.this, errorString);
            }
        });


    }

    /**
     * index is the number of answers to send, and it also fixes their values. Every question
     * before the last one sent must have been answered 是 to reveal the next, so it is sent as
     * true. With "1", question 1 is sent as false; with "2", question 2 is sent as false; with
     * "3", question 3 takes the stored result. Any other index sends an empty results array.
     */
    private void postaddResult(String index) {
        String url = UrlConfiger.addResult;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            // org.json drops the key when feedBack is null.
            obj.put("questToPatId", feedBack);
            JSONArray resultArray = new JSONArray();

            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = new JSONObject();
            if (index.equals("1")) {
                jsonObject1.put("questionnaireId", id1);
                jsonObject1.put("result", false);
                resultArray.put(jsonObject1);
            } else if (index.equals("2")) {
                jsonObject1.put("questionnaireId", id1);
                jsonObject1.put("result", true);
                jsonObject2.put("questionnaireId", id2);
                jsonObject2.put("result", false);
                resultArray.put(jsonObject1);
                resultArray.put(jsonObject2);
            } else if (index.equals("3")) {
                jsonObject1.put("questionnaireId", id1);
                jsonObject1.put("result", true);
                jsonObject2.put("questionnaireId", id2);
                jsonObject2.put("result", true);
                jsonObject3.put("questionnaireId", id3);
                jsonObject3.put("result", result);
                resultArray.put(jsonObject1);
                resultArray.put(jsonObject2);
                resultArray.put(jsonObject3);
            }

            obj.put("results", resultArray);

            // A JSON or encoding error is only printed, and the request below is still sent with
            // whatever body was set.
            params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("-->>提交问卷结果数据参数：" + obj.toString());
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        HttpUtilsManager.getInstance().doPostData(this, "提交问卷结果", true, url, params, new ObjectCallback<String>() {
            @Override
            public void onSuccess(String t) {
                // On success a toast shows and the questionnaire closes; on failure the server's
                // message is shown and the screen stays open for another submit.
                showToast("提交问卷成功！");
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ToastUtil.showToast(MessageFeedBack.this, errorString);
            }
        });
    }
}
