/*
 * Mutable record for one album photo: an int id and three Strings, reachable both as public fields
 * and through pass-through accessors, so a write through either is seen by the other.
 */
package com.melviro.orangediary.view.entity;

public class AlbumDetailEntity {

	/**
	 * Leaves _id at 0 and every String field null until set.
	 */
	public AlbumDetailEntity()
	{
		
	}
	
	public int _id;//id
	public String photoPath;//照片url
	public String photoDetail;//照片详情
	public String photoPosition;//单图或上位/下位
	public String getPhotoPosition() {
		return photoPosition;
	}
	public void setPhotoPosition(String photoPosition) {
		this.photoPosition = photoPosition;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int id) {
		this._id = id;
	}
	public String getPhotoPath() {
		return photoPath;
	}
	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}
	public String getPhotoDetail() {
		return photoDetail;
	}
	public void setPhotoDetail(String photoDetail) {
		this.photoDetail = photoDetail;
	}


	
}
