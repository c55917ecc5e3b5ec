/*
 * Posts devices, assessments, plans and sessions to the server in the shapes the app's own screens
 * post them. Then it reads them back through the home screen's training and assessment tabs, a
 * plan's three-page details screen and the rehabilitation progress screen. Checks compare row
 * texts, chart points, intent extras, paging on pull gestures and calendar pixels; the pixels are
 * why graphics run in native mode. Every test logs in with Bluetooth on, and the @After hook puts
 * the server back online at day offset 0 and frees the devices. The gestures are built from raw
 * MotionEvents at computed coordinates.
 */
package com.elvanix.patient.fragment;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.activity.AssessmentDetailsActivity;
import com.elvanix.patient.activity.HomeActivity;
import com.elvanix.patient.activity.RehabilitationProgressActivity;
import com.elvanix.patient.activity.TrainingDetailsActivity;
import com.elvanix.patient.util.KCalendar;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22 training history, J23 one plan's details, J24 assessment history, J25 rehabilitation progress, on what the user posted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends AppTestBase {

    /** A logged-in user with a completed profile, as the login stores it. */
    @Before
    public void loggedIn() {
        logIn(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void freeDevices() {
        // Offline mode and the day offset are shared server state that several tests change.
        server.setOffline(false);
        server.setDayOffset(0);
        server.releaseDevices(phone);
    }

    // ---------------------------------------------------------------- what the user posted

    /** An activated, paired device for the joint. */
    private void device(int joint) {
        // The joint goes in as one character after "0" in the MAC and name, so it must be a single
        // digit: 3 gives C0:FF:EE:00:00:03 and iK_0003.
        String no = server.newDevice(joint);
        server.call("mobile/devices/activeDevices", "patientId", id, "devNo", no);
        server.call("mobile/devices/modifyBleMac", "devNo", no, "bleMac", "C0:FF:EE:00:00:0" + joint, "bleName", "iK_000" + joint);
    }

    /** An assessment as AssessmentResultActivity posts it. */
    private void assess(int joint, String name, int bend, int stretch, String progress) {
        JsonObject o = new JsonObject();
        o.addProperty("trainningpanId", "");
        o.addProperty("name", name);
        o.addProperty("patientId", id);
        o.addProperty("jointId", String.valueOf(joint));
        // createDt is the current minute, so the list rows start with today's date.
        o.addProperty("createDt", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        o.addProperty("angleOfMaxBend", bend);
        o.addProperty("angleOfMaxStretch", stretch);
        // rehProgress is a fraction, which the progress chart plots as a percentage: 0.5 as 50.
        o.addProperty("rehProgress", progress);
        o.addProperty("levelOf5count", 0);
        assertEquals("1", server.call("mobile/evaluate/addEvaluate", o).get("status").getAsString());
    }

    /** A plan of 7 days × 2 as TrainChooseQuantityActivity posts it; returns its id. */
    private String plan(int joint, String name) {
        // Seven days at two a day make the 14 sessions that rows and pages report.
        JsonObject r = server.call("mobile/plan/patientCreatePlanFlag", "patientId", id, "jointId", String.valueOf(joint),
                "period", "7", "countOfDay", "2", "durationTimeOfBend", "10", "requirationOfBend", "微痛有牵伸",
                "durationTimeOfStretch", "5", "requirationOfStretch", "微痛有牵伸", "name", name, "token", "");
        return r.getAsJsonObject("data").get("id").getAsString();
    }

    /** A session as TrainResultActivity posts it: the max angles and one bend (direction 0) and one stretch minute. */
    private void session(String plan, int bend, int stretch) {
        JsonObject o = new JsonObject();
        o.addProperty("trainningplanId", plan);
        o.addProperty("angleOfMaxBend", String.valueOf(bend));
        o.addProperty("angleOfMaxStretch", String.valueOf(stretch));
        JsonArray per = new JsonArray();
        // Each triple is minute, angle and direction: minute 1 carries the bend at direction 0,
        // minute 2 the stretch at direction 1.
        for (int[] m : new int[][]{{1, bend, 0}, {2, stretch, 1}}) {
            JsonObject e = new JsonObject();
            e.addProperty("minute", String.valueOf(m[0]));
            e.addProperty("angle", String.valueOf(m[1]));
            e.addProperty("direction", String.valueOf(m[2]));
            e.addProperty("levelOf5Count", "0");
            per.add(e);
        }
        // A status other than "1" fails the seeding at once rather than a later check.
        o.add("perOfPlanRecordReqDTOs", per);
        o.addProperty("levelOf5count", 0);
        assertEquals("1", server.call("mobile/plan/addPlanRecord", o).get("status").getAsString());
    }

    // ---------------------------------------------------------------- screens

    /** The home screen on tab i; returns the tab's fragment once it has a view. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F tab(HomeActivity home, int i, Class<F> cls) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(i).select();
        // A one-element array lets the lambda hand out the fragment it finds.
        Fragment[] found = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (cls.isInstance(f) && f.getView() != null) found[0] = f;
            return found[0] != null;
        });
        return (F) found[0];
    }

    /** The chart's lines as [[x, y, x, y...], ...]. */
    private static String points(LineChart chart) {
        StringBuilder b = new StringBuilder("[");
        // Each data set becomes its own bracket, with x the entry's index and y cast to int, so
        // fractions are cut off.
        for (LineDataSet set : chart.getData().getDataSets()) {
            b.append(b.length() > 1 ? ", [" : "[");
            // A separator goes in only when the last character isn't '[', so a set (1, -3), (2,
            // -1) gives [1, -3, 2, -1] and an empty set gives [].
            for (Entry e : set.getYVals()) b.append(b.charAt(b.length() - 1) == '[' ? "" : ", ").append(e.getXIndex()).append(", ").append((int) e.getVal());
            b.append(']');
        }
        return b.append(']').toString();
    }

    private static int rows(View root, int list) {
        // -1 means no adapter was ever set, which tells a load that never arrived apart from an
        // empty list (0).
        return ((ListView) root.findViewById(list)).getAdapter() == null ? -1 : ((ListView) root.findViewById(list)).getAdapter().getCount();
    }

    /** Taps row i (on screen) of the list. */
    private void clickRow(View root, int list, int i) {
        ListView lv = root.findViewById(list);
        // getChildAt takes an on-screen index, so the first visible position is subtracted;
        // position and id are both passed as i.
        lv.performItemClick(lv.getChildAt(i - lv.getFirstVisiblePosition()), i, i);
        idle(10);
    }

    /** Drags the view by dy pixels from its middle and lets go. */
    private void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of dy/10, 10 ms apart: dy -300 goes to -30, -60 … -300. A negative dy pulls up
        // for more, a positive one pulls down to refresh.
        for (int i = 1; i <= 10; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        // The up comes 120 ms after the down, at the full distance.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(10);
    }

    /** Home → tab 2 → the first row → the plan's details, with its three pages. */
    private TrainingDetailsActivity openFirstPlan() {
        HomeActivity home = start(HomeActivity.class);
        // Tab 2 is the training history.
        View train = tab(home, 2, TrainFragment.class).getView();
        waitUntil(() -> rows(train, R.id.training_list) > 0);
        clickRow(train, R.id.training_list, 0);
        return follow(home, TrainingDetailsActivity.class);
    }

    private static View page(TrainingDetailsActivity details, Class<? extends Fragment> cls) {
        // The view of the first fragment of the class is returned, and finding none fails the
        // test.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) if (cls.isInstance(f)) return f.getView();
        throw new AssertionError("no " + cls.getSimpleName());
    }

    // ---------------------------------------------------------------- J22

    @Test
    public void trainingHistoryListsThePlansAndChartsTheFirst() {
        // Joint 3 shows as the left elbow in the texts below.
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        String p = plan(3, "双向训练（左肘）");
        session(p, 85, -3);
        session(p, 95, -1);
        HomeActivity home = start(HomeActivity.class);
        View train = tab(home, 2, TrainFragment.class).getView();
        LineChart chart = train.findViewById(R.id.training_result_chart);
        // The list and the chart fill separately, so the test waits for both.
        waitUntil(() -> rows(train, R.id.training_list) == 1 && chart.getData() != null);
        String row = texts(((ListView) train.findViewById(R.id.training_list)).getAdapter().getView(0, null, null));
        // Two posted sessions of the plan's 14; the posted name's full-width brackets show
        // half-width in the row.
        assertTrue(row, row.startsWith("双向训练(左肘)|(未完成)|训练日期 ") && row.endsWith("|完成2组动作 共14组动作|"));
        assertTrue(texts(train), texts(train).contains("双向训练（左肘）|14次|训练总次数|2次|已完成次数|2次|每日次数|2次|今日已训练|0次|"));
        // The first line is the stretch (-3, -1) and the second the bend (85, 95), with x counting
        // sessions 1 and 2.
        assertEquals("[[1, -3, 2, -1], [1, 85, 2, 95]]", points(chart));
        assertEquals(4, chart.getData().getXVals().size());
        clickRow(train, R.id.training_list, 0);
        TrainingDetailsActivity details = follow(home, TrainingDetailsActivity.class);
        // The row tap carries the plan id, the done and total counts and the name to the details
        // screen.
        assertEquals(Integer.parseInt(p), details.getTrainingId());
        assertEquals(2, details.getIntent().getIntExtra("training_done", 0));
        assertEquals(14, details.getIntent().getIntExtra("training_total", 0));
        assertEquals("双向训练（左肘）", details.getIntent().getStringExtra("training_name"));
    }

    /** Load more appends the next page and stops at the last; pull to refresh starts again from page 1. */
    @Test
    public void loadMoreAppendsTheNextPageAndStopsAtTheLast() {
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        // Eleven plans overflow the first page of ten.
        for (int i = 1; i <= 11; i++) plan(3, "计划" + i);
        HomeActivity home = start(HomeActivity.class);
        View train = tab(home, 2, TrainFragment.class).getView();
        ListView list = train.findViewById(R.id.training_list);
        View pull = train.findViewById(R.id.PullToRefresh);
        waitUntil(() -> rows(train, R.id.training_list) == 10);
        // The list sits on its last row, so the upward drag asks for the next page.
        list.setSelection(9);
        idle(100);
        drag(pull, -300);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // The extra row is the oldest plan, so pages run newest first; it has no sessions.
        assertEquals("计划1|(已终止)|暂未开始训练|完成0组动作 共14组动作|", texts(list.getAdapter().getView(10, null, null)));
        idle(1500);
        list.setSelection(10);
        idle(100);
        drag(pull, -300);
        // A pull-up past the last page only toasts and leaves 11 rows.
        waitUntil(() -> "已经没有更多的数据！".equals(toast()));
        assertEquals(11, list.getAdapter().getCount());
        // A twelfth plan added now shows only after a refresh, which drops back to page 1: ten
        // rows with the new plan first.
        plan(3, "计划12");
        idle(1500);
        list.setSelection(0);
        idle(100);
        drag(pull, 300);
        waitUntil(() -> list.getAdapter().getCount() == 10 && texts(list.getAdapter().getView(0, null, null)).startsWith("计划12|"));
    }

    /** The first page could not be fetched; pulling up once the server answers lists the plans from page 1. */
    @Test
    public void trainingHistoryLoadsOnAPullUpAfterTheFirstLoadFailed() {
        device(3);
        for (int i = 1; i <= 11; i++) plan(3, "计划" + i);
        // The first page request fails while the server is offline.
        server.setOffline(true);
        HomeActivity home = start(HomeActivity.class);
        View train = tab(home, 2, TrainFragment.class).getView();
        settle();
        // -1: the failed load set no adapter at all.
        assertEquals(-1, rows(train, R.id.training_list));
        server.setOffline(false);
        // With the server back, a pull-up loads page 1 rather than page 2, since nothing was
        // loaded before.
        drag(train.findViewById(R.id.PullToRefresh), -300);
        waitUntil(() -> rows(train, R.id.training_list) == 10);
        // Newest first, so plan 11 heads the page.
        assertTrue(texts(((ListView) train.findViewById(R.id.training_list)).getAdapter().getView(0, null, null)).startsWith("计划11|"));
    }

    /** With nothing posted, the training tab, the assessment tab and the progress screen show their no-data state. */
    @Test
    public void withNothingPostedEachHistoryShowsItsNoDataState() {
        HomeActivity home = start(HomeActivity.class);
        View train = tab(home, 2, TrainFragment.class).getView();
        waitUntil(() -> train.findViewById(R.id.tv_data_info).getVisibility() == View.VISIBLE);
        assertEquals("暂无训练记录", ((TextView) train.findViewById(R.id.tv_data_info)).getText().toString());
        assertEquals(View.GONE, train.findViewById(R.id.PullToRefresh).getVisibility());
        // Tab 3 is the assessment history.
        View assess = tab(home, 3, AssessmentFragment.class).getView();
        waitUntil(() -> assess.findViewById(R.id.tv_data_info).getVisibility() == View.VISIBLE);
        assertEquals("暂无评定记录", ((TextView) assess.findViewById(R.id.tv_data_info)).getText().toString());
        // The row on tab 4 opens the progress screen; with no device activated it says so and
        // charts one empty line.
        click(tab(home, 4, MyFragment.class).getView(), R.id.ll_my_memger_rate);
        RehabilitationProgressActivity progress = follow(home, RehabilitationProgressActivity.class);
        waitUntil(() -> text(progress, R.id.training_result_tv_name).equals("设备未激活"));
        assertEquals("[[]]", points(progress.findViewById(R.id.training_result_chart)));
    }

    // ---------------------------------------------------------------- J23

    @Test
    public void planDetailsShowThePlanItsResultsAndEachSession() {
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        String p = plan(3, "双向训练");
        session(p, 85, -3);
        session(p, 95, -1);
        TrainingDetailsActivity details = openFirstPlan();
        View plan = page(details, TrainingPlanFragment.class), result = page(details, TrainingResultFragment.class),
                one = page(details, OneDetailsFragment.class);
        LineChart resultChart = result.findViewById(R.id.training_result_chart), oneChart = one.findViewById(R.id.one_details_chart);
        waitUntil(() -> rows(plan, R.id.patients_list) == 1 && resultChart.getData() != null && oneChart.getData() != null);
        assertEquals("左肘|训练总次数|14次|每日训练次数|2次|屈曲时长|10分钟|屈曲要求|微痛有牵伸|伸直时长|5分钟|伸直要求|微痛有牵伸|",
                texts(((ListView) plan.findViewById(R.id.patients_list)).getAdapter().getView(0, null, null)));
        assertTrue(texts(result), texts(result).startsWith("双向训练|14次|训练总次数|2次|已完成次数|2次|每日次数|2次|今日已训练|0次|"));
        assertEquals("[[1, -3, 2, -1], [1, 85, 2, 95]]", points(resultChart));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // the newest session first; "上一次" goes back to the one before, "下一次" forward again
        assertTrue(texts(one), texts(one).startsWith("双向训练|(2/14)|训练日期|" + today + "|上一次|最大屈曲角度|95°|最大伸直角度|-1°|5级次数|0次|训练时间|" + today + "|"));
        assertEquals("[[2, -1], [1, 95]]", points(oneChart));
        click(one, R.id.one_details_btn_last);
        assertTrue(texts(one), texts(one).contains("|下一次|最大屈曲角度|85°|最大伸直角度|-3°|"));
        assertEquals("[[2, -3], [1, 85]]", points(oneChart));
        click(one, R.id.one_details_btn_next);
        assertTrue(texts(one), texts(one).contains("|上一次|最大屈曲角度|95°|"));
    }

    /** The calendar marks the days with sessions; the day picked there reloads that day's sessions. */
    @Test
    public void theCalendarsChosenDayReloadsThatDaysSessions() {
        Calendar now = Calendar.getInstance();
        // The other day stays in this month: yesterday, or tomorrow when today is the 1st.
        int shift = now.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1;    // another day of this month
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        String p = plan(3, "双向训练");
        // The offset dates this first session on the other day; the two after it are today's.
        server.setDayOffset(shift);
        session(p, 70, -10);
        server.setDayOffset(0);
        session(p, 85, -3);
        session(p, 95, -1);
        TrainingDetailsActivity details = openFirstPlan();
        View one = page(details, OneDetailsFragment.class);
        // The details open on today's newest session.
        waitUntil(() -> text(one, R.id.one_details_tv_bend).equals("95°"));
        click(one, R.id.one_details_iv_data_packer);
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        idle(100);
        KCalendar cal = popup.getContentView().findViewById(R.id.popupwindow_calendar);
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月",
                ((TextView) popup.getContentView().findViewById(R.id.popupwindow_calendar_month)).getText().toString());
        // free is never today or the other day. Today 3 gives other 2 and free 6; today 10 gives
        // other 9 and free 2, since an other above 4 means today is at least 4.
        int other = now.get(Calendar.DAY_OF_MONTH) + shift, free = other > 4 ? 2 : other + 4;    // free: a day without sessions
        Bitmap b = Bitmap.createBitmap(cal.getWidth(), cal.getHeight(), Bitmap.Config.ARGB_8888);
        cal.draw(new Canvas(b));
        int side = cal.getWidth() / 25;    // beside the day's number, inside its mark
        // The other day and today carry two different mark colours, while the free day has no mark
        // and reads as a transparent pixel.
        assertEquals(0xFFC8E6C9, b.getPixel(cell(cal, other)[0] - side, cell(cal, other)[1]));
        assertEquals(0xFFFFCC80, b.getPixel(cell(cal, now.get(Calendar.DAY_OF_MONTH))[0] - side, cell(cal, now.get(Calendar.DAY_OF_MONTH))[1]));
        assertEquals(0, b.getPixel(cell(cal, free)[0] - side, cell(cal, free)[1]));
        // Tapping the other day closes the popup and loads its one session.
        tap(cal, other);
        assertFalse(popup.isShowing());
        waitUntil(() -> text(one, R.id.one_details_tv_bend).equals("70°"));
        Calendar c = (Calendar) now.clone();
        c.set(Calendar.DAY_OF_MONTH, other);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), text(one, R.id.one_details_tv_select_time));
        // That session's stretch sits at minute 2 and its bend at minute 1.
        assertEquals("[[2, -10], [1, 70]]", points(one.findViewById(R.id.one_details_chart)));
    }

    /** A day with one session or none shows no paging buttons and no other day's figures; a day with several pages again. */
    @Test
    public void aDayWithOneSessionOrNoneHasNoPagingButtons() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH), other = today > 1 ? today - 1 : today + 1;
        int free = other > 4 ? 2 : other + 4;    // a day without sessions
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        String p = plan(3, "双向训练");
        server.setDayOffset(other - today);
        session(p, 70, -10);
        server.setDayOffset(0);
        session(p, 85, -3);
        session(p, 95, -1);
        View one = page(openFirstPlan(), OneDetailsFragment.class);
        View last = one.findViewById(R.id.one_details_btn_last), next = one.findViewById(R.id.one_details_btn_next);
        waitUntil(() -> text(one, R.id.one_details_tv_bend).equals("95°"));
        pickDay(one, other);
        waitUntil(() -> text(one, R.id.one_details_tv_bend).equals("70°"));
        // With one session that day there is nothing to page to.
        assertEquals(View.GONE, last.getVisibility());
        assertEquals(View.GONE, next.getVisibility());
        pickDay(one, today);
        waitUntil(() -> text(one, R.id.one_details_tv_bend).equals("95°"));
        // Today's two sessions bring back the previous-session button.
        assertEquals(View.VISIBLE, last.getVisibility());
        pickDay(one, free);
        // The free day leaves both lines empty and every figure blank.
        waitUntil(() -> points(one.findViewById(R.id.one_details_chart)).equals("[[], []]"));
        assertTrue(last.getVisibility() == View.GONE && next.getVisibility() == View.GONE);
        assertEquals("|||", text(one, R.id.one_details_tv_bend) + "|" + text(one, R.id.one_details_tv_stretch) + "|"
                + text(one, R.id.one_details_tv_level) + "|" + text(one, R.id.one_details_tv_time));
    }

    /** Opens the calendar from the date icon and taps the day of this month. */
    private void pickDay(View one, int day) {
        PopupWindow before = shadowOf(app()).getLatestPopupWindow();
        sleep(1100);    // a tap within a second of the last is ignored
        click(one, R.id.one_details_iv_data_packer);
        // A new popup object shows the calendar was reopened, so the tap never lands on the old
        // one.
        waitUntil(() -> shadowOf(app()).getLatestPopupWindow() != before);
        idle(100);
        tap(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.popupwindow_calendar), day);
    }

    /** The middle of a day's cell of the shown month (the calendar shows this month). */
    private static int[] cell(KCalendar cal, int day) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        // i is the cell's index in a grid that starts on Sunday: the 1st's weekday offset plus day
        // − 1. If the 1st is a Wednesday (4), day 10 has i = 3 + 9 = 12, which is column 5, row 1.
        int i = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // The top tenth is taken as the month header, and the rest is split into 7 columns and 6
        // rows.
        float head = cal.getHeight() / 10f, w = cal.getWidth() / 7f, h = (cal.getHeight() - head) / 6;
        return new int[]{(int) (w * (i % 7) + w / 2), (int) (head + h * (i / 7) + h / 2)};
    }

    private void tap(View v, int day) {
        int[] xy = cell((KCalendar) v, day);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        // A 50 ms down and up at one point, a tap rather than a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0));
        idle(10);
    }

    private String text(View root, int id) {
        // Reads a TextView under any view, for the fragment pages, which are not activities.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // ---------------------------------------------------------------- J24

    @Test
    public void assessmentHistoryListsTheAssessmentsAndOpensOne() {
        device(3);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        assess(3, "左肘主动评定", 100, -2, "0.7");
        HomeActivity home = start(HomeActivity.class);
        View list = tab(home, 3, AssessmentFragment.class).getView();
        // Both assessments must show.
        waitUntil(() -> rows(list, R.id.custom_listView) == 2);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        ListView lv = list.findViewById(R.id.custom_listView);
        // The later assessment heads the list.
        assertTrue(texts(lv.getAdapter().getView(0, null, null)).startsWith("左肘主动评定|评定日期：" + day + " "));
        assertTrue(texts(lv.getAdapter().getView(1, null, null)).startsWith("首次左肘主动评定|评定日期：" + day + " "));
        // The second row is the first assessment; its details show 80° and −5°.
        clickRow(list, R.id.custom_listView, 1);
        AssessmentDetailsActivity details = follow(home, AssessmentDetailsActivity.class);
        View root = details.getWindow().getDecorView();
        waitUntil(() -> rows(root, R.id.assessment_details_list) == 1);
        assertEquals("首次左肘主动评定|" + day + "|最大屈曲:|80°|最大伸直:|-5°|" + day + "|",
                texts(((ListView) root.findViewById(R.id.assessment_details_list)).getAdapter().getView(0, null, null)));
    }

    /** Load more brings the assessments past the first page of ten. */
    @Test
    public void assessmentHistoryLoadsTheNextPage() {
        // Eleven assessments overflow the first page of ten, and no device is needed for the list.
        for (int i = 1; i <= 11; i++) assess(3, "评定" + i, 80, -5, "0.5");
        HomeActivity home = start(HomeActivity.class);
        View assess = tab(home, 3, AssessmentFragment.class).getView();
        ListView list = assess.findViewById(R.id.custom_listView);
        waitUntil(() -> rows(assess, R.id.custom_listView) == 10);
        list.setSelection(9);
        idle(100);
        drag(assess.findViewById(R.id.PullToRefresh), -300);
        waitUntil(() -> list.getAdapter().getCount() == 11);
        // The appended row is the oldest assessment.
        assertTrue(texts(list.getAdapter().getView(10, null, null)).startsWith("评定1|"));
    }

    // ---------------------------------------------------------------- J25

    @Test
    public void rehabilitationProgressChartsTheChosenJointsAssessments() {
        device(3);
        device(4);
        assess(3, "首次左肘主动评定", 80, -5, "0.5");
        assess(4, "首次右肘主动评定", 60, -20, "0.3");
        // Two left-elbow assessments and one right-elbow one; the chart opens on the left elbow.
        assess(3, "左肘主动评定", 100, -2, "0.65");
        HomeActivity home = start(HomeActivity.class);
        click(tab(home, 4, MyFragment.class).getView(), R.id.ll_my_memger_rate);
        RehabilitationProgressActivity progress = follow(home, RehabilitationProgressActivity.class);
        LineChart chart = progress.findViewById(R.id.training_result_chart);
        waitUntil(() -> chart.getData() != null);
        assertEquals("左肘关节恢复情况", text(progress, R.id.training_result_tv_name));
        // Progress 0.5 and 0.65 plot as 50 and 65 at x 1 and 2, and the right elbow's 0.3 is left
        // out.
        assertEquals("[[1, 50, 2, 65]]", points(chart));
        click(progress, R.id.rehabilitation_ll_select);
        View picker = dialog().findViewById(R.id.flow_layout);
        assertEquals("左肘|右肘|", texts(picker));
        // The picker lists the joints in order, so child 1 is the right elbow.
        View right = ((android.view.ViewGroup) picker).getChildAt(1);
        right.performClick();
        // The tapped chip switches to its pressed background.
        assertEquals(R.drawable.flow_press, shadowOf(right.getBackground()).getCreatedFromResId());
        dialog().findViewById(R.id.dialog_limb_btn).performClick();
        // Confirming reloads the chart with the right elbow's single point, 0.3 as 30.
        waitUntil(() -> points(chart).equals("[[1, 30]]"));
        assertEquals("右肘关节恢复情况", text(progress, R.id.training_result_tv_name));
    }
}
