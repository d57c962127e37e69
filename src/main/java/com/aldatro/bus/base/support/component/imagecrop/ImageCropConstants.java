/*
 * Request codes for the camera, gallery, crop, save and cancel steps, plus a base offset in a
 * nested interface.
 */
package com.aldatro.bus.base.support.component.imagecrop;

public interface ImageCropConstants {

	public interface Base {
		public final int BASE_REQUEST = 1000;
	}

	/**
	 * 打开相机请求代码
	 */
	public final int REQUEST_CAMERA = 1;

	/**
	 * 打开图库请求代码
	 */
	public final int REQUEST_GALLERY = 2;

	/**
	 * 裁切图片请求代码
	 */
	public final int REQUEST_CROP = 3;

	/**
	 * 保存图片请求代码
	 */
	public final int REQUEST_SAVE = 4;

	/**
	 * 取消图片请求代码
	 */
	public final int REQUEST_CANCEL = 5;
}
