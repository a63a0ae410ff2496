/*
 * Carries one batch of diary-wall entries with a result string and a base id. The list starts
 * empty rather than null, though setDiaryList can still store null.
 */
package com.melviro.orangediary.view.entity;

import java.util.ArrayList;

public class QueryDiaryWallEntity {
	// 校验码
	private String result;
	// 前面一批拉取最后一篇额diary的id
	private String baseId;
	// 多个diary
	private ArrayList<DiaryWallEntity> diaryList = new ArrayList<DiaryWallEntity>();

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getBaseId() {
		return baseId;
	}

	public void setBaseId(String baseId) {
		this.baseId = baseId;
	}

	/**
	 * Returns the live list, so caller changes alter this object.
	 */
	public ArrayList<DiaryWallEntity> getDiaryList() {
		return diaryList;
	}

	public void setDiaryList(ArrayList<DiaryWallEntity> diaryList) {
		this.diaryList = diaryList;
	}

}
