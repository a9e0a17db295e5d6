/*
 * Pairs an image URL with a Handler, tied to the constructing thread's Looper, that sets the
 * received bitmap on the given ImageView. A null bitmap clears the image.
 */
package com.solbeno.freshfood.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public class ImageGetterEntity {
	public ImageGetterEntity(String url, final ImageView imageView) {
		this.imgUrl = url;
		this.callBackHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				Bitmap bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
			}
		};
	}

	public String imgUrl;
	public Handler callBackHandler;
}
