/*
 * Integer status codes for a plan's stages; no code 4 is defined here.
 */
package com.raldebex.oaedu.model;

public class PlanStatus {

	// 计划的状态码
	public final static int PLAN_STATUS_WAIT = 0;// 等待
	public final static int PLAN_STATUS_NOT_BY = 1;// 不通过
	public final static int PLAN_STATUS_PASSED = 2;// 通过
	public final static int PLAN_STATUS_EXECUTION = 3;// 执行
	public final static int PLAN_STATUS_COMPLETE = 5;// 完成
}
