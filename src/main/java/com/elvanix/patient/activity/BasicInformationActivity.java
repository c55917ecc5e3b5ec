/*
 * Collects a patient's basic profile (name, birth date, sex, city, disease category, onset date,
 * notes) and sends it to the server through the BasicInfo presenter. The launching intent's extras
 * pick the mode. With extras, the screen loads the stored profile through getInformation and saves
 * from the title-bar button. Without extras, it is a required first-time entry that hides the back
 * arrow, consumes the back key and, on success, closes every tracked activity and opens
 * HomeActivity. Pickers are handed the fields to fill, while the city arrives as a PCCEvent over
 * EventBus, and presenter results come back through the IBasicInfoView callbacks.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.contract.BasicInfoContract;
import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.PCCEvent;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.ContactDTO;
import com.elvanix.patient.entity.dto.InformationDTO;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.presenter.BasicInfoPresenterImpl;
import com.elvanix.patient.util.ActivityCollector;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.dialog.AlertDialogUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BasicInformationActivity extends BaseActivity implements View.OnTouchListener,
        BasicInfoContract.IBasicInfoView {

    String limbID = "";
    /**
     * Server disease code as a string, "0" to "3". It is set by setContactDtoData and
     * postInformation, and keeps its previous value when the label matches none of the four cases.
     */
    String diseases_id = "";

    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.tv_information_date)
    TextView information_date;
    @ViewInject(R.id.tv_information_name)
    EditText information_name;
    @ViewInject(R.id.tv_information_sex)
    TextView information_sex;
    @ViewInject(R.id.tv_information_city)
    TextView information_city;
    @ViewInject(R.id.tv_information_diseases)
    TextView information_diseases;
    @ViewInject(R.id.tv_information_morbidity_date)
    TextView information_morbidity_date;
    @ViewInject(R.id.tv_information_message)
    EditText information_message;
    @ViewInject(R.id.t_right_tv)
    TextView information_save;
    @ViewInject(R.id.tv_back)
    ImageView tv_back;
    @ViewInject(R.id.tv_information_btn)
    TextView tv_information_btn;
    LinkedList<JointDTO> mlist;
    /**
     * Intent extras: null means first-time entry mode, non-null means edit mode. back, save,
     * initData, initView, onKeyDown and setInformationDtoData all branch on it.
     */
    Bundle bundle;
    Map<String, Integer> map_check;
    Map<String, String> map_name;

    private ContactDTO dtoOld;
    /**
     * Editable copy of the loaded profile, built in setContactDtoData. save() does nothing until
     * it exists, so saving works only after the load has returned.
     */
    private ContactDTO dtoNew;

    private BasicInfoContract.IBasicInfoPresenter mBasicInfoPresenter;

    @OnClick(R.id.tv_back)
    public void back(View view) {
        // Edit mode returns to the caller. Entry mode instead closes every tracked activity and
        // opens HomeActivity.
        if (bundle != null) {
            defaultFinish();
        } else {
            ActivityCollector.getInstance().exitAll();
            IntentUtil.openActivity(this, HomeActivity.class);
        }
    }

    @OnClick(R.id.tv_information_name)
    public void information_name(View view) {
        information_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                information_name.setCursorVisible(true);
            }
        });
    }

    @OnClick(R.id.tv_information_btn)
    public void information_btn(View view) {
        // Fields are checked in form order: name, birth date, sex, city, disease, onset date. Only
        // the first blank one is reported. For example, with name and birth date filled but sex
        // blank, only the sex prompt shows and nothing is sent.
        if (!isEmpty(information_name.getText().toString())) {
            if (!isEmpty(information_date.getText().toString())) {
                if (!isEmpty(information_sex.getText().toString())) {
                    if (!isEmpty(information_city.getText().toString())) {
                        if (!isEmpty(information_diseases.getText().toString())) {
                            if (!isEmpty(information_morbidity_date.getText().toString())) {
                                postInformation();
                            } else {
                                showToast(getResources().getString(R.string.input_morbidity_date));
                            }
                        } else {
                            showToast(getResources().getString(R.string.input_diseases));
                        }
                    } else {
                        showToast(getResources().getString(R.string.input_city));
                    }
                } else {
                    showToast(getResources().getString(R.string.input_sex));
                }
            } else {
                showToast(getResources().getString(R.string.input_date));
            }
        } else {
            showToast(getResources().getString(R.string.input_name));
        }

    }

    @OnClick(R.id.tv_information_date)
    public void onClick_date(View view) {
        // The target TextView is handed to the picker and the listener body is empty, so any
        // update of the field comes from the picker itself; the sex and onset-date pickers work
        // the same way.
        AlertDialogUtils.showDatePickerDialog(this, information_date, new AlertDialogUtils.MyPickedListener() {
            @Override
            public void onPicked(String text) {
            }
        });
    }

    @OnClick(R.id.tv_information_sex)
    public void sex(View view) {
        AlertDialogUtils.showGenderPickerDialog2(this, information_sex, new AlertDialogUtils.MyPickedGenderListener() {
            @Override
            public void onPicked(int text) {
            }
        });
    }

    @OnClick(R.id.tv_information_city)
    public void city(View view) {
        // No result is read back here; the city field is set only by onEventMainThread.
        openActivity(PCCActivity.class);
    }

    @OnClick(R.id.tv_information_diseases)
    public void diseases(View view) {
        AlertDialogUtils.ShowChoiceDiseases(this, information_diseases);
    }

    @OnClick(R.id.tv_information_morbidity_date)
    public void morbidity_date(View view) {
        AlertDialogUtils.showDatePickerDialog(this, information_morbidity_date, new AlertDialogUtils.MyPickedListener() {
            @Override
            public void onPicked(String text) {
            }
        });
    }

    @OnClick(R.id.t_right_tv)
    public void save(View view) {
        // Runs only in edit mode after the profile has loaded, with the same field order as
        // information_btn. dtoNew is updated as each check passes, so a failed later check leaves
        // the earlier fields already copied into it.
        if (bundle != null && dtoNew != null) {
            if (!isEmpty(information_name.getText().toString())) {
                dtoNew.setName(information_name.getText().toString());
                if (!isEmpty(information_date.getText().toString())) {
                    dtoNew.setBirthday(information_date.getText().toString());
                    if (!isEmpty(information_sex.getText().toString())) {
                        if (!isEmpty(information_city.getText().toString())) {
                            dtoNew.setCityName(information_city.getText().toString());
                            if (!isEmpty(information_diseases.getText().toString())) {
                                if (!isEmpty(information_morbidity_date.getText().toString())) {
                                    dtoNew.setIllDate(information_morbidity_date.getText().toString());
                                    // The request is started and the activity closes at once. The
                                    // presenter's reply, if any, goes to setInformationDtoData,
                                    // which in edit mode shows the saved toast.
                                    postInformation();
                                    finish();
                                } else {
                                    showToast(getResources().getString(R.string.input_morbidity_date));
                                }
                            } else {
                                showToast(getResources().getString(R.string.input_diseases));
                            }
                        } else {
                            showToast(getResources().getString(R.string.input_city));
                        }
                    } else {
                        showToast(getResources().getString(R.string.input_sex));
                    }
                } else {
                    showToast(getResources().getString(R.string.input_date));
                }
            } else {
                showToast(getResources().getString(R.string.input_name));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_information);
        // Injection must come before initData, which touches the injected views. The presenter and
        // EventBus registration must exist before initView may start a request.
        ViewUtils.inject(this);
        mBasicInfoPresenter = new BasicInfoPresenterImpl(this);
        // Registered for the whole life of the activity, so a PCCEvent posted while PCCActivity is
        // in front is still delivered; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initData();
        initView();
    }

    @Override
    public void initData() {
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            information_save.setVisibility(View.VISIBLE);
            information_save.setText(R.string.information_save);
            tv_information_btn.setVisibility(View.GONE);
            title.setText(R.string.information_person);
        } else {
            title.setText(R.string.information_title);
            tv_information_btn.setVisibility(View.VISIBLE);
            information_save.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the arrow's space in the title bar.
            if (tv_back != null) {
                tv_back.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void initView() {
        if (bundle != null) {
            getInformation();
        }
    }

    /**
     * Builds the JSON body from the current view texts, not from dtoNew, and hands it to the
     * presenter. The reply arrives in setInformationDtoData or showInformationDtoError.
     */
    private void postInformation() {
        String url = UrlConfiger.PatientInfo;
        RequestParams params = new RequestParams();
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", "" + User.getInstance().getId());
            obj.put("name", information_name.getText().toString());
            // Inverse of the mapping in setContactDtoData: the one literal maps to 1, and any
            // other text maps to 0.
            obj.put("gender", information_sex.getText().toString().equals("男") ? 1 : 0);
            obj.put("birthday", information_date.getText().toString());
            obj.put("cityName", information_city.getText().toString());
            // Maps the displayed label to the server code by exact, trimmed text. If no label
            // matches, diseases_id keeps what it held before, which may be the empty string it
            // starts with.
            if (information_diseases.getText().toString().trim().equals("骨科常见疾病")) {
                diseases_id = "0";
            } else if (information_diseases.getText().toString().trim().equals("神经系统疾病")) {
                diseases_id = "1";
            } else if (information_diseases.getText().toString().trim().equals("烧伤")) {
                diseases_id = "2";
            } else if (information_diseases.getText().toString().trim().equals("其他")) {
                diseases_id = "3";
            }
            obj.put("disease", diseases_id);
            obj.put("illDate", information_morbidity_date.getText().toString());
            obj.put("description", information_message.getText().toString());
            params.setBodyEntity(new StringEntity(obj.toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addHeader("Content-Type", "application/json;charset=UTF-8");
        mBasicInfoPresenter.getInformationDtoData(this, params);
        Log.i("===", "postInformation: 已经保存");
    }

    private void getInformation() {
        String getPatientInfo = UrlConfiger.getPatientInfo;
        RequestParams params = new RequestParams();
        // Loads the stored profile for the current user. On failure, showContactDtoError dismisses
        // the progress dialog.
        params.addBodyParameter("patientId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(this);
        mBasicInfoPresenter.getContactDtoData(this, params);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PCCEvent e) {
        if (e != null) {
            // Province and city region names are joined directly, with no separator.
            information_city.setText(e.province.getRegionName() + e.city.getRegionName());
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int action = event.getAction();
        boolean result = false;
        // Back is consumed on key-down in both modes. Edit mode closes normally; entry mode stays
        // open and shows a long toast instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            if (bundle != null) {
                defaultFinish();
                result = true;
            } else {
                ToastUtil.showToastLong(this, "请先完善和提交信息！");
                result = true;
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void showInformationDtoError(int errorCode, String errorString) {
        ToastUtil.showToast(this, errorString);
    }

    @Override
    public void showContactDtoError(int errorCode, String errorString) {
        ProgressDialogUtil.getInstance().dismiss();
        ToastUtil.showToast(this, errorString);
    }

    @Override
    public void showJointModelError(int errorCode, String errorString) {
        showToast(errorString);
    }

    @Override
    public void setInformationDtoData(final InformationDTO informationDTO) {
        if (bundle != null) {
            // Edit mode just confirms. Entry mode treats success as the end of the required first
            // entry, clearing the tracked activities and opening HomeActivity.
            ToastUtil.showToast(this, "保存成功！");
        } else {
            ActivityCollector.getInstance().exitAll();
            IntentUtil.openActivity(this, HomeActivity.class);
        }
    }

    @Override
    public void setContactDtoData(ContactDTO dto) {
        dtoOld = dto;
        // dtoOld stays as loaded. dtoNew is a separate ContactDTO built from the same fields, and
        // save() edits it.
        dtoNew = new ContactDTO(dto.getId(), dto.getName(), dto.getGender(), dto.getBirthday(), dto.getCityName(),
                dto.getDisease(), dto.getIllDate(), dto.getDescription());
        information_name.setText(dto.getName());
        information_date.setText(dto.getBirthday());
        // Gender 0 shows one literal and every other value shows the other; postInformation maps
        // that text back to 1 or 0.
        information_sex.setText(dto.getGender() == 0 ? "女" : "男");
        if (!isEmpty(dto.getCityName())) {
            information_city.setText(dto.getCityName());
        }
        // Codes 0 to 3 set both the label resource and diseases_id; any other code leaves the
        // field and diseases_id unchanged. A later post relies on the displayed label matching one
        // of the four literals in postInformation.
        if (dto.getDisease() == 0) {
            information_diseases.setText(R.string.dialog_disease1);
            diseases_id = "0";
        } else if (dto.getDisease() == 1) {
            information_diseases.setText(R.string.dialog_disease2);
            diseases_id = "1";
        } else if (dto.getDisease() == 2) {
            information_diseases.setText(R.string.dialog_disease3);
            diseases_id = "2";
        } else if (dto.getDisease() == 3) {
            information_diseases.setText(R.string.dialog_disease4);
            diseases_id = "3";
        }
        information_morbidity_date.setText(dto.getIllDate());
        information_message.setText(dto.getDescription());
    }

    @Override
    public void setJointModelData(JointModel model) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
