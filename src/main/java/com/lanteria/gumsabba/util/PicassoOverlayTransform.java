/*
 * Crops a bitmap loaded by Picasso to a centered square and draws a drawable resource, stretched
 * to the same square, on top of it. If any step throws, the source bitmap is returned as it came
 * in.
 */
package com.lanteria.gumsabba.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.squareup.picasso.Transformation;

public class PicassoOverlayTransform implements Transformation {

	//============================================================================
	// PicassoOverlayTransform
	//============================================================================
	// - Picasso 이미지에 Overlay 처리를 위한 Transform 클래스
	//============================================================================

	private Context context;
	private int resourceId = 0;

	public PicassoOverlayTransform(Context context, int resourceId){
		this.context = context;
		this.resourceId = resourceId;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		
		try{
			// Example: an 800x600 source gives size 600, x 100 and y 0, keeping the middle 600
			// pixels of the width.
			int size = Math.min(source.getWidth(), source.getHeight());	// 썸네일 사이즈 세팅

			// 이미지를 정사각형으로 마스킹
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);

			// Overlay처리 -------------------------------------------------------
			Bitmap result = Bitmap.createBitmap(size, size, source.getConfig());
			Bitmap overlay = BitmapFactory.decodeResource (context.getResources(), resourceId);
			// Scaling the overlay to the square makes it cover the whole photo whatever the
			// resource's own size.
			Bitmap scaledOverlay = Bitmap.createScaledBitmap (overlay, result.getWidth(), result.getHeight(), true);

			// Canvas에 순차적으로 draw하여 overlay 처리한다.
			Canvas canvas = new Canvas(result);
			Matrix matrix = new Matrix();
			canvas.drawBitmap(squaredBitmap, matrix, null);
			canvas.drawBitmap(scaledOverlay, matrix, null);

			squaredBitmap.recycle();
			overlay.recycle();
			scaledOverlay.recycle();

			// When the crop spans the whole image, createBitmap can return source itself, which
			// was already recycled just above.
			if (squaredBitmap != source) {
				source.recycle();
			}

			source = result;
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return source;
	}

	@Override
	public String key() {
		// Picasso caches results per key, so each overlay resource gets its own cached image.
		return "overlay" + resourceId;
	}
}
