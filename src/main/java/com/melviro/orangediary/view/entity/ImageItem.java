/*
 * Serializable holder for one image's id, thumbnail and full paths, plus a selection flag starting
 * false.
 */
package com.melviro.orangediary.view.entity;

import java.io.Serializable;

/**
 * 封装图片
 */
public class ImageItem implements Serializable{
	private static final long serialVersionUID = 1L;
	public String thumbnailPath;//缩略图Path
	public String imagePath;//原图Path
	public boolean isSelected = false;//是否被选中
	public String imageId;
}
