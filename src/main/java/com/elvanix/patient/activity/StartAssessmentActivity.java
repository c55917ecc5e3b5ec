/*
 * Runs the Bluetooth step before an assessment: it scans for joint devices, connects to the one
 * whose MAC matches the bound address in Configer, and lets the patient bind another device
 * through a server call. Scan results arrive through RFstarBLEManageListener and GATT state
 * arrives through onReceive; both update shared flags (isConnect, isConnected, isClick, xtb,
 * isCorrectBle) that the handler, the timer and the click handlers read. The handler runs a rescan
 * loop while xtb is true, suggests rebinding the strongest unbound device, and arms a long scan
 * timeout. When services are discovered after the start button was pressed, or the button is
 * pressed while already connected, the screen opens InsertJointDeviceActivity with isTrain "0" and
 * closes both itself and ChooseActivity.list_joint.
 */
package com.elvanix.patient.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvanix.patient.AppManager;
import com.elvanix.patient.R;
import com.elvanix.patient.adapter.BAdapter;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.params.BLEDevice;
import com.elvanix.patient.params.CubicBLEDevice;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.LogUtil;
import com.elvanix.patient.util.SPUtils;
import com.elvanix.patient.util.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the scan listener in initData and start_train, and as the GATT broadcast delegate
 * on each CubicBLEDevice it creates or finds in onResume.
 */
