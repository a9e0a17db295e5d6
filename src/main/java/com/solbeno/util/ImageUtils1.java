/*
 * Starts the system camera, gallery picker and crop screen for a result, each with its own request
 * code. For the camera and the crop, it first inserts a new image row in the media store so the
 * other app writes its output there. The Uri of each row is kept in a static field, and the
 * caller's result handler reads that field once 5001 or 5003 comes back. A second camera or crop
 * call made before the result arrives replaces the field.
 */
package com.solbeno.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 拍照(5001)、相册(5002)、裁剪(5003)；图片位置是媒体库的 content Uri，可查到 DATA 文件路径
 */
public class ImageUtils1 {

	/**
	 * Set just before the camera intent is sent, so it is only meaningful while handling request
	 * 5001.
	 */
	public static Uri imageUriFromCamera;
	public static Uri cropImageUri;

	public static void openCameraImage(Activity activity) {
		imageUriFromCamera = createImageUri(activity);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
		activity.startActivityForResult(intent, 5001);
	}

	public static void openLocalImage(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(intent, 5002);
	}

	public static void cropImage(Activity activity, Uri srcUri) {
		// A fresh row is created for every crop, so the crop never overwrites the camera's image
		// at imageUriFromCamera.
		cropImageUri = createImageUri(activity);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		// The crop is fixed at a 1:1 aspect ratio and scaled to 300 by 300 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// No bitmap comes back in the result intent; the cropped image is read from cropImageUri.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		activity.startActivityForResult(intent, 5003);
	}

	/** 在媒体库中新建一条图片记录，返回它的 Uri */
	private static Uri createImageUri(Context context) {
		// One timestamp feeds both the display name and DATE_TAKEN, so the two always agree, e.g.
		// 1700000000000.jpg taken at 1700000000000.
		long time = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, time + ".jpg");
		values.put(MediaStore.Images.Media.DATE_TAKEN, time);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		return context.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}
}
