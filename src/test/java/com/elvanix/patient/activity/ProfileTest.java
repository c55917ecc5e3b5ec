/*
 * Robolectric tests for BasicInformationActivity, for a first-time profile and for an edit, and
 * for PCCActivity's province and city lists. Fields are filled by typing, through the date dialog,
 * through an alert-dialog list and through the picker activity. The saved profile is then read
 * from the server's state for the phone. `pick` is static and package-visible so that HomeTest can
 * use it too.
 */
package com.elvanix.patient.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;

import com.elvanix.patient.AppTestBase;
import com.elvanix.patient.R;
import com.elvanix.patient.entity.Region;
import com.elvanix.patient.entity.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5 and J6, the profile first time and edited, and J7, its province and city picker. */
public class ProfileTest extends AppTestBase {

    /** A user just logged in, with what the login stores; returns the phone. */
    static void pick(ListView lv, int position) {
        // Builds the row from the adapter instead of taking a laid-out child, so it also works for
        // rows off screen. The position is passed as both the position and the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private static String names(ListView lv) {
        java.util.List<String> l = new java.util.ArrayList<>();
        // Every adapter item is cast to Region, and the list's toString gives the "[a, b]" form
        // the assertions compare against.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) l.add(((Region) lv.getAdapter().getItem(i)).getRegionName());
        return l.toString();
    }

    private void pickDate(BasicInformationActivity info, int id, int year, int month, int day) {
        click(info, id);
        Dialog d = dialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        d.findViewById(R.id.dialog_date_btn).performClick();
    }

    private BasicInformationActivity editScreen() {
        HomeActivity home = start(HomeActivity.class);
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(4).select();
        idle(10);
        click(home, R.id.ll_my_user_name);
        return follow(home, BasicInformationActivity.class);
    }

    @Test
    public void aNewUserCompletesTheProfileWithAPickedCityAndHomeMovesOnToAddADevice() {
        String phone = logIn(false);
        HomeActivity home = start(HomeActivity.class);
        // A user whose profile is incomplete gets "完善信息" on the home button.
        waitUntil(() -> text(home, R.id.hone_start_train).equals("完善信息"));
        click(home, R.id.hone_start_train);
        BasicInformationActivity info = follow(home, BasicInformationActivity.class);
        // In first-time mode the save button on the right of the title is hidden, and the profile
        // is sent with the bottom button.
        assertEquals(View.GONE, info.findViewById(R.id.t_right_tv).getVisibility());
        type(info, R.id.tv_information_name, "张三");
        pickDate(info, R.id.tv_information_date, 1970, 5, 6);
        click(info, R.id.tv_information_sex);
        // Item 1 of the sex dialog is stored on the server as gender 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(info, R.id.tv_information_city);
        PCCActivity pcc = follow(info, PCCActivity.class);
        // Province row 2 and city row 0 are saved together as "浙江省杭州市".
        pick((ListView) pcc.findViewById(R.id.lv1), 2);
        pick((ListView) pcc.findViewById(R.id.lv2), 0);
        click(pcc, R.id.tv_pcc_ok);
        assertTrue(pcc.isFinishing());
        click(info, R.id.tv_information_diseases);
        dialog().findViewById(R.id.dialog_disease2).performClick();
        pickDate(info, R.id.tv_information_morbidity_date, 2024, 1, 15);
        click(info, R.id.tv_information_btn);
        waitUntil(info::isFinishing);
        JsonObject p = server.state(phone);
        assertEquals("张三|1970-05-06|1|浙江省杭州市|1|2024-01-15", p.get("name").getAsString() + "|" + p.get("birthday").getAsString()
                + "|" + p.get("gender") + "|" + p.get("cityName").getAsString() + "|" + p.get("disease").getAsString()
                + "|" + p.get("illDate").getAsString());
        // Submitting opens home again, which then moves on to adding a device.
        HomeActivity next = follow(info, HomeActivity.class);
        waitUntil(() -> text(next, R.id.hone_start_train).equals("添加设备"));
    }

    @Test
    public void editingTheProfileShowsTheStoredValuesAndSavesTheChanges() {
        String phone = logIn(true);
        BasicInformationActivity info = editScreen();
        // The screen loads the values stored for the `logIn(true)` user before the test changes
        // any of them.
        waitUntil(() -> text(info, R.id.tv_information_name).equals("测试患者"));
        assertEquals("1980-01-02|男|浙江省杭州市|骨科常见疾病|2024-01-05", text(info, R.id.tv_information_date) + "|"
                + text(info, R.id.tv_information_sex) + "|" + text(info, R.id.tv_information_city) + "|"
                + text(info, R.id.tv_information_diseases) + "|" + text(info, R.id.tv_information_morbidity_date));
        type(info, R.id.tv_information_name, "李四");
        click(info, R.id.tv_information_city);
        PCCActivity pcc = follow(info, PCCActivity.class);
        pick((ListView) pcc.findViewById(R.id.lv1), 0);
        // Row 0 of the provinces and row 2 of its cities give "北京市海淀区". Fields not touched keep
        // their stored values.
        pick((ListView) pcc.findViewById(R.id.lv2), 2);
        click(pcc, R.id.tv_pcc_ok);
        click(info, R.id.t_right_tv);
        // Saving from the title button finishes the screen at once, and the success toast arrives
        // after the request.
        assertTrue(info.isFinishing());
        waitUntil(() -> "保存成功！".equals(toast()));
        JsonObject p = server.state(phone);
        assertEquals("李四|北京市海淀区|1980-01-02|1", p.get("name").getAsString() + "|" + p.get("cityName").getAsString()
                + "|" + p.get("birthday").getAsString() + "|" + p.get("gender"));
    }

