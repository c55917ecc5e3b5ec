/*
 * Holds app-wide configuration and shared state as static fields, plus formatting helpers. The
 * server base URL comes from getServer, which UrlConfiger reads once when that class loads. A
 * lazily created single instance carries the screen width, height and density, and callers must
 * set these before dpTopx gives a useful result. The date helpers turn millisecond timestamps into
 * text, or day strings back into timestamps, using SimpleDateFormat in the device's default time
 * zone and locale. The getLangweiStr overloads render numbers with two decimals.
 */
package com.elvanix.patient.config;

import android.os.Environment;
import android.text.TextUtils;

import com.elvanix.patient.entity.dto.TrainDataDTO;
import com.elvanix.patient.params.CubicBLEDevice;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class Configer {

	// 服务类型
	public static int SERVER_TYPE = 2;

	private static Configer instance;
	public static final String SERVER_test = "http://203.0.113.10:8010/xk-mobile/";
	/**
	 * Only SERVER_TYPE 2 yields a base URL: the system property patient.server if it is set,
	 * otherwise SERVER_test. SERVER_test ends in a slash, so paths without a leading slash join
	 * onto it directly.
	 */
	public static String getServer() {
		if (SERVER_TYPE == 2) {
			// the setting patient.server points the app at another server
			return System.getProperty("patient.server", SERVER_test);
		}
		// Any other SERVER_TYPE returns null, and string concatenation in UrlConfiger then puts
		// the text "null" in front of every path.
		return null;
	}

	public static final String DATABASE = "/data/data/com.elvanix.patient/databases/";
	public static final String DATABASE_PCC_NAME = "pcc2.db";

	public static final String IMGPATH = "/ikcarepatient/img/";
	public static final String PATH_SPLASH = "/ikcarepatient/splash/";

	/**
	 * These screen metrics stay 0 until the matching setters run. They live on the single
	 * instance, not in static fields.
	 */
	private float screenW;
	private float screenH;
	private float screenDensity;


	/**
	 * 需要更新:1,可以不用更新3
	 */
	public static final String UPDATE_MUST = "1";
	public static final String UPDATE_CAN = "2";
	public static final String UPDATE_NO = "3";
	public static int Train_qu_angle;

	public static int Train_shen_angle;
	public static int Assessment_qu_angle;
	public static int Assessment_shen_angle;
	public static int all_time;
	/**
	 * Static lists shared across the app. Nothing in this class clears or bounds them.
	 */
	public static LinkedList<TrainDataDTO> qu_total_list = new LinkedList<>();
	public static LinkedList<TrainDataDTO> shen_total_list = new LinkedList<>();

	public static String TwoTime = "";//总训练时长

	public static String recovery90 = "" ;	//恢复度，90s之后的

	public static String joint_devNo = "";	//关节编号

	public static String device_name = "";
	public static String joint_bleMac = "";
	public static String joint_bleName = "";
	public static int tongTimes = 0;
	/**
	 * Static BLE connection state shared app-wide. It stays null until some caller assigns a
	 * device.
	 */
	public static CubicBLEDevice cubicBLEDevice = null;
	public static boolean DISCONNECTED = false;
	public static boolean DISCONNECTED_UPDATE = false;

	/**
	 * Creates the instance on the first call and returns that same instance on later calls.
	 */
	public static Configer getInstance() {
		if (instance == null)
			instance = new Configer();
		return instance;
	}

	/**
	 * 获取屏幕的宽度
	 * 
	 * @return
	 */
	public float getScreenW() {
		return screenW;
	}

	public void setScreenW(float screenW) {
		this.screenW = screenW;
	}

	/**
	 * 获取屏幕的高度
	 * 
	 * @return
	 */
	public float getScreenH() {
		return screenH;
	}

	public void setScreenH(float screenH) {
		this.screenH = screenH;
	}

	/**
	 * 获取屏幕的密度
	 * 
	 * @return
	 */
	public float getScreenDensity() {
		return screenDensity;
	}

	public void setScreenDensity(float screenDensity) {
		this.screenDensity = screenDensity;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 */
	public int dpTopx(int dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest whole number: dp 3
		// at density 1.5 gives 4.5 + 0.5 = 5. Before setScreenDensity is called the density is 0,
		// so every dp maps to 0.
		return (int) (dp * screenDensity + 0.5f);
	}

	/**
	 * 将时间戳转换为时间(yyyy-MM-dd HH:mm:ss)
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime6(String time) {
		String str = "";
		// Empty, null or "0" input yields "". Any other non-numeric text makes Long.parseLong
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(time) && !time.equals("0")) {
			long date = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// DateFormat.format accepts a Number and treats it as milliseconds since the epoch, so
			// the boxed long is formatted in the default time zone.
			str = sdf.format(date);
		}
		return str;
	}

	/**
	 * 将时间戳转换为时间（HH:mm）
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime2(long time) {
		String str = "";
		// A timestamp of exactly 0 is treated as missing and gives "". Negative values are still
		// formatted.
		if (time != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			str = sdf.format(time);
		}
		return str;
	}

	public static String getTime3(long time) {
		String str = "";
		if (time != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			str = sdf.format(time);
		}
		return str;
	}

	/**
	 * 将时间戳转换为时间(yyyy-MM-dd HH:mm)
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime5(String time) {
		String str = "";
		if (!TextUtils.isEmpty(time) && !time.equals("0")) {
			long date = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			str = sdf.format(date);
		}
		return str;
	}
	/**
	 * Uses the same pattern as the String overload but takes the milliseconds directly, and only 0
	 * counts as missing.
	 */
	public static String getTime5(long time) {
		String str = "";
		if (time != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			str = sdf.format(time);
		}
		return str;
	}

	/**
	 * Formats the current moment as a day string in the same yyyy-MM-dd shape that
	 * getLongFromTime3 parses back.
	 */
	public static String getSystemTime3() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(System.currentTimeMillis());
	}

	public static String getSystemTime5_chinese() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日   HH:mm");
		return sdf.format(System.currentTimeMillis());
	}

	/**
	 * 将时间戳转换为时间（yyyy-MM-dd）
	 * 
	 * @param time
	 * @return
	 */
	public static String getTime3(String time) {
		String str = "";
		if (!TextUtils.isEmpty(time) && !time.equals("0")) {
			long date = Long.parseLong(time);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			str = sdf.format(date);
		}
		return str;
	}

	/**
	 * 将时间戳转换为时间（HH:mm）
	 * 
	 * @param time
	 * @return
	 */
	public static String getTimeHHmm(String time) throws Exception {
		String str = "";
		// Only null is screened out. An empty string throws NumberFormatException, which the
		// declared throws clause passes on, and "0" is formatted as the epoch in the local zone.
		if (time != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			str = sdf.format(Long.parseLong(time));
		}
		return str;
	}

	/**
	 * 获取时间戳
	 * 
	 * @param time
	 * @return
	 */
	public static Long getLongFromTime3(String time) {
		if (!TextUtils.isEmpty(time) && !time.equals("0")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parses to the start of that day in the default time zone. Lenient parsing is on
				// by default, so a month of 13 rolls into the next year instead of failing.
				return sdf.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// Returns null for empty, null, "0" or unparseable input, so callers that unbox the result
		// must check it first.
		return null;
	}

	public static long getLongFromTime32(String time) {
		// Unlike getLongFromTime3, this also treats the literal text "null" as missing, and it
		// returns primitive 0 instead of null in every failure case.
		if (!TextUtils.isEmpty(time) && !time.equals("0")&&!time.equals("null")) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				return sdf.parse(time).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}


	/**
	 * @param string
	 * @return
	 * @Description : 格式化浪尾数据
	 */
	public static String getLangweiStr(String string) {
		// The pattern keeps at least one integer digit and exactly two decimals, rounding
		// half-even: 0.5 gives "0.50" and 3.14159 gives "3.14". The decimal separator follows the
		// default locale.
		DecimalFormat df = new DecimalFormat("#0.00");
		// Throws NumberFormatException for non-numeric text and NullPointerException for null.
		Double d = Double.parseDouble(string);
		return df.format(d);
	}

	/**
	 * @param d
	 * @return
	 * @Description : 格式化浪尾数据
	 */
	public static String getLangweiStr(Double d) {
		// The boxed argument selects format(Object), so a null Double or Float makes it throw
		// IllegalArgumentException.
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(d);
	}
	/**
	 * @param f
	 * @return
	 * @Description : 格式化浪尾数据
	 */
	public static String getLangweiStr(Float f) {
		DecimalFormat df = new DecimalFormat("#0.00");
		return df.format(f);
	}

	/**
	 * 返回SD卡路径
	 *
	 * @return
	 */
	public static String getSDPath() {
		// Returns the external storage root only while the state is MEDIA_MOUNTED. Read-only or
		// absent storage gives null.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}

}
