/*
 * Collects the server endpoint URLs as constants, each built by appending a path to SERVER. SERVER
 * is copied from Configer.getServer once when this class initializes, so later changes to
 * SERVER_TYPE or the patient.server property do not change any URL here. Each path is appended
 * exactly as written, with no separator added, so its slashes combine with the trailing slash of
 * the base.
 */
package com.elvanix.patient.config;

/**
 * 接口管理类
 */
public class UrlConfiger {

	/**
	 * This must come before the other constants, because static initializers run in textual order
	 * and any constant placed above it would be built from null.
	 */
	public static final String SERVER = Configer.getServer();

	/**
	 * Every value is the full URL string, with no query parameters included.
	 */
	public static final String getTokenvalue = SERVER + "mobile/account/anno/checkToken";
	/** 短信验证 **/
	public static final String getSMSCode = SERVER + "mobile/account/anno/getSMSCode";
	/** 忘记密码获取短信错误 **/
	public static final String getSMSCode2 = SERVER + "mobile/account/anno/getSMSCode2";
	/** 帐号注册 **/
	public static final String userRegister = SERVER + "mobile/account/anno/patientRegister2";
	/** 获取关节信息 **/
	public static final String joint = SERVER + "mobile/joint/anno/getAll";
	/** 有更具会诊获取关节信息 ***/
	public static final String getPatientJoints1 = SERVER	+ "mobile/trainning/getRestJointList";
	/** 患者绑定多个关节,用来获取患者的关节的状态 **/
	public static final String getPatientJoints = SERVER+ "mobile/joint/getPatientJoints";
	/** 获取群体性测评关节列表 */
	public static final String getEvaluateJointList = SERVER+ "mobile/trainning/getEvaluateJointList";
	/**
	 * The training and evaluation joint lists use separate routes under the same trainning prefix.
	 */
	public static final String getTrainningJointList = SERVER+ "mobile/trainning/getTrainningJointList";
	/** 完善信息 */
	public static final String PatientInfo = SERVER + "mobile/patient/completePatientInfo";
	/** 获取患者信息 */
	public static final String getPatientInfo = SERVER + "mobile/patient/getPatinetInfo";
	/** 用户登录 */
	public static final String userLogin = SERVER + "mobile/account/anno/patientLogin2";

	public static final String modifyPassword = SERVER + "mobile/account/anno/modifyPassword";

	/**首页数据*/
	public static final String homePageStatus = SERVER + "mobile/trainning/homePageStatusSecond";

	/**是否在做今日评估*/
	public static final String isFirstEvaluate = SERVER + "mobile/evaluate/isFirstEvaluate";


	/**获取关节编号*/
	public static final String activeDevices = SERVER + "mobile/devices/activeDevices";
	/**
	 * The device routes, for lookup by number, the active device list and BLE address changes,
	 * share the mobile/devices prefix.
	 */
	public static final String getByNo = SERVER +"mobile/devices/getByNo";
	public static final String getActiveDevices = SERVER + "mobile/devices/getActiveDevices";
	public static final String modifyBleMac = SERVER + "mobile/devices/modifyBleMac";
	public static final String getWords =SERVER + "mobile/words/getList";
	public static final String getSystemMessage = SERVER +"mobile/message/getList";
	public static final String modifyRead = SERVER + "mobile/message/modifyRead";
	public static final String feedBack = SERVER + "mobile/feedback/feedback";
	public static final String patientIsRelateDoctor = SERVER + "mobile/patient/patientIsRelateDoctor";
	public static final String getPatinetPackage = SERVER + "mobile/patient/getPatinetPackage";
	/**获取问卷*/
	public static final String getAll = SERVER + "mobile/questionnaire/anno/getAll";
	public static final String addResult = SERVER + "mobile/questionnaire/addResult";
	public static final String findEvaluateList = SERVER +"mobile/evaluate/findEvaluateList";
	public static final String addEvaluate =SERVER +"mobile/evaluate/addEvaluate";
	public static final String addPlanRecord = SERVER +"mobile/plan/addPlanRecord";
	public static final String patientCreatePlan = SERVER +"mobile/plan/patientCreatePlan";
	//根据训练方案训练部位确定的训练逇
	public static final String patientselfCreatePlan = SERVER + "/mobile/plan/patientCreatePlanFlag";
	public static final String getTrainningDetail = SERVER +"/mobile/trainning/getTrainningDetail";
	public static final String findTrainningPanList=SERVER+"/mobile/trainning/findTrainningPanList";
	public static final String findTrainningRecordList = SERVER +"/mobile/trainning/findTrainningRecordList";
	public static final String findPerOfPlanRecordList = SERVER +"/mobile/trainning/findPerOfPlanRecordList";
	public static final String getTrainningDT = SERVER +"/mobile/trainning/getTrainningDT";
	public static final String evaluateDetail = SERVER +"/mobile/evaluate/evaluateDetail";
	/**
	 * The only route under mobile/update. Like the others, it is fixed when the class loads.
	 */
	public static final String VersionUpdate = SERVER +"/mobile/update/anno/version";
	public static final String getRehProgressList = SERVER +"/mobile/rehprogress/getRehProgressList";
	public static final String deleteMsg=SERVER+"/mobile/message/deleteMsg";
	//获取关节肌肉数据
	public static final String getjointkb=SERVER+"/mobile/kb/anno/androidGetAll";

}