public class StartAssessmentActivity extends BaseActivity implements AppManager.RFStarManageListener, BLEDevice
		.RFStarBLEBroadcastReceiver {

	/**
	 * Confirmation dialog shown by the back key; a new one is built on every press.
	 */
	private Dialog KeyDown;

    /**
     * Created only when the device list dialog opens, so callers that touch it outside that dialog
     * rely on the surrounding catch blocks or on the isShowlist guard.
     */
    private BAdapter bleAdapter = null;
    private String action;
	private ProgressDialog dialog;

	/**
	 * Devices shown in the list dialog; a device is added at most once, and the list is emptied
	 * when a scan starts, on pause, on destroy and when the screen is left.
	 */
	private ArrayList<BluetoothDevice> arraySource = new ArrayList<BluetoothDevice>();
    /**
     * Set once the list dialog has shown; gates adapter refreshes and the connecting progress
     * dialog in the scan callback.
     */
    private boolean isShowlist = false;
    /**
     * Device list dialog; it is dismissed once services are discovered.
     */
    private Dialog showList = null;
    /**
     * Shared by every confirmation dialog (suggested rebind, manual rebind, scan timeout); each
     * builder dismisses the previous one first where it can, so only one is on screen.
     */
    private Dialog showremacth=null;
    /**
     * True between GATT connected and disconnected; start_train then only asks the user to wait.
     */
    private boolean isConnect = false;
    /**
     * Set by the start button and cleared on disconnect; only with it set does service discovery
     * open the next screen.
     */
    private boolean isClick = false;
    /**
     * True only after services are discovered, which is the state start_train treats as ready.
     */
    private boolean isConnected = false;
    /**
     * Becomes true when the three-minute timer fires; after that, each unbound device seen while a
     * suggestion exists raises a long toast.
     */
    boolean isscan=false;
    /**
     * Keeps the rescan loop of message 3 alive; every path that connects, leaves or times out sets
     * it false.
     */
    boolean xtb=false;
	/**
	 * Three-minute timer that decides whether to suggest the strongest device; cancelled before a
	 * new list dialog and on destroy.
	 */
	private Timer timer;
	/**
	 * Message 1 shows the rebind suggestion, 3 starts a rescan loop, 1000 arms the scan timeout.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Offers the strongest unbound device seen so far; sent by the timer only when
			// map_device holds a device and no connection or choice is in progress.
			if(msg.what==1){
				if(showremacth!=null){
					showremacth.dismiss();
				}
					// Built on this activity's context, so showing it after the window is gone
					// throws; the try block below swallows that.
					showremacth=new Dialog(StartAssessmentActivity.this,R.style.DrakDialogStyle);
					View view_Staff= LayoutInflater.from(StartAssessmentActivity.this).inflate(R.layout.rematch_ble,null);
					TextView stop=(TextView) view_Staff.findViewById(R.id.stop_btn);
					TextView ensure=(TextView) view_Staff.findViewById(R.id.go_on);
					stop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showremacth.dismiss();
						}
					});
					ensure.setOnClickListener(new View.OnClickListener() {
						@SuppressLint("LongLogTag")
                        @Override
						public void onClick(View v) {
                            // Entries are keyed by RSSI and the key biggest always holds the
                            // strongest device recorded, e.g. readings of -70 then -60 leave
                            // biggest at -60, so this picks the -60 device.
                            modifyBleMac(Configer.joint_devNo,(BluetoothDevice) map_device.get(biggest));
						}
					});
					showremacth.setContentView(view_Staff);
					showremacth.setCanceledOnTouchOutside(false);
					showremacth.setCancelable(false);
					try {
						showremacth.show();
					} catch (Exception e) {
				}
			}else
			if(msg.what==3){
					// The first run is posted on a fresh Handler, so
					// handler.removeCallbacksAndMessages in onDestroy cannot cancel it; clearing
					// xtb there is what ends the loop at its next check.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// Each run restarts scanning and reposts itself every 6 seconds while
							// xtb holds; a run that finds xtb false stops the chain. Every message
							// 3 starts a separate chain.
							if(xtb){
								try {
									app.manager.startScan();
									bleAdapter.notifyDataSetChanged();
								} catch (Exception e) {
								}
								Log.e("====","run: ");
								handler.postDelayed(this, 6000);
							}Log.i("====","handleMessage: ads");
						}
					},1000);
			}else if(msg.what==1000){
						// Timeout of 1,000,000 ms (about 16.7 minutes). It does nothing if a
						// connection finished in the meantime, and onDestroy drops it.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// After connecting, nothing is done; otherwise scanning stops and
								// the user is asked whether to quit this training.
								if(!isConnected){
									xtb=false;
									app.manager.stopScanBluetoothDevice();
									if(showremacth!=null){
										showremacth.dismiss();
									}
										// Same rematch layout as the suggestion dialog, with its
										// text replaced by the timeout question.
										showremacth=new Dialog(StartAssessmentActivity.this,R.style.DrakDialogStyle);
										View view_Staff= LayoutInflater.from(StartAssessmentActivity.this).inflate(R.layout.rematch_ble,null);
										TextView stop=(TextView) view_Staff.findViewById(R.id.stop_btn);
										TextView ensure=(TextView) view_Staff.findViewById(R.id.go_on);
										((TextView) view_Staff.findViewById(R.id.exit)).setText("蓝牙扫描超时，是否退出本次训练？");
										stop.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showremacth.dismiss();
												// Choosing to keep searching clears isCorrectBle so
												// the scan callback records signal strengths again,
												// then restarts the rescan loop.
												isCorrectBle=false;
												xtb=true;
												handler.sendEmptyMessage(3);
											}
										});
										ensure.setOnClickListener(new View.OnClickListener() {
											@SuppressLint("LongLogTag")
                                            @Override
											public void onClick(View v) {
												// Quitting drops the connection, closes this screen
												// and the chooser, and resets the shared training
												// totals held in Configer.
												xtb=false;
												if(app.manager.cubicBLEDevice != null) {
													onCloseADCs();
													app.manager.cubicBLEDevice.disconnectedDevice();
													app.manager.cubicBLEDevice = null;
												}
												arraySource.clear();
												finish();
												try {
													// The chooser may already be gone; any exception
													// from finishing it is ignored.
													ChooseActivity.list_joint.finish();
												} catch (Exception e) {
												}
												Configer.qu_total_list.clear();
												Configer.shen_total_list.clear();
												Configer.all_time=0;
											}
										});
										showremacth.setContentView(view_Staff);
										showremacth.setCanceledOnTouchOutside(false);
										showremacth.setCancelable(false);
										try {
											showremacth.show();
											isCorrectBle=true;
										} catch (Exception e) {
									}
								}
							}
						},1000000);
			}
		}
	};

    /**
     * True while a connection or a user choice is under way; it blocks the timer's suggestion and
     * makes the scan callback empty map_device.
     */
    private boolean isCorrectBle=false;
	/**
	 * Maps RSSI to device; a device is added only when its reading beats biggest, so keys rise in
	 * order of arrival.
	 */
	private SparseArray<Object> map_device=new SparseArray<>();
	/**
	 * Strongest RSSI recorded so far, starting at -200; it never decreases, so the -10000 forced
	 * while isCorrectBle is set can never be recorded.
	 */
	private int biggest=-200;


	/**
	 * Bound by ViewUtils.inject in onCreate, as is the start_train click handler below.
	 */
	@ViewInject(R.id.tv_train_h2)
	 TextView home_h2;
	/**
	 * Three outcomes: already connected opens the next screen, connecting only shows a wait toast,
	 * anything else opens the device list dialog and restarts searching.
	 */
	@OnClick(R.id.start_train)
	public void start_train(View view) {
        isClick = true;
        if (isConnected) {
            Bundle center_ache = new Bundle();
            center_ache.putString("isTrain", "0");
            Log.e("======", "onReceive: InsertJointDeviceActivity33333333333");
            IntentUtil.openActivity(StartAssessmentActivity.this, InsertJointDeviceActivity.class, center_ache);
            finish();
            try {
                ChooseActivity.list_joint.finish();
            } catch (Exception e) {
            }
        }else if(isConnect){
				// The toast reads "connecting Bluetooth, please wait".
				showToast("正在连接蓝牙中，请稍等");
        }else{
            // A repeated press replaces the timer and any open confirmation dialog so only one of
            // each is live.
            if(timer!=null){
                timer.cancel();
            }
            if(showremacth!=null){
                showremacth.dismiss();
            }
            // Starts the rescan loop and clears isCorrectBle so signal strengths are recorded for
            // the suggestion.
            xtb = true;
            handler.sendEmptyMessage(3);
            isCorrectBle = false;
            showList = new Dialog(StartAssessmentActivity.this, R.style.DrakDialogStyle);
            View view_Staff = LayoutInflater.from(StartAssessmentActivity.this).inflate(R.layout.blue_list, null);

            ListView list = (ListView) view_Staff.findViewById(R.id.list);
            TextView stop = (TextView) view_Staff.findViewById(R.id.stop);
            TextView refresh = (TextView) view_Staff.findViewById(R.id.refresh);
            app.manager.setRFstarBLEManagerListener(this);
            // The adapter wraps arraySource directly, so adds and clears made by the scan
            // callbacks appear after notifyDataSetChanged.
            bleAdapter = new BAdapter(StartAssessmentActivity.this, arraySource);
            list.setAdapter(bleAdapter);
            // 180000 ms is three minutes; the task runs on the timer thread and reaches the UI
            // only through handler.
            timer=new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isscan = true;
						if(map_device.size()!=0&&!isCorrectBle){
							handler.sendEmptyMessage(1);
						}
					}
				},180000);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    final BluetoothDevice bluetoothDevice = arraySource.get(position);
                    // Selecting the device that is already bound only shows a toast telling the
                    // user to wait for the connection.
                    if (bluetoothDevice.getAddress().equals(Configer.joint_bleMac)) {
                        ToastUtil.show("该蓝牙已经关联，请等待连接");
                    } else {
                        // Asks "about to associate Bluetooth <name>, continue?"; confirming sends
                        // the rebind request for the current joint number.
                        showremacth = new Dialog(StartAssessmentActivity.this, R.style.DrakDialogStyle);
                        View view_Staff = LayoutInflater.from(StartAssessmentActivity.this).inflate(R.layout.rematch_ble, null);
                        TextView stop = (TextView) view_Staff.findViewById(R.id.stop_btn);
                        TextView exit = (TextView) view_Staff.findViewById(R.id.exit);
                        exit.setText("即将关联蓝牙：" + bluetoothDevice.getName() + ",是否继续？");
                        TextView ensure = (TextView) view_Staff.findViewById(R.id.go_on);
                        stop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showremacth.dismiss();
                            }
                        });
                        ensure.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                modifyBleMac(Configer.joint_devNo, bluetoothDevice);
                            }
                        });
                        showremacth.setContentView(view_Staff);
                        showremacth.setCanceledOnTouchOutside(false);
                        showremacth.setCancelable(false);
                        try {
                            showremacth.show();
                            // Set only if the dialog showed; it stops the timer from offering a
                            // different device while the user decides.
                            isCorrectBle = true;
                        } catch (Exception e) {
                        }
                    }
                }
            });
            bleAdapter.notifyDataSetChanged();
            // Stop closes the screen and disconnects any device but leaves ChooseActivity open.
            stop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    showList.dismiss();
                    if (app.manager.cubicBLEDevice != null) {
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    arraySource.clear();
                }
            });

            // Refresh restarts the scan; any exception from the manager or a missing adapter is
            // swallowed.
            refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        app.manager.startScanBluetoothDevice();
                        bleAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                }
            });
            showList.setContentView(view_Staff);
            showList.setCanceledOnTouchOutside(false);
            showList.setCancelable(false);
            try {
                showList.show();
                isShowlist = true;
            } catch (Exception e) {
                LogUtil.e(this, "ache_choose.show：" + e);
            }
        }
	}

    /**
     * Shows a blocking progress dialog, then posts devNo, bleMac and bleName to the server. The
     * dialog stays up on success until onReceive reports services discovered or a disconnect.
     */
    @SuppressLint("LongLogTag")
    private void modifyBleMac(String devNo, final BluetoothDevice ble) {
        dialog = new ProgressDialog(StartAssessmentActivity.this);
        dialog.setMessage("更换蓝牙地址中,请保持网络正常...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        String url = UrlConfiger.modifyBleMac;
        RequestParams params = new RequestParams();
        // ble.getName() can be null for devices without a name, in which case bleName carries
        // null.
        params.addBodyParameter("devNo", devNo);
        params.addBodyParameter("bleMac",ble.getAddress());
        params.addBodyParameter("bleName",ble.getName());
        Log.e("====","modifyBleMac: "+ble.getName()+"\n"+ble.getAddress()+"\n"+devNo+"\n"+Configer.joint_devNo);
        HttpUtilsManager.getInstance().doPostData(StartAssessmentActivity.this, "根据设备编号，更新设备的蓝牙Mac地址", true, url, params, new ObjectCallback<JointDTO>() {
            @Override
            public void onSuccess(JointDTO dto) {
                // The new binding is stored locally only after the server accepts it, so the scan
                // callback and list click compare against the confirmed address.
                Configer.joint_bleMac=ble.getAddress();
                Configer.joint_bleName=ble.getName();
                try {
                    xtb=false;
                    // The connection is created here rather than left to the scan callback,
                    // because dialog is non-null now and that callback skips connecting while it
                    // is set.
                    app.manager.bluetoothDevice = ble;
                    app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                    app.manager.cubicBLEDevice.setBLEBroadcastDelegate(StartAssessmentActivity.this);
					dialog.setMessage("正在连接蓝牙,请等待...");
                }catch (Exception e){
                    Log.e("====11111","onSuccess: ");
                }
            }
            @Override
            public void onFailure(int errorCode, String errorString) {
				Log.e("====22222","errorString: ");
                ToastUtil.showToast(StartAssessmentActivity.this, errorString);
                // Nulling dialog lets the scan callback connect to the previously bound device
                // again when it is seen.
                if(dialog!=null){
					dialog.dismiss();
					dialog=null;
				}
            }
        });
    }

    /**
     * ViewUtils.inject must run before the start button works, since it binds both the view field
     * and the click handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_assessment);
		TextView  title=(TextView) findViewById(R.id.tv_train_h1);
		TextView content1=(TextView)findViewById(R.id.tv_train_h2);
		try{
			Log.e("====","onCreate: "+ SPUtils.get(this,"planId","").toString());
            // SPUtils returns the stored plan as text; the literal string "null" selects the
            // first-time audio prompt, any other value relabels the screen as the final assessment
            // of the course.
            if(SPUtils.get(this,"planId","").toString().equals("null")){
				player = MediaPlayer.create(StartAssessmentActivity.this, R.raw.prompt_first);
				player.start();
			}else{
				title.setText("评定");
				content1.setText("请严格按照提示\n完成本疗程最后一次评定。");
			}
		}catch (Exception e) {
			Log.e("====","onCreate: "+e.getMessage());
		}
        //获取View的注解功能
        ViewUtils.inject(this);
        //初始化数据
        initData();
        //初始化控件
        initView();

        // askToEnable failures are reported as a toast asking the user to turn on Bluetooth.
        try {
            app.manager.askToEnable(this);
        } catch (Exception e) {
            ToastUtil.showToast(this, "请先开启蓝牙设备");
        }
    }

    /**
     * Reads the chosen joint number, drops any existing connection so a fresh one is made, starts
     * scanning and arms the long timeout.
     */
    @Override
    public void initData() {
        Configer.joint_devNo = SPUtils.get(this, "chooseJointNum", "").toString();
        app.manager.setRFstarBLEManagerListener(this);
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.disconnectedDevice();
            app.manager.cubicBLEDevice = null;
        }
        app.manager.startScan();
		// Message 1000 only posts the timeout, so the countdown starts here once per screen.
		handler.sendEmptyMessage(1000);
    }

    @Override
    public void initView() {

    }

    /**
     * Reattaches this screen as the GATT delegate after returning, so connect and disconnect
     * broadcasts keep updating its flags.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
        }
    }

    @Override
    protected void onPause() {
		super.onPause();
		if(player!=null){
			player.stop();
		}
		// The list is rebuilt from the next scan after resuming.
		arraySource.clear();
        app.manager.stopScanBluetoothDevice();
    }

    /**
     * Back opens a confirmation instead of leaving; confirming disconnects and closes both this
     * screen and the chooser.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()== KeyEvent.ACTION_DOWN){
			KeyDown=new Dialog(StartAssessmentActivity.this,R.style.DrakDialogStyle);
			View view_Staff= LayoutInflater.from(StartAssessmentActivity.this).inflate(R.layout.dialog_stop_train,null);
			TextView cancel=(TextView) view_Staff.findViewById(R.id.stop_cancel);
			TextView btn=(TextView) view_Staff.findViewById(R.id.stop_btn);
			ImageView lian=(ImageView) view_Staff.findViewById(R.id.lian);
			TextView exit=(TextView) view_Staff.findViewById(R.id.exit);
			lian.setVisibility(View.GONE);
			exit.setText(R.string.kill_app_assessment);
			exit.setPadding(0, dpTopx(StartAssessmentActivity.this,30), 0, 0);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyDown.dismiss();
				}
			});
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // xtb is cleared only when a device object exists; with none, the rescan loop
                    // keeps going until onDestroy clears it.
                    if (app.manager.cubicBLEDevice != null) {
						xtb = false;
                        onCloseADCs();
                        app.manager.cubicBLEDevice.disconnectedDevice();
                        app.manager.cubicBLEDevice = null;
                    }
                    arraySource.clear();
					finish();
                    try {
                        ChooseActivity.list_joint.finish();
                    }catch (Exception e){}
					KeyDown.dismiss();
				}
			});
			
			KeyDown.setContentView(view_Staff);
			KeyDown.setCanceledOnTouchOutside(false);
			try {
				KeyDown.show();
			} catch (Exception e) {
				LogUtil.e(this, "ache_choose.show："+e);
			}
			// Returning true consumes the key so the activity is not finished by the default back
			// handling.
			return true;
		}
		else
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Called for every advertisement seen. Only devices whose names contain "iK" or "Tv" are
     * listed; a device with no name makes getName() throw, and the catch below drops it.
     */
    @SuppressLint("LongLogTag")
    @Override
	public void RFstarBLEManageListener(BluetoothDevice device, int rssi, byte[] scanRecord) {
        try {
            if (device.getName().contains("iK") || device.getName().contains("Tv")) {
                // contains relies on BluetoothDevice equality, which compares addresses, so
                // repeated advertisements are not listed twice.
                if (!arraySource.contains(device)) {
                    arraySource.add(device);
                }
                if (device.getAddress().equals(Configer.joint_bleMac)) {
                    // Skipped once a connect started here or by modifyBleMac has set dialog, until
                    // a disconnect or a failed update clears it.
                    if (dialog == null) {
						// Seeing the bound address stops the rescan loop and scanning and creates
						// the connection; isCorrectBle blocks any rebind suggestion meanwhile.
						xtb = false;
                        if (showremacth != null) {
                            showremacth.dismiss();
                        }
                        isCorrectBle = true;
                        app.manager.bluetoothDevice = device;
                        app.manager.cubicBLEDevice = new CubicBLEDevice(getApplicationContext(), app.manager.bluetoothDevice);
                        app.manager.cubicBLEDevice.setBLEBroadcastDelegate(this);
                        app.manager.stopScanBluetoothDevice();
                        // The progress dialog is shown only when the list dialog is open; without
                        // it dialog stays null and a later advertisement can start a second
                        // connection.
                        if (isShowlist) {
                            bleAdapter.notifyDataSetChanged();
                            if (device.getAddress().equals(Configer.joint_bleMac)) {
                                dialog = new ProgressDialog(this);
                                dialog.setMessage("正在连接蓝牙,请等待...");
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    }
                } else {
                    if (!device.getAddress().equals(Configer.joint_bleMac)) {
                        Log.e("添加的蓝牙信号", arraySource.size() + "");
                        // While a connection or choice is under way the map is emptied, and -10000
                        // is below any value biggest can hold, so nothing is recorded.
                        if (isCorrectBle) {
                            rssi = -10000;
                            map_device.clear();
                        }
                        // Example: with biggest at -200, a reading of -85 is stored and becomes
                        // biggest; a later -90 is ignored.
                        if (rssi > biggest) {
                            biggest = rssi;
                            map_device.put(rssi, device);
                        }
                        // Once the three-minute mark has passed, every such advertisement repeats
                        // this long toast while a suggestion exists.
                        if (map_device.size() != 0&&isscan) {
                            ToastUtil.showToastLong(StartAssessmentActivity.this, "未找到对应蓝牙,请您重新打开对应蓝牙开关!");
                        }
                    }
                }
            }

            // Refreshes the list for every callback, listed or not, as long as the list dialog is
            // open.
            if (isShowlist) {
                bleAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }


	/**
	 * Each new scan empties the list so devices that stopped advertising drop out.
	 */
	@Override
	public void RFstarBLEManageStartScan() {
		arraySource.clear();
	}

	@Override
	public void RFstarBLEManageStopScan() {

	}

	/**
	 * Starts at 1 and grows on each service discovery after a click, so only the first discovery
	 * opens the next screen.
	 */
	int connectCount=1;

	/**
	 * The action strings are the GATT broadcasts from the Bluetooth service; unknown actions are
	 * ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent, String macData, String uuid) {
		action = intent.getAction();
		// Only the GATT link is up here; services are not yet discovered, so start_train still
		// treats the device as not ready.
		if ("com.rfstar.kevin.service.ACTION_GATT_CONNECTED".equals(action)) {
			isConnect = true;
			ToastUtil.showToast(StartAssessmentActivity.this, "已发现蓝牙设备,正在连接,请等待!");
		} else if ("com.rfstar.kevin.service.ACTION_GATT_DISCONNECTED".equals(action)) {
			// Losing the link resets both connection flags and restarts the rescan loop, in which
			// the bound device is connected again once seen.
			isClick = false;
			isConnect = false;
			isConnected = false;
			if(dialog!=null){
				dialog.dismiss();
				dialog=null;
			}
			if(showremacth!=null){
				showremacth.dismiss();
			}
			xtb=true;
			handler.sendEmptyMessage(3);
		} else if ("com.rfstar.kevin.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			// Services discovered is the ready state: every open dialog is dismissed, but dialog
			// is not nulled, so the scan callback will not reconnect while this connection lives.
			isConnected = true;
			ToastUtil.showToast(StartAssessmentActivity.this, "蓝牙设备已连接!");
			if (isShowlist) {
				if (dialog != null) {
					dialog.dismiss();
					showList.dismiss();
				}
			}
			if(dialog!=null){
				dialog.dismiss();
			}
			if(showremacth!=null){
				showremacth.dismiss();
			}
			if(showList!=null){
				showList.dismiss();
			}
			// Opens the next screen only if the start button was pressed, preventing navigation on
			// reconnects that happen without a request.
			if (isClick) {
                if (connectCount == 1) {
                    xtb = false;
                    //关节初始化
                    Bundle center_ache = new Bundle();
                    center_ache.putString("isTrain", "0");
                    Log.e("======", "onReceive: InsertJointDeviceActivity1111111");
                    IntentUtil.openActivity(StartAssessmentActivity.this, InsertJointDeviceActivity.class, center_ache);
                    finish();
                    arraySource.clear();
                    try {
                        ChooseActivity.list_joint.finish();
                    } catch (Exception e) {
                    }
                }
                connectCount++;
            }
		}
	}

	/**
	 * Dismisses every dialog and cancels the timer so nothing runs or shows against a destroyed
	 * window; clearing xtb ends any rescan chain at its next check.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
		}
		if(showList!=null){
			showList.dismiss();
		}
		if(timer!=null){
			timer.cancel();
		}
		if(showremacth!=null){
			showremacth.dismiss();
		}
		arraySource.clear();
		xtb=false;
		// Drops pending messages and the posted scan timeout and rescan runnables that went
		// through handler.
		handler.removeCallbacksAndMessages(null);
		closeMusic();
	}
}
