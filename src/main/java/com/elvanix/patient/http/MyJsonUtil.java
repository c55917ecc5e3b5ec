/*
 * Static helpers parse a JSON response text and read its status, msg or data field. A parse or
 * lookup failure is printed as a stack trace and a default is returned instead of an exception.
 * Each call parses its own argument, so results do not depend on call order.
 */
package com.elvanix.patient.http;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJsonUtil {
	
	/**
	 * Shared by the status and msg readers and replaced on each parse; getData keeps its own.
	 */
	private static JSONObject root;
	
	/**
	 * 判断json中的status字段是否为"1"
	 */
	public static boolean isStatus2(String json) {
		// Stays false when parsing fails or status is absent, so unreadable input counts as not
		// "1".
		boolean flag = false;
		
		try {
			root = new JSONObject(json);
			
			String status = root.getString("status");
			if ("1".equals(status)) {
				flag = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 判断json中的status字段是否为"2"
	 */
	public static boolean isStatus_tixian(String json) {
		boolean flag = false;
		
		try {
			root = new JSONObject(json);
			
			String status = root.getString("status");
			if ("2".equals(status)) {
				flag = true;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	/**
	 * 获取json中的status字段
	 */
	public static String getStatus(String json) {
		// Returned as empty when the text or field cannot be read, whereas getMsg returns null in
		// that case.
		String status = "";
		
		try {
			root = new JSONObject(json);
			status = root.getString("status");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * 获取json中的msg字段
	 */
	public static String getMsg(String json) {
		String info = null;
		try {
			root = new JSONObject(json);
			info = root.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * 获取json中的data字段
	 */
	public static String getData(String json) {
		
		try {
			JSONObject root = new JSONObject(json);
			// getJSONObject throws when data is not an object, which sends control to the string
			// fallback below.
			JSONObject jso = root.getJSONObject("data");
			if (jso != null) {
				return jso.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				// The fallback parses again and returns data as plain text. It returns null if
				// this also fails.
				return new JSONObject(json).getString("data");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
		}
		
		return null;
	}
	
}
