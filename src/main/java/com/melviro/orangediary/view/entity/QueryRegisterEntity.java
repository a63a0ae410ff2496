/*
 * Holds a registration reply as two Strings, result and user id, null until set and stored without
 * checks.
 */
package com.melviro.orangediary.view.entity;

/**
 * 从远程获取注册结果Entity
 *
 */
public class QueryRegisterEntity 
{
	/** 注册结果 */
	private String registerResult;
	/** 用户ID **/
	private String userId;


	public String getRegisterResult() {
		return registerResult;
	}
	public void setRegisterResult(String registerResult) {
		this.registerResult = registerResult;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
}
