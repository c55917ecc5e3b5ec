/*
 * Robolectric tests for the training questionnaire screen and for the doctor-note and
 * system-message lists on the home screen's message tab, run against the test `server`. Before
 * each test a user with a completed profile is logged in and the shadow Bluetooth adapter is
 * turned on. After each test the server is put back online. `questionnaire()` reaches
 * MessageFeedBack through the home button, and `messages()` opens a message page and waits for its
 * rows. Assertions compare the views with the server's recorded questionnaires, messages and home
 * status, and touch helpers build raw MotionEvents for the drags and swipes.
 */
package com.elvanix.patient.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.view.SwipeItemLayout;
import com.elvanix.patient.view.SwipeListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J19 training questionnaire, J20 doctor's notes, J21 system messages. */
public class MessagesTest extends AppTestBase {
    /**
     * Set by `messages()` and by the tests that start home themselves. `open()` follows the
     * details screen from this activity.
     */
    private HomeActivity home;

    /** A logged-in user with a completed profile, as the login stores it. */
    @Before
    public void loggedIn() {
        logIn(true);
        // Reports Bluetooth as on for every test in this class.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void online() {
        // Restores the connection after a test that took the server offline, even if that test
        // failed.
        server.setOffline(false);
    }

    // ---------------------------------------------------------------- J19

