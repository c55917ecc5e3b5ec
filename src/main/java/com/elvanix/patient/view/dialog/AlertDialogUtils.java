/*
 * Static helpers that build and show the app's picker dialogs and write the user's choice back
 * into a TextView the caller passes in, sometimes also notifying a listener. Each show method
 * inflates its own layout into a Dialog or AlertDialog, wires click handlers that update the
 * target view's text and tag, then closes the dialog. The date picker recolours its spinner
 * dividers by reflection before display and refuses dates later than the current system date. The
 * single-choice joint picker keeps its selection in static fields shared across calls, resetting
 * the name on open and the highlighted view on close, while the multi-choice picker keeps its
 * state in maps owned by the caller.
 */
package com.elvanix.patient.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.config.Configer;
import com.elvanix.patient.entity.dto.JointDTO;
import com.elvanix.patient.util.CheckStrUtil;
import com.elvanix.patient.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Map;

/**
 * 对话框
 */

public class AlertDialogUtils {


    /**
     * 性别
     */
    public static void showGenderPickerDialog2(Context context, final TextView tv, final MyPickedGenderListener listener) {

        // The item index is the gender code: index 0 writes "女" and reports 0, index 1 writes "男"
        // and reports 1, and the listener may be null. List items set through setItems close the
        // AlertDialog after a click, so no explicit dismiss is needed.
        new AlertDialog.Builder(context).setItems(new String[]{
                "女",
                "男"
        }, new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        tv.setText("女");
                        if (listener != null) {
                            listener.onPicked(0);
                        }
                        break;
                    case 1:
                        tv.setText("男");
                        if (listener != null) {
                            listener.onPicked(1);
                        }
                        break;

                }
            }
        }).show();
    }


    /*疾病选择*/
    public static void ShowChoiceDiseases(final Context context, final TextView tv) {

        //常见疾病选择弹窗初始化
        final Dialog Diseases_dialog = new Dialog(context, R.style.DrakDialogStyle);
        //对话框的View
        View dateView = LayoutInflater.from(context).inflate(R.layout.dialog_disease_choose, null);

        // There are four fixed options, and each handler writes its matching string resource into
        // tv and dismisses, so this dialog can only ever put one of these four texts into tv.
        TextView dialog_disease1 = (TextView) dateView.findViewById(R.id.dialog_disease1);
        TextView dialog_disease2 = (TextView) dateView.findViewById(R.id.dialog_disease2);
        TextView dialog_disease3 = (TextView) dateView.findViewById(R.id.dialog_disease3);
        TextView dialog_disease4 = (TextView) dateView.findViewById(R.id.dialog_disease4);

        dialog_disease1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_disease1);
                Diseases_dialog.dismiss();
            }
        });

        dialog_disease2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_disease2);
                Diseases_dialog.dismiss();
            }
        });

        dialog_disease3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_disease3);
                Diseases_dialog.dismiss();
            }
        });

        dialog_disease4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_disease4);
                Diseases_dialog.dismiss();
            }
        });

        // The content view must be set before show() so that the four listeners wired above are
        // attached to views that are actually displayed.
        Diseases_dialog.setContentView(dateView);//在调用对话框的控件填充View的信息

        // Closing by an outside tap leaves tv unchanged.
        Diseases_dialog.setCanceledOnTouchOutside(true);//设置触摸消失


        Diseases_dialog.show();
    }

    /*日期选择控件*/
    public static void showDatePickerDialog(final Context context, final TextView tv, final MyPickedListener listener) {

        //日期选择弹窗初始化
        final Dialog dialog = new Dialog(context, R.style.DrakDialogStyle);
        //对话框的View
        View dateView = LayoutInflater.from(context).inflate(R.layout.view_date_dialog, null);

        // Divider recolouring must run on this picker before show(), because it reaches into the
        // picker's internal child views.
        DatePicker datePicker = (DatePicker) dateView.findViewById(R.id.date_picker);

        //设置日期控件分割线颜色
        setDatePickerDividerColor(datePicker, context);

        //获取取消与确定按钮
        TextView dialog_date_cancel = (TextView) dateView.findViewById(R.id.dialog_date_cancel);
        TextView dialog_date_btn = (TextView) dateView.findViewById(R.id.dialog_date_btn);

        //获取系统时间
        Calendar c = Calendar.getInstance();
        // Starts from now and is replaced below when tv already holds a date, so reopening the
        // dialog shows the day picked last time.
        c.setTimeInMillis(System.currentTimeMillis());

        //如果控件显示的时间不为空，则
        if (!CheckStrUtil.isEmpty(tv.getText().toString())) {
            // The text is parsed by Configer.getLongFromTime3, the same parser the confirm handler
            // applies to its own output, so tv must hold text in the format that handler writes.
            c.setTimeInMillis(Configer.getLongFromTime3(tv.getText().toString()));//把控件显示的时间写入Calendar中
        }

        //使用datePicker的初始化时间，DatePicker的month是从0开始的
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        // Cancel only closes the dialog; tv and the listener are untouched.
        dialog_date_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        //点击确定按钮后
        dialog_date_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rebuilds the date as year-month-day with two-digit month and day; getMonth() is
                // zero-based, so a month index of 2 with day 5 becomes "-03-05" after the year.
                StringBuffer sb = new StringBuffer();
                sb.append(String.format("%d-%02d-%02d",
                        datePicker.getYear(),
                        datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth()));

                //将当前系统日期从字符串转化为时间
                long nowTime = Configer.getLongFromTime3(Configer.getSystemTime3());//当前系统时间

                // Both sides go through getLongFromTime3, the current time after being formatted
                // by Configer.getSystemTime3; a later date shows a toast and keeps the dialog
                // open, while an equal or earlier one is accepted.
                if (Configer.getLongFromTime3(sb.toString()) > nowTime) {
                    ToastUtil.showToast(context,"请选择以前的时间！");
                } else {
                    //在TextView中显示选中的时间
                    if (tv != null) {
                        // tv receives the formatted string and the listener gets the same text;
                        // when tv is null the listener is skipped as well, but the dialog still
                        // closes.
                        tv.setText(sb);
                        if (listener != null)
                            listener.onPicked(sb.toString());

                    }
                    // The dialog is cancelled only on the accepted path, so a rejected date leaves
                    // the user in the picker.
                    dialog.cancel();
                }

            }
        });

        dialog.setContentView(dateView);//在调用对话框的控件填充View的信息
        // Because outside touches are ignored, the dialog closes only through the cancel button or
        // an accepted date.
        dialog.setCanceledOnTouchOutside(false);//设置触摸消失禁止
        dialog.show();
    }

    /*训练时长选择*/
    public static void ShowTrainTime(final Context context, final TextView tv, final String rb, final TextView totaltime) {

        //训练时长选择弹窗初始化
        final Dialog times_dialog = new Dialog(context, R.style.DrakDialogStyle);
        //对话框的View
        View dateView = LayoutInflater.from(context).inflate(R.layout.dialog_time_choose, null);

        TextView dialogTimeTitle = (TextView) dateView.findViewById(R.id.dialog_time_title);
        // Twelve options map to minute tags 5 to 60 in steps of 5 (dialog_time2 gives 5,
        // dialog_time13 gives 60); setTime reads the integer tag, not the displayed text.
        TextView dialog_time2 = (TextView) dateView.findViewById(R.id.dialog_time2);
        TextView dialog_time3 = (TextView) dateView.findViewById(R.id.dialog_time3);
        TextView dialog_time4 = (TextView) dateView.findViewById(R.id.dialog_time4);
        TextView dialog_time5 = (TextView) dateView.findViewById(R.id.dialog_time5);
        TextView dialog_time6 = (TextView) dateView.findViewById(R.id.dialog_time6);
        TextView dialog_time7 = (TextView) dateView.findViewById(R.id.dialog_time7);
        TextView dialog_time8 = (TextView) dateView.findViewById(R.id.dialog_time8);
        TextView dialog_time9 = (TextView) dateView.findViewById(R.id.dialog_time9);
        TextView dialog_time10 = (TextView) dateView.findViewById(R.id.dialog_time10);
        TextView dialog_time11 = (TextView) dateView.findViewById(R.id.dialog_time11);
        TextView dialog_time12 = (TextView) dateView.findViewById(R.id.dialog_time12);
        TextView dialog_time13 = (TextView) dateView.findViewById(R.id.dialog_time13);


        dialog_time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Order matters here: the tag must be set before setTime parses it from tv.
                tv.setText(R.string.dialog_time2);
                tv.setTag(5);
                // Choices from 5 to 30 minutes are drawn in white.
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);

                times_dialog.dismiss();

            }
        });
        dialog_time3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                tv.setText(R.string.dialog_time3);
                tv.setTag(10);
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);

                times_dialog.dismiss();

            }
        });
        dialog_time4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time4);
                tv.setTag(15);
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time5);
                tv.setTag(20);
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time6);
                tv.setTag(25);
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time7);
                tv.setTag(30);
                tv.setTextColor(Color.WHITE);
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time8);
                tv.setTag(35);
                // From 35 minutes up the text is drawn in Color.rgb(0xf6, 0x01, 0x31) instead of
                // white; the tag and total-time logic are the same as for the shorter choices.
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time9);
                tv.setTag(40);
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time10);
                tv.setTag(45);
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time11);
                tv.setTag(50);
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time12);
                tv.setTag(55);
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        dialog_time13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv.setText(R.string.dialog_time13);
                tv.setTag(60);
                tv.setTextColor(Color.rgb(0xf6, 0x01, 0x31));
                setTime(tv, rb, totaltime);
                times_dialog.dismiss();

            }
        });
        times_dialog.setContentView(dateView);//在调用对话框的控件填充View的信息
        // Closing by an outside tap leaves tv, its tag and totaltime unchanged.
        times_dialog.setCanceledOnTouchOutside(true);//设置触摸消失
        times_dialog.show();
    }

    /**
     * Rebuilds the total-time label from tv's integer tag and the direction text rb: "双向" doubles
     * it (a tag of 15 gives 30 minutes), the two single-direction labels use the tag as is, and
     * any other rb leaves totaltime unchanged. rb must be non-null and tv's tag must parse as an
     * integer.
     */
    private static void setTime(TextView tv, String rb, TextView totaltime) {
        if (rb.equals("双向")) {//双向时训练总时间为设置时间的2倍
            String time = "训练计划预计总用时" + Integer.parseInt(tv.getTag().toString()) * 2 + "分钟";
            totaltime.setText(time);
        } else if (rb.equals("仅屈（旋前）")) {//单向时训练总时间为设置时间
            String time = "训练计划预计总用时" + Integer.parseInt(tv.getTag().toString()) + "分钟";
            totaltime.setText(time);
        } else if (rb.equals("仅伸（旋后）")) {
            String time = "训练计划预计总用时" + Integer.parseInt(tv.getTag().toString()) + "分钟";
            totaltime.setText(time);
        }
    }

    //*** 设置日期控件分割线颜色

    private static void setDatePickerDividerColor(DatePicker datePicker, Context context) {
        // Divider changing:

        // 获取第一层布局
        LinearLayout llFirst = (LinearLayout) datePicker.getChildAt(0);

        // 获取 mSpinners，其子控件为 NumberPicker
        LinearLayout mSpinners = (LinearLayout) llFirst.getChildAt(0);
        // Assumes the picker's first child's first child is a LinearLayout whose children are all
        // NumberPickers; each of them gets its divider replaced in turn.
        for (int i = 0; i < mSpinners.getChildCount(); i++) {
            NumberPicker picker = (NumberPicker) mSpinners.getChildAt(i);

            // NumberPicker keeps its divider drawable in the private field mSelectionDivider, so
            // the field is found by name among the declared fields and made accessible before it
            // is overwritten with a ColorDrawable of color_bg_app.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        pf.set(picker, new ColorDrawable(context.getResources().getColor(R.color.color_bg_app)));
                    } catch (IllegalArgumentException e) {
                        // Any failure is only printed, so that picker keeps its default divider
                        // and the dialog still opens.
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // A class can declare only one field with a given name, so the search stops at
                    // the first match.
                    break;
                }
            }
        }
    }


    //****  日期控件接口
    public interface MyPickedListener {
        /**
         * Receives the accepted date string exactly as it was written into the TextView.
         */
        void onPicked(String date);
    }

    //****性别 控件接口
    public interface MyPickedGenderListener {
        /**
         * Receives an integer: the gender index (0 or 1) from the gender dialog, or the parsed
         * joint id from the single-choice joint dialog.
         */
        void onPicked(int gender);
    }

    // 标签布局(多选)
    public static void ShowChoiceLimb(final Context context, final TextView tv, LinkedList<JointDTO> list, final Map<String, Integer> map_check, final Map<String, String> map_name) {//多选的flag标签
        //关节选择弹窗初始化
        final Dialog Limb_dialog = new Dialog(context, R.style.DrakDialogStyle);
        //对话框的View
        View dateView = LayoutInflater.from(context).inflate(R.layout.dialog_limb_choose, null);

        // map_check must hold an entry (0 or 1) for every joint id in list, and map_name a display
        // name for every id. Clicks edit map_check in place, so toggles stay in the caller's map
        // even when the dialog is cancelled.
        TextView cancel = (TextView) dateView.findViewById(R.id.dialog_limb_cancel);
        TextView btn = (TextView) dateView.findViewById(R.id.dialog_limb_btn);
        final TagFlowLayout mFlowLayout = (TagFlowLayout) dateView.findViewById(R.id.flow_layout);//粘入表格布局

        final LayoutInflater mInflater = LayoutInflater.from(context);
        // The adapter renders list in order; every tag view carries its joint id as the view tag,
        // and the click and confirm handlers use that id as the key into both maps.
        mFlowLayout.setAdapter(new TagAdapter<JointDTO>(list) {
            @Override
            public View getView(FlowLayout parent, int position, JointDTO dto) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
                tv.setText(dto.getName());
                tv.setTag((dto.getId()));

                // The background reflects the current map_check value, pressed for 1 and normal
                // otherwise, so reopening the dialog with the same map shows earlier picks.
                if (map_check.get(dto.getId()) == 1) {
                    tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_press));
                } else {
                    tv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_normal));
                }

                return tv;
            }
        });

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Toggles the tag: 0 becomes 1 with the pressed background, and any other value
                // becomes 0 with the normal one.
                if (map_check.get(view.getTag()) == 0) {//点击后设为选中背景
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_press));
                    map_check.put((String) view.getTag(), 1);
                } else {//再次点击变回初始状态
                    view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_normal));
                    map_check.put((String) view.getTag(), 0);
                }
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Limb_dialog.cancel();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = "";
                String id = "";
                // Selected names and ids are joined with commas in the same pass over map_check,
                // so their order matches: with ids 3 and 7 selected, the tag becomes "3,7" and the
                // text lists the two names in that same order.
                for (Map.Entry<String, Integer> entry : map_check.entrySet()) {
                    if (entry.getValue() == 1) {
                        name = name + map_name.get(entry.getKey()) + ",";
                        id = id + entry.getKey() + ",";
                    }
                }
                // Strips the trailing comma; with nothing selected, both the text and the tag
                // become empty strings.
                if (name.length() > 0) {
                    tv.setText(name.substring(0, name.length() - 1));
                    tv.setTag(id.substring(0, id.length() - 1));
                } else {
                    tv.setText(name);
                    tv.setTag(id);
                }
                // Confirming always closes the dialog, even when the selection is empty.
                Limb_dialog.dismiss();
            }
        });

        Limb_dialog.setContentView(dateView);//在调用对话框的控件填充View的信息

        Limb_dialog.setCanceledOnTouchOutside(true);//设置触摸消失

        Limb_dialog.show();
    }


    //****  单选
    public static void ShowChoiceLimb(final Context context, final TextView tv, LinkedList<JointDTO> list, final MyPickedGenderListener listener) {//单选的Flag标签
        //关节选择弹窗初始化
        final Dialog Limb_dialog = new Dialog(context, R.style.DrakDialogStyle);
        //对话框的View
        View dateView = LayoutInflater.from(context).inflate(R.layout.dialog_limb_choose, null);

        TextView cancel = (TextView) dateView.findViewById(R.id.dialog_limb_cancel);
        TextView btn = (TextView) dateView.findViewById(R.id.dialog_limb_btn);
        // content is static, so it is reset on each open, and a choice left from an earlier dialog
        // cannot pass the confirm check; index is not reset but is read only once content is
        // non-empty.
        content = "";
        final TagFlowLayout mFlowLayout = (TagFlowLayout) dateView.findViewById(R.id.flow_layout);//粘入表格布局

        final LayoutInflater mInflater = LayoutInflater.from(context);
        mFlowLayout.setAdapter(new TagAdapter<JointDTO>(list) {
            @Override
            public View getView(FlowLayout parent, int position, JointDTO dto) {
                // A tag whose name equals tv's current text is preselected: it is highlighted and
                // recorded in this_view, content and index as if it had been clicked.
                TextView textv = (TextView) mInflater.inflate(R.layout.tv, mFlowLayout, false);
                textv.setText(dto.getName());
                textv.setTag((dto.getId()));

                if (tv.getText().toString().equals(dto.getName())) {
                    textv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_press));
                    this_view = textv;
                    content = dto.getName();
                    index = dto.getId();
                }

                return textv;
            }
        });

        mFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                // Only one tag is highlighted at a time, because the previous selection's
                // background is reset before the clicked view becomes this_view.
                if (this_view == null) {//尚无选中项时直接记录
                    this_view = (TextView) view;
                } else {//如果点击下一个
                    this_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_normal));//还原上一个的背景
                    this_view = (TextView) view;

                }
                this_view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.flow_press));
                // content and index are always taken from the same view, so the confirm handler
                // writes a name and an id that belong together.
                content = this_view.getText().toString().trim();
                index = (String) this_view.getTag();
                return true;
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Limb_dialog.cancel();
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm is refused with a toast until a joint is chosen, so an empty name never
                // reaches tv.
                if (content.equals("")) {
                    ToastUtil.showToast(context,"请选择关节");
                } else {
                    tv.setText(content);//设置文字到TextField的内容
                    tv.setTag(index);//向控件加入index
                    // index must be a decimal integer string for Integer.valueOf; a non-numeric id
                    // throws here after tv has already been updated.
                    if (listener != null)
                        listener.onPicked(Integer.valueOf(index));//回调的的函数
                    Limb_dialog.dismiss();
                }

            }
        });

        Limb_dialog.setContentView(dateView);//在调用对话框的控件填充View的信息

        Limb_dialog.setCanceledOnTouchOutside(true);//设置触摸消失
        // The listener runs for both cancel and dismiss, so this_view is cleared whichever way the
        // dialog closes; content and index keep their values until the next open resets content.
        Limb_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                this_view = null;//关闭后不再持有标签和它的Activity
            }
        });

        Limb_dialog.show();
    }


    public static String JointID = "";
    /**
     * Shared by the single-choice callbacks while their dialog is open; cleared when it closes.
     */
    public static TextView this_view; //当前选中的TextView
    /**
     * An empty string means nothing has been chosen in the current single-choice dialog; the
     * confirm handler checks for exactly this.
     */
    static String content = ""; //选中的关节名称
    /**
     * Holds the joint id taken from the selected tag's view tag; it is parsed to an int before the
     * listener is called.
     */
    static String index; //索引值
    static String[] mNames;
    static String[] mIds;
}
