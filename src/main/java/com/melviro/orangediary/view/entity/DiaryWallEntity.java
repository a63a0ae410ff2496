package com.melviro.orangediary.view.entity;

/**
 * A diary of the diary wall (element of QueryDiaryWallEntity.diaryList).
 */
public class DiaryWallEntity {
}
