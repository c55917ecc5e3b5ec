/*
 * Device-management screen. It lists the patient's activated devices, lets the user unpair or
 * re-pair each device's Bluetooth, and adds a device from a QR code scanned with the camera or
 * read from a picked image. postList fetches the list and rebuilds the adapter. It runs on create,
 * on restart, on pull-down and after a successful unpair. Row buttons and scan results pass the
 * chosen device number to later screens through static Configer fields. Preference flags are read
 * here to choose where back goes, and written before opening the pairing screen. Leaving the
 * screen disconnects any BLE device held by the application.
 */
package com.elvanix.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvanix.patient.MyApplication;
import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.JointModel;
import com.elvanix.patient.entity.User;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.CustomListView;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.My_PullToRefreshLayout;
import com.elvanix.patient.util.ProgressDialogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.ImageUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

/**
 * 设备管理页面
 */
public class LookOrAddDeviceActivity extends BaseActivity {

    @ViewInject(R.id.PullToRefresh)
    My_PullToRefreshLayout pull_listView;
    @ViewInject(R.id.custom_listView)
    CustomListView mlistView;
    @ViewInject(R.id.look_device_id)
    TextView device_id;
    @ViewInject(R.id.look_device_joint)
    TextView device_joint;
    @ViewInject(R.id.look_device_start_date)
    TextView device_date;
    @ViewInject(R.id.look_device_joint_url)
    ImageView device_icon;
    @ViewInject(R.id.img_device_capture)
    ImageView capture;
    @ViewInject(R.id.t_right_iv)
    TextView t_right_iv;
    @ViewInject(R.id.tv_title_center)
    TextView title;
    @ViewInject(R.id.ProgressBar)
    ProgressBar progressbar;
    @ViewInject(R.id.tv_data_info)
    TextView data_info;
    @ViewInject(R.id.ll_device_help)
    LinearLayout ll_device_help;


    /**
     * Holds the latest device list from postList. The row click handlers read it by position.
     */
    private List<JointDTO> list;
    private static final int SCANNING_REQUEST_CODE = 1;
    private static final int REQUEST_IMAGE_CODE = 2;
    /**
     * Set to this instance in onCreate and used as the context for preference access in back.
     */
    public static LookOrAddDeviceActivity lookOrAddDeviceActivity = null;
    MyApplication app = null;

