/*
 * Base server URL, read from the orangediary.serverUrl system property or else a built-in default.
 */
package com.melviro.orangediary.constent;

/**
 * 服务器相关常量
 */
public interface ConstentServerInfo {

	String SERVER_URL = System.getProperty("orangediary.serverUrl", "http://203.0.113.10/MayDiaryOnLine/");
}
