/*
 * Shows one training record at a time for a training plan: a two-line chart plus its bend,
 * stretch, level and time figures. findPerOfPlanRecordList posts the plan id, and a date once one
 * is known, then hands one record from the reply to setlineChart. When several records come back,
 * the paging buttons move through them. A tap on the date icon or the date text first fetches the
 * plan's training days through getTrainningDT, then opens the PopupWindows calendar; picking a day
 * there reloads the records for that date. The fields date, list_time, page and lastClickTime are
 * shared by these callbacks.
 */
package com.elvanix.patient.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.TrainingDetailsActivity;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.config.UrlConfiger;
import com.elvanix.patient.entity.DetailsBean;
import com.elvanix.patient.entity.dto.OneDetailsBean;
import com.elvanix.patient.entity.dto.OneDetailsDataBean;
import com.elvanix.patient.entity.dto.OneDetailsTimeBean;
import com.elvanix.patient.http.HttpUtilsManager;
import com.elvanix.patient.http.ObjectCallback;
import com.elvanix.patient.util.KCalendar;
import com.elvanix.patient.util.KCalendar.OnCalendarClickListener;
import com.elvanix.patient.util.KCalendar.OnCalendarDateChangedListener;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.LineChartView;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every view is found in initView, so the other methods and callbacks assume initView has already
 * run.
 */
public class OneDetailsFragment extends BaseFragment {

