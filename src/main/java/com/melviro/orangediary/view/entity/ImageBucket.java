/*
 * Names one bucket and its images; count is not kept in step with imageList.
 */
package com.melviro.orangediary.view.entity;

import java.util.List;

/**
 * 封装相册集合
 */
public class ImageBucket {
	public int count = 0;//每个相册的大小
	public String bucketName;//相册的名字
	public List<ImageItem> imageList;
}