    @Test
    public void thePickersBackStepsFromCitiesToProvinces() {
        logIn(false);
        BasicInformationActivity info = start(BasicInformationActivity.class);
        click(info, R.id.tv_information_city);
        PCCActivity pcc = follow(info, PCCActivity.class);
        ListView provinces = (ListView) pcc.findViewById(R.id.lv1), cities = (ListView) pcc.findViewById(R.id.lv2);
        // The first five provinces, in the order the picker lists them.
        assertEquals("[北京市, 上海市, 浙江省, 广东省, 四川省]", names(provinces));
        pick(provinces, 0);
        assertEquals("北京市", text(pcc, R.id.tv_title_center));
        assertEquals(View.VISIBLE, cities.getVisibility());
        // Back from the city list returns to the provinces and resets the title instead of closing
        // the picker.
        click(pcc, R.id.tv_back);
        assertEquals(View.VISIBLE, provinces.getVisibility());
        assertEquals(View.GONE, cities.getVisibility());
        assertEquals("地区选择", text(pcc, R.id.tv_title_center));
        assertFalse(pcc.isFinishing());
        pick(provinces, 1);
        assertEquals("[黄浦区, 徐汇区, 浦东新区]", names(cities));
        pick(cities, 1);
        // The confirm button is only shown once a city is picked.
        assertEquals(View.VISIBLE, pcc.findViewById(R.id.t_right_tv).getVisibility());
        click(pcc, R.id.tv_pcc_ok);
        assertEquals("上海市徐汇区", text(info, R.id.tv_information_city));
        // A fresh picker is at the province level, where back closes it.
        PCCActivity again = start(PCCActivity.class);
        click(again, R.id.tv_back);
        assertTrue(again.isFinishing());
    }

    @Test
    public void aProfileWithARequiredFieldEmptyIsRefusedBeforeAnyRequest() {
        String phone = logIn(false);
        BasicInformationActivity first = start(BasicInformationActivity.class);
        type(first, R.id.tv_information_name, "张三");
        // The date, sex and disease fields are filled by setting their text directly, and the city
        // is left empty so the check refuses it.
        type(first, R.id.tv_information_date, "1970-05-06");
        type(first, R.id.tv_information_sex, "男");
        type(first, R.id.tv_information_diseases, "烧伤");
        type(first, R.id.tv_information_morbidity_date, "2024-01-15");
        click(first, R.id.tv_information_btn);
        settle();
        assertEquals("请选择所在城市", toast());
        // The server has no name for the patient, so the refusal happened before any request.
        assertNull(server.state(phone).get("name"));
        assertFalse(first.isFinishing());
        // A future onset date is refused, and the field keeps its previous value.
        pickDate(first, R.id.tv_information_morbidity_date, 2999, 1, 1);
        assertEquals("请选择以前的时间！", toast());
        assertEquals("2024-01-15", text(first, R.id.tv_information_morbidity_date));
        first.finish();

        // The profile is completed on the server directly, giving the edit screen stored values to
        // load.
        server.call("mobile/patient/completePatientInfo", "id", User.getInstance().getId(), "name", "王五",
                "birthday", "1970-05-06", "cityName", "北京市东城区", "illDate", "2024-01-15", "gender", "0", "disease", "2");
        Bundle b = new Bundle();
        b.putString("save", "-5");
        // The screen opens with the "save" extra set, and it loads the stored profile, as the wait
        // for "王五" shows.
        BasicInformationActivity edit = start(BasicInformationActivity.class,
                new android.content.Intent(app(), BasicInformationActivity.class).putExtras(b));
        waitUntil(() -> text(edit, R.id.tv_information_name).equals("王五"));
        // Clearing the name and saving from the title button is refused with a toast, and the
        // server keeps "王五".
        type(edit, R.id.tv_information_name, "");
        click(edit, R.id.t_right_tv);
        settle();
        assertEquals("请输入姓名", toast());
        assertFalse(edit.isFinishing());
        assertEquals("王五", server.state(phone).get("name").getAsString());
    }
}