	/**
	 * Read from the hosting activity and sent as trainningPlanID in both requests.
	 */
	private int training_id;
	private LineChart mLineChart;
	private TextView tv_name;
	private TextView tv_count;
	private TextView tv_select_time;
	private TextView tv_bend;
	private TextView tv_stretch;
	private TextView tv_level;
	private TextView tv_time;
	private ImageView iv_data;
	private Button btn_last;
	private Button btn_next;
	/**
	 * One-based position in the current list of records; the record shown is page - 1. For
	 * example, with 3 records it starts at 3, which shows index 2.
	 */
	private int page;
	RelativeLayout layout;
	/**
	 * Stays null until a record is shown or a day is picked. setlineChart fills it from the
	 * record's creation time through Configer.getTime3. The popup then splits it on its first and
	 * last '-', so it must have the form year-month-day.
	 */
	String date = null;
	/**
	 * Stays null until getTrainningDT succeeds and is then kept, so later taps open the calendar
	 * without a new request.
	 */
	List<String> list_time = null;// 获取的日期
	/**
	 * Both tap listeners share lastClickTime, so a tap on either view within 1000 ms of the last
	 * accepted tap is ignored.
	 */
	public final int MIN_CLICK_DELAY_TIME = 1000;
	private long lastClickTime = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_one_details);
		// The cast needs the host to be TrainingDetailsActivity; any other host throws
		// ClassCastException here.
		TrainingDetailsActivity training = ((TrainingDetailsActivity) getActivity());
		training_id = training.getTrainingId();
		mLineChart = (LineChart) getViewById(R.id.one_details_chart);
		layout = (RelativeLayout) getViewById(R.id.one_details_ll_data);
		tv_name = (TextView) getViewById(R.id.one_details_tv_title);
		tv_count = (TextView) getViewById(R.id.one_details_tv_count);
		// The arguments must hold training_name, training_done and training_total; the count shows
		// as, for example, "(3/10)".
		tv_name.setText(getArguments().getString("training_name"));
		tv_count.setText("(" + getArguments().getInt("training_done") + "/"
				+ getArguments().getInt("training_total") + ")");
		tv_select_time = (TextView) getViewById(R.id.one_details_tv_select_time);
		tv_bend = (TextView) getViewById(R.id.one_details_tv_bend);
		tv_stretch = (TextView) getViewById(R.id.one_details_tv_stretch);
		tv_level = (TextView) getViewById(R.id.one_details_tv_level);
		tv_time = (TextView) getViewById(R.id.one_details_tv_time);
		iv_data = (ImageView) getViewById(R.id.one_details_iv_data_packer);
		btn_last = (Button) getViewById(R.id.one_details_btn_last);
		btn_next = (Button) getViewById(R.id.one_details_btn_next);
		// On the first load date is still null, so no trainningDT is sent.
		findPerOfPlanRecordList(date);
		iv_data.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					lastClickTime = currentTime;
					// The first accepted tap only starts the request; the calendar then opens from
					// its success callback. After that the cached dates are used.
					if (list_time == null) {
						iv_data.setFocusable(false);
						getTrainningDT();
					} else {
						new PopupWindows(getActivity(), layout);
					}

				} // 弹出日历
			}
		});
		// Behaves the same as the icon's listener, so both views open the same calendar.
		tv_select_time.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTime = Calendar.getInstance().getTimeInMillis();
				if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
					lastClickTime = currentTime;
					if (list_time == null) {
						iv_data.setFocusable(false);
						getTrainningDT();
					} else {
						new PopupWindows(getActivity(), layout);
					}
				}// 弹出日历
			}
		});
	}

	/**
	 * trainningPlanID 训练项目的id, trainningDT 时间可为空
	 */

	private void findPerOfPlanRecordList(String date) {
		RequestParams params = new RequestParams();
		String url = UrlConfiger.findPerOfPlanRecordList;
		params.addBodyParameter("trainningPlanID", String.valueOf(this.training_id));
		if (date != null) {
			params.addBodyParameter("trainningDT", date);
		}
		// Each call, from the first load or from a calendar pick, replaces the record shown and
		// the paging state.
		HttpUtilsManager.getInstance().doPost(getActivity(), "单次详情", true, url,
				params, new ObjectCallback<DetailsBean>() {

					@Override
					public void onSuccess(final DetailsBean data) {
						if (data != null) {
							Log.e("===", "onSuccess: " + data.toString());
							final List<OneDetailsDataBean> list_data_bean = data
									.getData();
							// A non-empty list shows a record; an empty list clears the screen in
							// the else branch below.
							if (list_data_bean != null && !list_data_bean.isEmpty()) {
								// With a single record there is nothing to page through, so both
								// paging buttons are hidden.
								if (list_data_bean.size() == 1) {
									OneDetailsDataBean bean = data.getData()
											.get(0);
									setlineChart(bean);
									btn_next.setVisibility(View.GONE);
									btn_last.setVisibility(View.GONE);
								} else {
									// Several records start on the last one, so only the back
									// button is shown. With 3 records: back goes to page 2 (index
									// 1, both buttons shown), back again to page 1 (index 0, back
									// hidden), and next returns to page 2.
									page = list_data_bean.size();
									OneDetailsDataBean bean = data.getData()
											.get(page - 1);
									setlineChart(bean);
									btn_next.setVisibility(View.GONE);
									btn_last.setVisibility(View.VISIBLE);
									// These listeners hold this response's list. A later response
									// sets new listeners, which replace them, so paging always
									// follows the latest reply.
									btn_next.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											page++;
											if (page == list_data_bean.size()) {
												btn_next.setVisibility(View.GONE);
												btn_last.setVisibility(View.VISIBLE);
												OneDetailsDataBean bean = data
														.getData().get(page - 1);
												setlineChart(bean);
											} else {
												btn_next.setVisibility(View.VISIBLE);
												btn_last.setVisibility(View.VISIBLE);
												OneDetailsDataBean bean = data
														.getData().get(page - 1);
												setlineChart(bean);
											}
										}
									});
									btn_last.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											page--;
											// Reaching page 1 hides the back button, so page never
											// goes below 1 and get(page - 1) stays in range.
											if (page == 1) {
												btn_next.setVisibility(View.VISIBLE);
												btn_last.setVisibility(View.GONE);
												OneDetailsDataBean bean = data
														.getData().get(page - 1);
												setlineChart(bean);
											} else {
												btn_next.setVisibility(View.VISIBLE);
												btn_last.setVisibility(View.VISIBLE);
												OneDetailsDataBean bean = data
														.getData().get(page - 1);
												setlineChart(bean);
											}
										}
									});
								}
							}
							else {
								// Two empty series clear the chart instead of leaving the previous
								// record's lines on screen; its figures and the paging buttons go
								// too.
								btn_next.setVisibility(View.GONE);
								btn_last.setVisibility(View.GONE);
								tv_time.setText("");
								tv_bend.setText("");
								tv_stretch.setText("");
								tv_level.setText("");
								List<Entry> yValues = new ArrayList<Entry>();
								List<Entry> yValues1 = new ArrayList<Entry>();
								List<List<Entry>> list = new ArrayList<List<Entry>>();
								list.add(yValues);
								list.add(yValues1);
								LineChartView line = new LineChartView(61,
										list, getActivity(), 1);
								line.showChart(mLineChart, getActivity(), 1);
							}
						} else {
							List<Entry> yValues = new ArrayList<Entry>();
							List<Entry> yValues1 = new ArrayList<Entry>();
							List<List<Entry>> list = new ArrayList<List<Entry>>();
							list.add(yValues);
							list.add(yValues1);
							LineChartView line = new LineChartView(61,
									list, getActivity(), 1);
							line.showChart(mLineChart, getActivity(), 1);
						}
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						// An error text equal to the string "null" counts as "no data" and blanks
						// the chart. Any other message is shown as a toast and the chart keeps its
						// lines.
						if(errorString.equals("null")){
							List<Entry> yValues = new ArrayList<Entry>();
							List<Entry> yValues1 = new ArrayList<Entry>();
							List<List<Entry>> list = new ArrayList<List<Entry>>();
							list.add(yValues);
							list.add(yValues1);
							LineChartView line = new LineChartView(61,
									list, getActivity(), 1);
							line.showChart(mLineChart, getActivity(), 1);
						}else{
							ToastUtil.showToast(getActivity(), errorString);
						}
					}
				});

	}

	private void getTrainningDT() {
		RequestParams params = new RequestParams();
		String url = UrlConfiger.getTrainningDT;
		params.addBodyParameter("trainningPlanID", String.valueOf(this.training_id));
		HttpUtilsManager.getInstance().doPost(getActivity(), "查询单次训练时间", true,
				url, params, new ObjectCallback<OneDetailsTimeBean>() {

					@Override
					public void onSuccess(OneDetailsTimeBean bean) {
						// If the reply has no data list, list_time stays null, so the next tap
						// asks the server again.
						list_time = bean.getData();
						new PopupWindows(getActivity(), layout);
					}

					@Override
					public void onFailure(int errorCode, String errorString) {
						// On failure list_time is untouched and no calendar opens.
						ToastUtil.showToast(getActivity(), errorString);
					}
				});
	}

	/**
	 * Also sets date and the selected-date text, so the calendar later opens on this record's
	 * month and highlights its day.
	 */
	public void setlineChart(OneDetailsDataBean bean) {
		List<OneDetailsBean> list_bean = bean.getPerOfPlanList();
		tv_time.setText(Configer.getTime3(bean.getCreateDt()));
		tv_select_time.setText(Configer.getTime3(bean.getCreateDt()));
		date = Configer.getTime3(bean.getCreateDt());
		tv_bend.setText(bean.getAngleOfMaxBend() + "°");
		tv_stretch.setText(bean.getAngleOfMaxStretch() + "°");
		tv_level.setText(bean.getLevelOf5count() + "次");
		// direction 0 goes to the second line, every other direction to the first
		List<Entry> yValues = new ArrayList<Entry>();
		List<Entry> yValues1 = new ArrayList<Entry>();
		// Loops over every point in order; i runs from 1, and each access uses i - 1, so no point
		// is skipped. Each point is built from its angle and minute.
		for (int i = 1; i < (list_bean.size() + 1); i++) {
			if (list_bean.get((i - 1)).getDirection() == 0) {
				yValues1.add(new Entry(list_bean.get((i - 1))
						.getAngle(), (list_bean.get((i - 1))
						.getMinute())));
			} else {
				yValues.add(new Entry(list_bean.get((i - 1))
						.getAngle(), (list_bean.get((i - 1))
						.getMinute())));
			}
		}
		// Order matters: the list of points with other directions is added first and the
		// direction-0 list second.
		List<List<Entry>> list = new ArrayList<List<Entry>>();
		list.add(yValues);
		list.add(yValues1);
		LineChartView line = new LineChartView(61, list, getActivity(), 1);
		line.showChart(mLineChart, getActivity(), 1);
	}

	/**
	 * Building an instance shows it at once through showAtLocation, so the callers never call a
	 * separate show method.
	 */
	public class PopupWindows extends PopupWindow {
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {

			View view = View.inflate(mContext,
					R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_1));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable together with setOutsideTouchable lets a tap outside the popup
			// dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			// The header first shows the calendar's own current month, until a stored date below
			// moves it.
			popupwindow_calendar_month.setText(calendar.getCalendarYear() + "年"
					+ calendar.getCalendarMonth() + "月");

			// Marks every fetched training day. If the fetch gave no list, list_time is still null
			// when it is passed here.
			calendar.setCalendarDaysBgColor(list_time,
					R.drawable.date_focused);
			// Month is the text between the first and last '-'. The calendar jumps to that year
			// and month, and the chosen day gets its own highlight.
			if ((date) != null) {
				int years = Integer.parseInt(date.substring(0,
						date.indexOf("-")));
				int month = Integer.parseInt(date.substring(
						date.indexOf("-") + 1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years + "年" + month + "月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date,
						R.drawable.calendar_date_focused);
			}

			calendar.setOnCalendarClickListener(new OnCalendarClickListener() {

				public void onCalendarClick(int row, int col, String dateFormat) {
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					// A tap on a greyed day of the next or previous month only turns the page. The
					// -11 and 1 differences cover the year wrap. With January (1) shown, a
					// December (12) day gives 1 - 12 = -11, so the calendar goes back a month.
					// With December shown, a January day gives 1 - 12 = -11 in the second test, so
					// it goes forward.
					if (calendar.getCalendarMonth() - month == 1
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();

					} else {
						 // A day in the shown month becomes the new date, reloads that date's
						 // records, and closes the popup.
						 calendar.setCalendarDayBgColor(dateFormat,
						 R.drawable.calendar_date_focused);
						 date=dateFormat;
						 tv_select_time.setText(date);
						 findPerOfPlanRecordList(date);
						 dismiss();
					}
				}
			});

			// Keeps the header in step when the month changes, whether by the arrows or by a tap
			// on an adjacent month's day.
			calendar.setOnCalendarDateChangedListener(new OnCalendarDateChangedListener() {

				public void onCalendarDateChanged(int year, int month) {
					popupwindow_calendar_month.setText(year + "年" + month + "月");
				}
			});

			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							calendar.lastMonth();

						}
					});

			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new OnClickListener() {

						public void onClick(View v) {
							calendar.nextMonth();
						}
					});
		}

	}

}
