/*
 * Draws a range-of-motion dial for one or two angles in degrees. The flag given at construction
 * picks a 0°–180° half dial or a −90°–90° dial. onDraw dispatches to one of two drawing methods,
 * and each redraws everything on every pass: the baseline and scale labels, a dashed semicircle of
 * radius r = (width − 180) / 2 centred at (width / 2, height − 25), a translucent sector between
 * two angles, the angle labels, the radius lines, a centre dot and the end dots. The fields width,
 * height, xmile, ymile, paint and nRect are scratch state rewritten during drawing, so the steps
 * inside each method rely on their written order.
 */
package com.elvanix.patient.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.elvanix.patient.R;
import com.elvanix.patient.util.SPUtils;

import java.util.ArrayList;

public class AccessAngleView extends AppCompatTextView {
    private Context context;
    private float width;
    private float height;
    private float xmile = 0;
    private float ymile = 0;
    private Paint paint;
    private RectF nRect;
    /**
     * Angles in degrees, read by index: index 0 is the first label and index 1 the second. The
     * sector and end dots are drawn only when the list has exactly two entries. The list is held
     * by reference, so its contents are read afresh at each draw.
     */
    private ArrayList<Integer> angles;
    /**
     * Read once in the constructor through SPUtils under the key chooseJointName. On the −90°–90°
     * dial, a value containing 肘旋 switches the label words from 屈/伸 to 旋前/旋后.
     */
    String jointName = "";
    private boolean isTop;