    /** Home (status 3, a paired device and a questionnaire due) → MessageFeedBack with its questions. */
    private MessageFeedBack questionnaire() {
        // A joint-3 device is activated for the phone's patient and paired, so that with a
        // questionnaire assigned the home button reads "训练反馈".
        String no = server.newDevice(3);
        server.call("mobile/devices/activeDevices", "patientId", server.patientId(phone), "devNo", no);
        server.call("mobile/devices/modifyBleMac", "devNo", no, "bleMac", "C0:FF:EE:00:00:09", "bleName", "iK_0009");
        server.assignQuestionnaire(phone);
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> text(home, R.id.hone_start_train).equals("训练反馈"));
        click(home, R.id.hone_start_train);
        MessageFeedBack fb = follow(home, MessageFeedBack.class);
        // Waiting for the third question's text shows that the questions have loaded, even though
        // that row starts hidden.
        waitUntil(() -> text(fb, R.id.feedback_question3).equals("关节是否出现肿胀或发热？"));
        assertEquals("训练后关节是否有疼痛感？", text(fb, R.id.feedback_question));
        return fb;
    }

    private JsonObject questState() {
        // The first questionnaire of the user, as the server recorded it.
        return server.state(phone).getAsJsonArray("questionnaires").get(0).getAsJsonObject();
    }

    private void answer(MessageFeedBack fb, int radio) {
        ((RadioButton) fb.findViewById(radio)).performClick();
        // Lets the click's visibility changes run before the test looks at the rows.
        idle(10);
    }

    private boolean shown(MessageFeedBack fb, int id) {
        return fb.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void answeringAllThreeQuestionsPostsThemAndTheHomeMovesOn() {
        MessageFeedBack fb = questionnaire();
        // Answers yes, yes, no, so all three questions are visible and answered.
        answer(fb, R.id.radio_yes_btn);
        answer(fb, R.id.radio_yes_btn2);
        answer(fb, R.id.radio_no_btn3);
        click(fb, R.id.ll_feedback_commit);
        waitUntil(fb::isFinishing);
        assertEquals("提交问卷成功！", toast());
        JsonObject q = questState();
        assertTrue(q.get("answered").getAsBoolean());
        // Each answer is stored with its question id and a boolean, in question order.
        assertEquals("[{\"questionnaireId\":1,\"result\":true},{\"questionnaireId\":2,\"result\":true},"
                + "{\"questionnaireId\":3,\"result\":false}]", q.get("results").toString());
        // After submission the server's home status is 5, and a fresh home screen shows the
        // `first_start` label.
        assertEquals(5, server.state(phone).getAsJsonObject("home").get("status").getAsInt());
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> text(home, R.id.hone_start_train).equals(home.getString(R.string.first_start)));
    }

    @Test
    public void questionsTwoAndThreeShowOnlyAfterAYes() {
        MessageFeedBack fb = questionnaire();
        // Only question 1 is visible at first. Each commit before its question is answered toasts
        // which question is missing.
        assertFalse(shown(fb, R.id.ll_feedback_question2) || shown(fb, R.id.ll_feedback_question3));
        click(fb, R.id.ll_feedback_commit);
        assertEquals("请回答第1个问题", toast());
        answer(fb, R.id.radio_yes_btn);
        assertTrue(shown(fb, R.id.ll_feedback_question2));
        assertFalse(shown(fb, R.id.ll_feedback_question3));
        click(fb, R.id.ll_feedback_commit);
        assertEquals("请回答第2个问题", toast());
        answer(fb, R.id.radio_yes_btn2);
        assertTrue(shown(fb, R.id.ll_feedback_question3));
        click(fb, R.id.ll_feedback_commit);
        assertEquals("请回答第3个问题", toast());
        // Changing question 2 to no hides question 3, and changing question 1 to no then hides
        // both follow-up questions.
        answer(fb, R.id.radio_no_btn2);
        assertFalse(shown(fb, R.id.ll_feedback_question3));
        answer(fb, R.id.radio_no_btn);
        assertFalse(shown(fb, R.id.ll_feedback_question2) || shown(fb, R.id.ll_feedback_question3));
        settle();
        // Nothing is posted while answering; only the commit sends results.
        assertFalse(questState().get("answered").getAsBoolean());
        click(fb, R.id.ll_feedback_commit);
        waitUntil(fb::isFinishing);
        // Only question 1's answer is sent, because the hidden questions are left out of the
        // results.
        assertEquals("[{\"questionnaireId\":1,\"result\":false}]", questState().get("results").toString());
    }

    @Test
    public void questionThreeShowsAgainWhenQuestionOneTurnsBackToYes() {
        MessageFeedBack fb = questionnaire();
        answer(fb, R.id.radio_yes_btn);
        answer(fb, R.id.radio_yes_btn2);
        // Question 2 keeps its yes while question 1 is switched to no and back. That brings
        // question 3 back unanswered, so the commit is refused.
        answer(fb, R.id.radio_no_btn);
        answer(fb, R.id.radio_yes_btn);
        assertTrue(shown(fb, R.id.ll_feedback_question3));
        click(fb, R.id.ll_feedback_commit);
        assertEquals("请回答第3个问题", toast());
    }

    // ---------------------------------------------------------------- J20, J21

    /** Home → the message tab → its doctor (0) or system (1) page; returns the loaded list. */
    private ListView messages(int page, int minRows) {
        // Tab 1 of the home tabs is the message tab, and the inner tab picks the page. The 500 ms
        // idles let each page attach before it is looked up.
        home = start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        idle(500);
        ((TabLayout) home.findViewById(R.id.message_tab_layout)).getTabAt(page).select();
        idle(500);
        // The doctor page uses `custom_listView` and the system page uses `swipe_listView`.
        ListView list = (ListView) home.findViewById(page == 0 ? R.id.custom_listView : R.id.swipe_listView);
        // Waits until the adapter is set and at least `minRows` row views are laid out, since
        // `row()` only searches laid-out children.
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() >= minRows);
        return list;
    }

    @Test
    public void aMessagePageOfAnotherShapeShowsAnErrorInsteadOfCrashing() {
        // "list" comes back as an object where rows are expected. The page must toast a parse
        // error and keep running, and `finally` restores the normal reply.
        server.setReply("mobile/message/getList", "{\"status\":\"1\",\"msg\":\"操作成功\",\"data\":{\"list\":{}}}");
        try {
            home = start(HomeActivity.class);
            ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
            idle(500);
            ((TabLayout) home.findViewById(R.id.message_tab_layout)).getTabAt(1).select();
            waitUntil(() -> "数据解析异常".equals(toast()));
        } finally {
            server.setReply("mobile/message/getList", null);
        }
    }

    /** The row whose texts contain the text; -1 when none. */
    private static int row(ListView list, String text) {
        // Only laid-out children are searched. The child index is also used as the adapter
        // position, which holds while the first visible position is 0.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return i;
        return -1;
    }

    private SystemMessageDetailsActivity open(ListView list, String text) {
        int i = row(list, text);
        assertTrue(text, i >= 0);
        // `performItemClick` calls the list's item click listener directly, without a touch.
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        idle(10);
        return follow(home, SystemMessageDetailsActivity.class);
    }

    @Test
    public void doctorNotesListNewestFirstAndOpenAsNotes() {
        ListView list = messages(0, 2);
        // The newest note is in row 0, as its time followed by its text.
        assertEquals("2024-03-05 10:30|训练时保持微痛有牵伸感即可，不要用力过猛。|", texts(list.getChildAt(0)));
        SystemMessageDetailsActivity d = open(list, "训练时保持微痛");
        // Doctor notes open in the same details screen as system messages, under the title "医生留言".
        assertEquals("医生留言", text(d, R.id.tv_title_center));
        assertEquals("训练时保持微痛有牵伸感即可，不要用力过猛。", text(d, R.id.system_details_tv_content));
        assertEquals("2024-03-05 10:30", text(d, R.id.system_details_tv_time));
    }

    /** Drags the view by dy pixels from its middle and lets go. */
    private void drag(View v, float dy) {
        // The drag starts at the view's centre and moves in ten even steps, so the view sees a
        // steady gesture, then releases at the full distance.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) touch(v, MotionEvent.ACTION_MOVE, x, y + dy * i / 10);
        touch(v, MotionEvent.ACTION_UP, x, y + dy);
        idle(10);
    }

    @Test
    public void doctorNotesComeTenToAPage() {
        // Eleven notes are added. The first page holds ten, and "留言11", the newest, comes first as
        // the second text of its row.
        for (int i = 1; i <= 11; i++) server.addNote(phone, "留言" + i);
        ListView list = messages(0, 1);
        settle();
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("留言11", texts(list.getChildAt(0)).split("\\|")[1]);
    }

    /** The first page could not be fetched; pulling up once the server answers lists the notes. */
    @Test
    public void doctorNotesLoadOnAPullUpAfterTheFirstLoadFailed() {
        // While offline the first fetch fails and the list never gets an adapter.
        server.setOffline(true);
        home = start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(1).select();
        settle();
        ListView list = (ListView) home.findViewById(R.id.custom_listView);
        assertNull(list.getAdapter());
        server.setOffline(false);
        // A 300-pixel upward drag on the list's parent triggers a pull-up load, which now succeeds
        // and lists the server's two notes.
        drag((View) list.getParent(), -300);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        settle();
        assertTrue(row(list, "训练时保持微痛") >= 0);
    }

    private static boolean dot(ListView list, String title) {
        // A row's unread state is read from whether its `message_red` view is visible.
        return list.getChildAt(row(list, title)).findViewById(R.id.message_red).getVisibility() == View.VISIBLE;
    }

    private JsonObject message(String title) {
        // Looks a message up by title in the server's state and returns null when no message
        // matches.
        for (JsonElement e : server.state(phone).getAsJsonArray("messages"))
            if (e.getAsJsonObject().get("title").getAsString().equals(title)) return e.getAsJsonObject();
        return null;
    }

    @Test
    public void openingAMessageShowsItAndItLosesItsUnreadDot() {
        ListView list = messages(1, 4);
        assertTrue(dot(list, "训练提醒") && dot(list, "系统维护通知"));
        SystemMessageDetailsActivity d = open(list, "训练提醒");
        assertEquals("训练提醒", text(d, R.id.system_details_tv_title));
        assertEquals("坚持每天训练，康复效果会更好。", text(d, R.id.system_details_tv_content));
        // Opening a message marks it read on the server, not only in the list.
        waitUntil(() -> message("训练提醒").get("read").getAsBoolean());
        open(list, "系统维护通知");
        idle(100);
        // Both opened messages lose their dot, while "欢迎使用", never opened, keeps it.
        assertFalse(dot(list, "训练提醒") || dot(list, "系统维护通知"));
        assertTrue(dot(list, "欢迎使用"));
        // A fresh load shows the same dots, so the read state comes from the server.
        ListView again = messages(1, 4);
        assertFalse(dot(again, "训练提醒") || dot(again, "系统维护通知"));
        assertTrue(dot(again, "欢迎使用"));
    }

    private static void touch(View v, int action, float x, float y) {
        // The down time and the event time are both the current uptime. The event is recycled once
        // it has been dispatched.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void aSwipedAwayMessageIsDeletedAndStaysHiddenOnReload() {
        SwipeListView list = (SwipeListView) messages(1, 4);
        int i = row(list, "训练提醒");
        SwipeItemLayout item = (SwipeItemLayout) list.getChildAt(i);
        // The swipe starts 10 pixels inside the row's right edge at its vertical middle, moves
        // left in 60-pixel steps and releases 300 pixels left, which leaves the row open on its
        // delete button.
        float y = item.getTop() + item.getHeight() / 2f, x = list.getWidth() - 10;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int k = 1; k <= 5; k++) touch(list, MotionEvent.ACTION_MOVE, x - 60 * k, y);
        touch(list, MotionEvent.ACTION_UP, x - 300, y);
        idle(400);
        assertTrue(item.isOpen());
        click(item, R.id.my_demand_delete);
        // The deleted row disappears locally and is flagged "deleted" on the server. A reload then
        // lists only the other three rows.
        waitUntil(() -> row(list, "训练提醒") < 0);
        assertEquals("删除成功", toast());
        assertTrue(message("训练提醒").get("deleted").getAsBoolean());
        assertTrue(row(list, "系统维护通知") >= 0 && row(list, "欢迎使用") >= 0);
        ListView again = messages(1, 3);
        assertTrue(row(again, "训练提醒") < 0 && row(again, "欢迎使用") >= 0);
    }

    /** Landscape, where the messages fill more than the list: a tap at its top, a scroll down, then a drag down part way. */
    @Test
    @Config(qualifiers = "land")
    public void aDragDownTheMiddleOfTheListPullsNoRefresh() {
        SwipeListView list = (SwipeListView) messages(1, 3);
        // The view at adapter position 0. Its top padding is negative while it stays hidden.
        View header = list.getAdapter().getView(0, null, list);
        float x = list.getWidth() / 2f;
        // The tap at the top comes before the scroll, so the drag below starts from a fresh
        // gesture.
        touch(list, MotionEvent.ACTION_DOWN, x, 20);
        touch(list, MotionEvent.ACTION_UP, x, 20);
        // Scrolling 120 pixels moves the first visible position past 0, so the drag that follows
        // starts in the middle of the list.
        list.scrollListBy(120);
        idle(10);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // One down at y 150 and three moves of 20 pixels each, then a release at 210: a 60-pixel
        // drag downwards.
        for (int k = 0; k <= 3; k++) touch(list, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 150 + 20 * k);
        touch(list, MotionEvent.ACTION_UP, x, 210);
        // The list stays scrolled and the top view stays hidden, so a downward drag away from the
        // top starts no refresh.
        assertTrue(list.getFirstVisiblePosition() > 0 && header.getPaddingTop() < 0);
    }
}