    /**
     * When the HomeFragment preference equals "HomeFragment", the home screen is opened before
     * finishing. Either way the flag is cleared afterwards, so a later exit only finishes.
     */
    @OnClick(R.id.t_left_iv)
    public void back(View v) {
        if (SPUtils.get(lookOrAddDeviceActivity, "HomeFragment", "").equals("HomeFragment")) {
            openActivity(HomeActivity.class);
            defaultFinish();
        } else {
            defaultFinish();
        }
        SPUtils.put(lookOrAddDeviceActivity, "HomeFragment", "");
        // app is assigned in onCreate, so it is set by the time a click arrives. The device held
        // by the application's manager is disconnected and its reference cleared.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
            Log.i("===", "back: lookOrAddDeviceActivity断开连接了");
        }

    }

    /**
     * Opens the camera scanner. Its result comes back to onActivityResult under
     * SCANNING_REQUEST_CODE.
     */
    @OnClick(R.id.img_device_capture)
    public void device_capture(View v) {
        Intent intent = new Intent();
        intent.setClass(LookOrAddDeviceActivity.this, newCaptureActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, SCANNING_REQUEST_CODE);
    }

    /**
     * The right title button picks any image through the system chooser. The result arrives under
     * REQUEST_IMAGE_CODE and is decoded as a QR code.
     */
    @OnClick(R.id.t_right_iv)
    public void right_iv(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    /**
     * initView starts the first postList before app is assigned; app is only needed later, by
     * back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_device);
        ViewUtils.inject(this);
        lookOrAddDeviceActivity = this;
        initData();
        initView();
        app = (MyApplication) getApplication();
    }

    /**
     * Reloads the list whenever the user comes back from another screen, for example the Bluetooth
     * connect screen opened by a row.
     */
    @Override
    protected void onRestart() {
        postList();
        super.onRestart();
    }

    @Override
    public void initData() {
        t_right_iv.setVisibility(View.VISIBLE);
        // Pull-down reloads the whole list. Pull-up has nothing to add, because postList loads the
        // list in a single request with no paging.
        pull_listView.setOnRefreshListener(new My_PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(My_PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                postList();
                // The refresh indicator is closed as soon as postList returns.
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(My_PullToRefreshLayout pullToRefreshLayout) {
                // 上拉加载操作
                showToast("已经没有更多的数据！");
                pullToRefreshLayout.refreshFinish(0);
            }

        });
    }

    @Override
    public void initView() {
        postList();
        title.setText(R.string.device_manager);

    }


    /**
     * Hides the info text and posts the patient id from the User singleton to the active-devices
     * URL. On success it shows the help layout for an empty list or the pull-to-refresh list
     * otherwise, then sets a fresh adapter.
     */
    private void postList() {
        data_info.setVisibility(View.GONE);
        String url = UrlConfiger.getActiveDevices;
        RequestParams params = new RequestParams();
        params.addBodyParameter("patientId", User.getInstance().getId());
        ProgressDialogUtil.getInstance().showPD(this);
        HttpUtilsManager.getInstance().doPost(this, "获取患者已激活的设备", true, url, params, new ObjectCallback<JointModel>() {
            @Override
            public void onSuccess(JointModel dto) {
                list = dto.getData();
                progressbar.setVisibility(View.GONE);
                if (list.isEmpty()) {
                    Log.e("====", "onSuccess: ");
                    // 无设备时显示设备帮助页面
                    ll_device_help.setVisibility(View.VISIBLE);
                    pull_listView.setVisibility(View.GONE);
                } else {
                    ll_device_help.setVisibility(View.GONE);
                    pull_listView.setVisibility(View.VISIBLE);
                    data_info.setVisibility(View.GONE);
                }
                // A new adapter is built on every load, so the row buttons index into the list
                // from the latest response.
                mlistView.setAdapter(new CommonAdapter<JointDTO>(LookOrAddDeviceActivity.this, R.layout.item_look_device,
                        list) {
                    @Override
                    protected void convert(ViewHolder viewHolder, final JointDTO item, final int position) {
                        viewHolder.setText(R.id.look_device_id, "设备编号: " + item.getDevNo());
                        viewHolder.setText(R.id.look_device_joint, "针对关节: " + item.getJointName());
                        viewHolder.setText(R.id.look_device_start_date, "激活日期: " + item.getActiveDt());
                        // Each bound row overwrites the shared Configer.joint_bleMac, so after
                        // binding it holds the MAC of whichever row was converted last. An empty
                        // MAC marks a device with no paired Bluetooth.
                        Configer.joint_bleMac = list.get(position).getBleMac();
                        // Unpaired rows hide the cancel button and show a red pair label. Paired
                        // rows show the cancel button and a grey re-pair label in rgb(79, 73, 83).
                        if (Configer.joint_bleMac.equals("")) {
                            viewHolder.setVisible(R.id.cancel_device, false);
                            viewHolder.setText(R.id.anew_device_connect, "关联蓝牙");
                            viewHolder.setTextColor(R.id.anew_device_connect, Color.RED);
                        } else {
                            viewHolder.setVisible(R.id.cancel_device, true);
                            viewHolder.setTextColor(R.id.anew_device_connect, Color.rgb(79, 73, 83));
                            viewHolder.setText(R.id.anew_device_connect, "重新配对蓝牙");
                        }

                        // The joint name picks the icon. The combined ankle name reuses the
                        // left-ankle icon, and names not listed set no image here.
                        if (item.getJointName().equals("右腕")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_right_wrist_icon);
                        } else if (item.getJointName().equals("左腕")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_wrist_icon);
                        } else if (item.getJointName().equals("左肘")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_elbow_icon);
                        } else if (item.getJointName().equals("右肘")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_right_elbow_icon);
                        } else if (item.getJointName().equals("右肘旋")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_right_xuan_icon);
                        } else if (item.getJointName().equals("左肘旋")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_xuan_icon);
                        } else if (item.getJointName().equals("左踝")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_ankle_icon);
                        } else if (item.getJointName().equals("右踝")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_right_ankle_icon);
                        } else if (item.getJointName().equals("左膝")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_knee_icon);
                        } else if (item.getJointName().equals("右膝")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_right_knee_icon);
                        } else if (item.getJointName().equals("左右踝")) {
                            viewHolder.setImageResource(R.id.look_device_joint_url, R.drawable.add_left_ankle_icon);
                        }
                        // Unpair: with a network, it stores this row's device number and stops on
                        // an empty one. It then sends an empty MAC through modifyBleMac and
                        // updates the row at once; the list is reloaded when the server confirms.
                        viewHolder.setOnClickListener(R.id.cancel_device, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BaseActivity.checkNet(LookOrAddDeviceActivity.this)) {
                                    Configer.joint_devNo = list.get(position).getDevNo();
                                    if (Configer.joint_devNo.equals("")) {
                                        return;
                                    }
                                    Configer.joint_bleMac = "";
                                    modifyBleMac(Configer.joint_devNo, Configer.joint_bleMac);
                                    viewHolder.setVisible(R.id.cancel_device, false);
                                    viewHolder.setText(R.id.anew_device_connect, "关联设备");
                                    viewHolder.setTextColor(R.id.anew_device_connect, Color.RED);
                                    viewHolder.updatePosition(position);
                                } else {
                                    ToastUtil.showToast(LookOrAddDeviceActivity.this, "当前网络不可用");
                                }
                            }
                        });
                        // Pair or re-pair: it stores the row's device number in Configer and
                        // writes this screen's name under the BluetoothSearchActivity preference
                        // key, then opens the Bluetooth connect screen.
                        viewHolder.setOnClickListener(R.id.anew_device_connect, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (BaseActivity.checkNet(LookOrAddDeviceActivity.this)) {
                                    Configer.joint_devNo = list.get(position).getDevNo();
                                    SPUtils.put(LookOrAddDeviceActivity.this, "BluetoothSearchActivity", "LookOrAddDeviceActivity");
                                    IntentUtil.openActivity(LookOrAddDeviceActivity.this, BluetoothConnectActivity.class);
                                } else {
                                    ToastUtil.showToast(LookOrAddDeviceActivity.this, "当前网络不可用");
                                }

                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(LookOrAddDeviceActivity.this, errorString);
            }

        });

    }

    /**
     * Posts the device number with the new MAC. This screen only calls it with an empty MAC, which
     * unpairs the device. Success shows a toast and reloads through postList; failure dismisses
     * the dialog and shows the server message.
     */
    private void modifyBleMac(String devNo, String bleMac) {
        String url = UrlConfiger.modifyBleMac;
        RequestParams params = new RequestParams();
        params.addBodyParameter("devNo", devNo);
        params.addBodyParameter("bleMac", bleMac);
        ProgressDialogUtil.getInstance().showPD(this);
        HttpUtilsManager.getInstance().doPostData(this, "根据设备编号，更新设备的蓝牙Mac地址", true, url, params, new ObjectCallback<JointDTO>() {
            @Override
            public void onSuccess(JointDTO o) {
                ToastUtil.showToast(LookOrAddDeviceActivity.this, "取消配对成功");
                postList();
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                ProgressDialogUtil.getInstance().dismiss();
                ToastUtil.showToast(LookOrAddDeviceActivity.this, errorString);
            }
        });
    }

    /**
     * Both request codes end in the same device-number check. A null Intent does nothing in either
     * case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                if (null != data) {
                    Bundle bundle = data.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    // A result_type of 1 means the scanner decoded text into result_string, and 2
                    // means decoding failed. Any other value does nothing.
                    if (bundle.getInt("result_type") == 1) {
                        String content = bundle.getString("result_string");
                        // The content "1" opens the quick-capture screen instead of adding a
                        // device.
                        if (content.equals("1")) {
                            IntentUtil.openActivity(this, CaptureFastActivity.class);
                        } else if (content.contains("QS") | content.contains("QE")) {
                            // Text containing QS or QE is taken as a device number only when it is
                            // exactly 14 characters long. For example, QS followed by 12 digits
                            // opens the Bluetooth search screen, while a 13-character QS code is
                            // dropped with no message.
                            if (content.length() == 14) {
                                Configer.joint_devNo = content;
                                IntentUtil.openActivity(this, BluetoothSearchActivity.class);
                            }
                        } else {
                            showToast("未知二维码");
                        }
                    } else if (bundle.getInt("result_type") == 2) {
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case REQUEST_IMAGE_CODE:
                if (data != null) {
                    Uri uri = data.getData();
                    try {
                        // The picked Uri is resolved to a file path and then decoded. Any
                        // exception thrown by either step shows the failure toast.
                        CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(LookOrAddDeviceActivity.this, uri), new CodeUtils.AnalyzeCallback() {
                            @Override
                            public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                                // The same device numbers as from the camera: QS or QE, 14 characters.
                                if ((result.contains("QS") | result.contains("QE")) && result.length() == 14) {
                                    // Unlike a camera scan, a QS or QE code of the wrong length
                                    // here shows the unknown-code toast.
                                    Configer.joint_devNo = result;
                                    IntentUtil.openActivity(LookOrAddDeviceActivity.this, BluetoothSearchActivity.class);
                                } else {
                                    showToast("未知二维码");
                                }
                            }

                            @Override
                            public void onAnalyzeFailed() {
                                Toast.makeText(LookOrAddDeviceActivity.this, "解析二维码失败", Toast.LENGTH_LONG).show();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "解析二维码失败", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * The hardware back key goes through back, so it also clears the flag and disconnects BLE. The
     * event is then consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && keyevent.getAction() == KeyEvent.ACTION_DOWN) {// 如果返回键按下
            back(null);
            return true;
        }
        return super.onKeyDown(keyCode, keyevent);
    }
}