    /**
     * isTOP true makes onDraw use the 0°–180° dial; false uses the −90°–90° dial.
     */
    public AccessAngleView(Context context, ArrayList<Integer> angles, boolean isTOP) {
        super(context, null);
        this.angles = angles;
        isTop = isTOP;
        jointName = SPUtils.get(context, "chooseJointName", "").toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isTop) {
            drawBottomView(canvas);
        } else {
            drawBottomView1(canvas);
        }
    }

    //0°~180°表盘
    @TargetApi(11)
    public void drawBottomView(Canvas canvas) {
        width = getWidth();
        height = getHeight();

        paint = new Paint();//画笔
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        // Subtracting ascent − descent, which is negative, places the text baseline one text
        // height below y = height − 30, so the labels sit under the baseline line drawn at height
        // − 25.
        canvas.drawText("180°", 70, height - 30 - (paint.ascent() - paint.descent()), paint);
        canvas.drawText("0°", width - 100, height - 30 - (paint.ascent() - paint.descent()), paint);

        paint.setAntiAlias(true);//设置画笔锯齿
        //设置图像边缘是实的还是空心的
        //FILL内部实心        STROKE空心      （FILL_AND_STROKE实心加上边框）
        paint.setStyle(Paint.Style.STROKE);  //空心
        paint.setStrokeWidth(3);

        canvas.drawLine(50, height - 25, width - 50, height - 25, paint);

        //画半圆
        paint = new Paint();//画笔
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true); //设置画笔锯齿
        // 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
        paint.setStyle(Paint.Style.STROKE);  //空心
        paint.setStrokeWidth(3);
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));
        // The bounding square spans x 90 … width − 90 and is centred on y = height − 25, so its
        // centre lies on the baseline. Starting at 180° and sweeping 180° clockwise traces only
        // the upper half.
        nRect = new RectF(90, height - 25 - (width - 180) / 2, width - 90, height - 25 + (width - 180) / 2);
        canvas.drawArc(nRect, 180, 180, false, paint); //绘制基准线

        if (angles.size() == 2) {
            //画已达到扇形
            paint = new Paint();//画笔
            paint.setColor(Color.parseColor("#feb403"));
            paint.setAntiAlias(true); //设置画笔锯齿
            // 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setStyle(Paint.Style.FILL);  //实心
            paint.setAlpha(128);
            int angle1 = angles.get(0);
            int angle2 = angles.get(1);
            // Angles below −10 are clamped to −10 for drawing only; the label text further down
            // still shows the raw value.
            if (angle1 < -10){
                angle1 = -10;
            }
            if (angle2 < -10){
                angle2 = -10;
            }
            // Canvas angles run clockwise from +x, so a math angle a maps to 360 − a. Example:
            // angles 30 and 120 give start 240 and sweep 90, filling canvas angles 240…330, which
            // is the upper sector from 120° down to 30°. The outline call repeats the same arc
            // without closing it at the centre.
            canvas.drawArc(nRect, 360 - angle2, angle2 - angle1, true, paint);

            //画已达到扇形的边框
            paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true); //设置画笔锯齿
            paint.setStyle(Paint.Style.STROKE);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setColor(Color.parseColor("#feb403"));
            canvas.drawArc(nRect, 360 - angle2, angle2 - angle1, false, paint);
        }

        //画角度
        for (int j = 0; j <= angles.size() - 1; j++) {
            int s = angles.get(j);
            int min = s;
            if (min < -10){
                min = -10;
            }
            // The label anchor x is r(1 + cos a), which is the arc point's x shifted 90 px left,
            // because the arc centre sits at 90 + r. The anchor y is height − 25 − r sin a.
            // Example: width 580 gives r = 200, and a = 90 yields (200, height − 225).
            double angle = Math.PI * min / 180.0;
            xmile = (float) ((width - 180) / 2 * (1 + Math.cos(angle)));
            ymile = (float) (height - 25 - Math.sin(angle) * (width - 180) / 2);
            switch (j) {
                case 0: {
                    paint = new Paint();
                    paint.setTextSize(20);
                    paint.setColor(getResources().getColor(R.color.white));
                    paint.setAntiAlias(true);
                    paint.setTextSize(30);
                    paint.setFakeBoldText(true);
                    // Splitting on the newline gives two lines. Each step adds ascent + descent −
                    // 10, which is negative, so the 屈 line is drawn above the angle value.
                    String desc = "  " + s + "°\n" + "屈";
                    float pointX = xmile + 5;
                    float pointY = ymile - 5;
                    String[] texts = desc.split("\n");
                    for (String text : texts) {
                        canvas.drawText(text, pointX, pointY, paint);
                        pointY += paint.ascent() + paint.descent() - 10;
                    }
                    break;
                }
                // Reuses the paint set up by case 0 in the previous iteration, so the second label
                // gets the same size, colour and bold style.
                case 1:{
                    String desc = "   " + s + "°\n" + "伸";
                    float pointX = xmile + 85;
                    float pointY = ymile - 5;
                    String[] texts = desc.split("\n");
                    for (String text : texts) {
                        canvas.drawText(text, pointX, pointY, paint);
                        pointY += paint.ascent() + paint.descent() - 10;
                    }
                    break;
                }
            }
        }

        //画角度线
        canvas.save();
        // Moving the origin to the dial centre and flipping y lets the line end be written as (r
        // cos a, r sin a), with positive angles pointing upward. restore undoes both changes
        // before the next block.
        canvas.translate(width / 2, height - 25);
        canvas.scale(1, -1);
        for (int j = 0; j <= angles.size() - 1; j++) {
            double angle = angles.get(j);
            if (angle < -10){
                angle = -10;
            }
            xmile = (float) (((width - 180) / 2) * Math.cos(Math.PI * angle / 180.0));
            ymile = (float) (((width - 180) / 2) * Math.sin(Math.PI * angle / 180.0));

            paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true); //设置画笔锯齿
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.STROKE);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setColor(Color.parseColor("#feb403"));

            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            canvas.drawLine(0, 0, xmile, ymile, paint);
        }
        canvas.restore();


        //画角度圆
        canvas.save();
        canvas.translate(width / 2, height - 25);
        canvas.scale(1, -1);
        paint = new Paint();
        paint.setAntiAlias(true); //设置画笔锯齿
        paint.setStyle(Paint.Style.FILL);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
        paint.setColor(Color.parseColor("#feb403"));
        // Still in the flipped, centred frame, an 8 px dot marks the centre. The same fill paint
        // then draws 4 px dots at both end points.
        canvas.drawCircle(0, 0, 8, paint);


        //画最小和最大角度的点
        if (angles.size() == 2) {
            for (int j = 0; j <= angles.size() - 1; j++) {
                double angle = angles.get(j);
                if (angle < -10){
                    angle = -10;
                }
                xmile = (float) (((width - 180) / 2) * Math.cos(Math.PI * angle / 180.0));
                ymile = (float) (((width - 180) / 2) * Math.sin(Math.PI * angle / 180.0));
                canvas.drawCircle(xmile, ymile, 4, paint);
            }
        }
        canvas.restore();
    }

    //-90°~90°表盘
    @TargetApi(11)
    public void drawBottomView1(Canvas canvas) {
        width = getWidth();
        height = getHeight();

        paint = new Paint();//画笔
        paint.setColor(getResources().getColor(R.color.white));
        paint.setTextSize(26);
        paint.setFakeBoldText(true);
        // The −90°, 0° and 90° labels sit at the left, centre and right, placed below the baseline
        // in the same way as on the other dial.
        canvas.drawText("-90°", 70, height - 30 - (paint.ascent() - paint.descent()), paint);
        canvas.drawText("0°", width / 2, height - 30 - (paint.ascent() - paint.descent()), paint);
        canvas.drawText("90°", width - 100, height - 30 - (paint.ascent() - paint.descent()), paint);

        paint.setAntiAlias(true);//设置画笔锯齿
        //设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
        paint.setStyle(Paint.Style.STROKE);  //空心
        paint.setStrokeWidth(3);

        canvas.drawLine(50, height - 25, width - 50, height - 25, paint);

        //画半圆
        paint = new Paint();//画笔
        paint.setColor(getResources().getColor(R.color.white));
        paint.setAntiAlias(true); //设置画笔锯齿
        // 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
        paint.setStyle(Paint.Style.STROKE);  //空心
        paint.setStrokeWidth(3);
        paint.setPathEffect(new DashPathEffect(new float[]{8, 4}, 0));
        nRect = new RectF(90, height - 25 - (width - 180) / 2, width - 90, height - 25 + (width - 180) / 2);
        canvas.drawArc(nRect, 180, 180, false, paint); //绘制基准线

        if (angles.size() == 2) {
            //画已达到扇形
            paint = new Paint();//画笔
            paint.setColor(Color.parseColor("#feb403"));
            paint.setAntiAlias(true); //设置画笔锯齿
            // 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setStyle(Paint.Style.FILL);  //实心
            paint.setAlpha(128);
            int angle1 = angles.get(0);
            int angle2 = angles.get(1);

            // Here 0° points straight up, so angle a maps to canvas angle 270 + a, written as 360
            // − (90 − a). The sweep runs from the second angle to the first. Example: first 60 and
            // second −30 give start 240 and sweep 90, spanning from 30° left of vertical to 60°
            // right of it. This dial applies no clamping.
            canvas.drawArc(nRect, 360 - (90 - angle2), angle1 - angle2, true, paint);

            //画已达到扇形的边框
            paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true); //设置画笔锯齿
            paint.setStyle(Paint.Style.STROKE);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setColor(Color.parseColor("#feb403"));
            canvas.drawArc(nRect, 360 - (90 - angle2), angle1 - angle2, false, paint);
        }

        //画角度
        for (int j = 0; j <= angles.size() - 1; j++) {
            int s = angles.get(j);
            switch (j) {
                case 0: {
                    paint = new Paint();
                    paint.setTextSize(20);
                    paint.setColor(getResources().getColor(R.color.white));
                    paint.setAntiAlias(true);
                    paint.setTextSize(30);
                    paint.setFakeBoldText(true);
                    String desc;
                    float pointX;
                    float pointY;
                    // A non-negative first angle is negated before computing the anchor, which
                    // puts the anchor r sin s below the baseline. The text still shows the
                    // positive value, and s is restored afterwards so the bands below compare the
                    // original angle.
                    if (s >= 0) {
                        s = -s;
                        double angle = Math.PI * s / 180.0;
                        xmile = (float) ((width - 180) / 2 * (1 + Math.cos(angle)));
                        ymile = (float) (height - 25 - Math.sin(angle) * (width - 180) / 2);
                        if (jointName.contains("肘旋")){
                            desc = "\n旋前  " + (-s) + "°";
                        }else {
                            desc = "\n屈  " + (-s) + "°";
                        }
                        s = -s;
                        // The offset depends on the band of the angle: up to 20, 21–40, 41–60, or
                        // above 60. Example: s = 30 gives pointX = xmile + 60 and pointY = ymile −
                        // height / 2 + 60.
                        if (s <= 20) {
                            pointX = xmile;
                            pointY = ymile - 50;
                        } else if (s <= 40 && s > 20) {
                            pointX = xmile + s * 2;
                            pointY = ymile - height / 2 + s * 2;
                        } else if (s > 40 && s <= 60) {
                            pointX = xmile + width / 2 - s * 2;
                            pointY = ymile - height / 2 + s;
                        } else {
                            pointX = xmile + width / 2 + 45;
                            pointY = ymile - height / 2 + s;
                        }
                    } else {
                        double angle = Math.PI * s / 180.0;
                        xmile = (float) ((width - 180) / 2 * (1 + Math.cos(angle)));
                        ymile = (float) (height - 25 - Math.sin(angle) * (width - 180) / 2);
                        if (jointName.contains("肘旋")){
                            desc = "\n旋前  " + s + "°";
                        }else {
                            desc = "\n屈  " + s + "°";
                        }
                        pointX = xmile - 45;
                        pointY = ymile - 85;
                    }

                    // Each line is drawn 180 px up and left of the computed point.
                    String[] texts = desc.split("\n\t");
                    for (String text : texts) {
                        canvas.drawText(text, pointX - 180, pointY - 180, paint);
                        pointY += paint.ascent() + paint.descent() - 10;
                    }
                    break;
                }
                case 1:{
                    String desc;
                    float pointX;
                    float pointY;
                    // For a second angle of 5 or less, s is negated and stays negated, so the
                    // bands compare its magnitude. Example: −30 becomes 30, falls in the 15–40
                    // band and gets +45, +45, while the text still reads −30.
                    if (s <= 5){
                        s = -s;
                        double angle = Math.PI * s / 180.0;
                        xmile = (float) ((width - 180) / 2 * (1 + Math.cos(angle)));
                        ymile = (float) (height - 25 - Math.sin(angle) * (width - 180) / 2);
                        if (jointName.contains("肘旋")){
                            desc = "\n旋后   " + (-s) + "°";
                        }else {
                            desc = "\n伸   " + (-s) + "°";
                        }
                        if (s < 15) {
                            pointX = xmile - 15;
                            pointY = ymile - 50;
                        } else if (s <= 40 && s >= 15) {
                            pointX = xmile + 45;
                            pointY = ymile + 45;
                        } else if (s > 40 && s <= 55) {
                            pointX = xmile + width / 2 - s * 2;
                            pointY = ymile + 25;
                        } else {
                            pointX = xmile + width / 2 - s;
                            pointY = ymile;
                        }
                    } else {
                        double angle = Math.PI * s / 180.0;
                        xmile = (float) ((width - 180) / 2 * (1 + Math.cos(angle)));
                        ymile = (float) (height - 25 - Math.sin(angle) * (width - 180) / 2);
                        if (jointName.contains("肘旋")){
                            desc = "\n旋后   " + s + "°";
                        }else {
                            desc = "\n伸   " + s + "°";
                        }
                        // Second angles above 5 place the label 125 px left of the anchor below
                        // 80, and 105 px left from 80 up.
                        if (s < 80) {
                            pointX = xmile - 125;
                            pointY = ymile + 25;
                        } else {
                            pointX = xmile - 105;
                            pointY = ymile + 25;
                        }

                    }

                    String[] texts = desc.split("\n\t");
                    for (String text : texts) {
                        // This label is drawn at the point reflected through the view centre,
                        // (width − pointX, height − pointY), so the offsets above act in reverse.
                        canvas.drawText(text, width - pointX, height - pointY, paint);
                        pointY += paint.ascent() + paint.descent() - 10;
                    }
                    break;
                }
            }
        }

        //画角度线（0°朝上，x用sin、y用cos）
        canvas.save();
        canvas.translate(width / 2, height - 25);
        canvas.scale(1, -1);
        for (int j = 0; j <= angles.size() - 1; j++) {
            double angle = angles.get(j);
            // With 0° upward, the line end is (r sin a, r cos a) in the flipped frame, so positive
            // angles lean right. Example: a = 60 gives (0.87r, 0.5r).
            ymile = (float) (((width - 180) / 2) * Math.cos(Math.PI * angle / 180.0));
            xmile = (float) (((width - 180) / 2) * Math.sin(Math.PI * angle / 180.0));

            paint = new Paint();
            paint.setStrokeWidth(2);
            paint.setAntiAlias(true); //设置画笔锯齿
            paint.setFakeBoldText(true);
            paint.setStyle(Paint.Style.STROKE);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
            paint.setColor(Color.parseColor("#feb403"));

            setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
            canvas.drawLine(0, 0, xmile, ymile, paint);
        }
        canvas.restore();


        //画角度圆
        canvas.save();
        canvas.translate(width / 2, height - 25);
        canvas.scale(1, -1);
        paint = new Paint();
        paint.setAntiAlias(true); //设置画笔锯齿
        paint.setStyle(Paint.Style.FILL);// 设置图像边缘是实的还是空心的 FILL内部实心 STROKE空心 （FILL_AND_STROKE实心加上边框）
        paint.setColor(Color.parseColor("#feb403"));
        canvas.drawCircle(0, 0, 8, paint);


        //画最小和最大角度的点
        if (angles.size() == 2) {
            for (int j = 0; j <= angles.size() - 1; j++) {
                double angle = angles.get(j);
                // The end dots use the same sin/cos swap as the lines, so they land on the line
                // tips.
                ymile = (float) (((width - 180) / 2) * Math.cos(Math.PI * angle / 180.0));
                xmile = (float) (((width - 180) / 2) * Math.sin(Math.PI * angle / 180.0));
                canvas.drawCircle(xmile, ymile, 4, paint);
            }
        }
        canvas.restore();
    }
}
