/*
 * Runs a five-minute rest countdown between stretch-training screens and then moves on to the next
 * screen. A Timer thread decrements delayTime once per second and posts the new value to the
 * main-thread handler, which shows it as mm:ss. When the count reaches zero, the handler cancels
 * the timer and picks the next screen from the stored stretch duration. Touching the layout or
 * pressing Back opens a dialog whose confirm button makes the same move early. Either path also
 * finishes StretchTrainActivity.Qian_THIS.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.util.BaseActivity;
import com.elvanix.patient.util.IntentUtil;
import com.elvanix.patient.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Timer;
import java.util.TimerTask;

public class RestPromptActivity extends BaseActivity implements View.OnTouchListener {
	@ViewInject(R.id.rl_rest_prompt)
	RelativeLayout rest_prompt;
	@ViewInject(R.id.rest_prompt_time)
	TextView rest_prompt_time;

	/**
	 * Parsed from the "durationTimeOfStretch" preference. A nonzero value leads to
	 * StretchShenTrainActivity, and zero leads to TrainResultActivity.
	 */
	int keep_shen_train_time;
	/**
	 * Seconds left, starting at 300. The timer thread writes it and the handler reads it to decide
	 * whether time has run out.
	 */
	int delayTime = 120 + 180;

	Timer timer;
	Dialog rest_skip;
	MediaPlayer player;
	/**
	 * Created on the main thread, so messages posted from the Timer thread are handled here, where
	 * touching the views is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (delayTime > 0) {
				// msg.what carries the seconds remaining: 299 gives minute 4 and second 59, shown
				// as "04:59", and 65 gives "01:05".
				int keep_minute = msg.what / 60;
				int keep_second = msg.what - keep_minute * 60;
				if (keep_minute < 10) {
					if (keep_second < 10) {
						rest_prompt_time.setText("0" + keep_minute + ":0"
								+ keep_second);
					} else {
						rest_prompt_time.setText("0" + keep_minute + ":"
								+ keep_second);
					}
				} else {
					if (keep_second < 10) {
						rest_prompt_time.setText(keep_minute + ":0"
								+ keep_second);
					} else {
						rest_prompt_time.setText(keep_minute + ":"
								+ keep_second);
					}
				}
			} else {
				// Stops further ticks so the navigation below runs once.
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
				if (keep_shen_train_time != 0) {
					IntentUtil.openActivity(RestPromptActivity.this,
							StretchShenTrainActivity.class);
					StretchTrainActivity.Qian_THIS.finish();
					RestPromptActivity.this.finish();
				} else {
					IntentUtil.openActivity(RestPromptActivity.this,
							TrainResultActivity.class);
					StretchTrainActivity.Qian_THIS.finish();
					RestPromptActivity.this.finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_over_rest);
		ViewUtils.inject(this);
		initData();
		initView();
	}

	@Override
	public void initData() {
		rest_prompt.setOnTouchListener(this);
	}

	@Override
	public void initView() {
		keep_shen_train_time = Integer.valueOf(SPUtils.get(RestPromptActivity.this, "durationTimeOfStretch", "").toString());
		timer = new Timer();
		// No initial delay and a 1000 ms period, so the first tick fires immediately and shows
		// 04:59.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				delayTime--;
				handler.sendEmptyMessage(delayTime);
			}
		}, 0, 1000);
	}

	/**
	 * A new dialog is built on each call. Cancel only closes it, and confirm navigates the same
	 * way the countdown end does.
	 */
	public void showRestSkip() {
		rest_skip = new Dialog(RestPromptActivity.this, R.style.DrakDialogStyle);
		View view_Staff = LayoutInflater.from(RestPromptActivity.this).inflate(R.layout.dialog_skip_rest, null);
		TextView cancel = (TextView) view_Staff.findViewById(R.id.rest_skip_cancel);
		TextView btn = (TextView) view_Staff.findViewById(R.id.rest_skip_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rest_skip.dismiss();
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (keep_shen_train_time != 0) {
					IntentUtil.openActivity(RestPromptActivity.this, StretchShenTrainActivity.class);
					StretchTrainActivity.Qian_THIS.finish();
					RestPromptActivity.this.finish();
				} else {
					IntentUtil.openActivity(RestPromptActivity.this, TrainResultActivity.class);
					StretchTrainActivity.Qian_THIS.finish();
					RestPromptActivity.this.finish();
				}
				rest_skip.dismiss();
				// The timer is stopped after navigating so that later ticks cannot start the next
				// screen a second time.
				timer.cancel();
				timer = null;
			}
		});
		rest_skip.setContentView(view_Staff);
		rest_skip.setCanceledOnTouchOutside(false);
		rest_skip.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		showRestSkip();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not leave the rest screen. It asks for confirmation through the skip dialog
		// instead.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			showRestSkip();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
