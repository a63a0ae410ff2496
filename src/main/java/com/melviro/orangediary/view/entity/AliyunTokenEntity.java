/*
 * Holds a temporary credential reply: a result and message plus an access key id and secret, a
 * security token and its expiration, all Strings that read null until set. With Gson's default
 * naming, as JsonUtil.json2Object uses, JSON keys must match these field names exactly, including
 * the leading capitals.
 */
package com.melviro.orangediary.view.entity;

public class AliyunTokenEntity {
	private String result;
	private String Message;
	private String AccessKeyId;
	private String AccessKeySecret;
	private String SecurityToken;
	private String Expiration;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public String getAccessKeyId() {
		return AccessKeyId;
	}

	public void setAccessKeyId(String accessKeyId) {
		AccessKeyId = accessKeyId;
	}

	public String getAccessKeySecret() {
		return AccessKeySecret;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		AccessKeySecret = accessKeySecret;
	}

	public String getSecurityToken() {
		return SecurityToken;
	}

	public void setSecurityToken(String securityToken) {
		SecurityToken = securityToken;
	}

	public String getExpiration() {
		return Expiration;
	}

	public void setExpiration(String expiration) {
		Expiration = expiration;
	}
}
