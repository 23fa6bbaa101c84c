/*
 * Picasso transformation that crops an image to its centered square and paints the given text in
 * white over a translucent black box in the top-left corner. The text is also the cache key, so
 * the same image with different texts is cached separately.
 */
package com.lanteria.gumsabba.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

public class PicassoOverlayTextLTTransform implements Transformation {
	private String text = "";
	
    public PicassoOverlayTextLTTransform(String text) {
    	this.text = text;
    }

	@Override
    public Bitmap transform(Bitmap source) {
    	
    	Bitmap output = source;
    	
    	try {
    		// Center crop: a 300x200 source gives size 200, x=50 and y=0, so the middle 200x200
    		// square is kept.
    		int size = Math.min(source.getWidth(), source.getHeight());
    		int x = (source.getWidth() - size) / 2;
    		int y = (source.getHeight() - size) / 2;
    		
    		Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
    		// The source is recycled early only when the crop produced a separate bitmap.
    		if (squaredBitmap != source) {
    			source.recycle();
    		}
    		
    		Bitmap bitmap = Bitmap.createBitmap(squaredBitmap.getWidth(), squaredBitmap.getHeight(), source.getConfig());
    		
    		Canvas canvas = new Canvas(bitmap);
    		canvas.drawBitmap(squaredBitmap, new Matrix(), null);
    		
    		Paint paint = new Paint();
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(Color.BLACK);
    		// Alpha 80 of 255 makes the box roughly one-third opaque.
    		paint.setAlpha(80);
    		
    		// 좌상단에 반투명 배경 영역
    		RectF rt = new RectF(0, 0, source.getWidth() / 3, source.getHeight() / 4);
    		// The box spans a third of the source width and a quarter of its height, measured from
    		// the uncropped source; for 300x200 it is 100x50.
    		canvas.drawRect(rt.left, rt.top, rt.right, rt.bottom, paint);
    		
    		paint.setColor(Color.WHITE);
    		paint.setTextSize(source.getWidth() / 10);
    		paint.setAntiAlias(true);
    		paint.setTextAlign(Paint.Align.CENTER);
			// The text is centered across the box, with its baseline 5 px below the box's vertical
			// middle; for 300x200 that is x=50, y=25+5=30.
			int offsetX = source.getWidth() / 3 / 2;
			float offsetY = source.getHeight() / 4 / 2 + 5;
			canvas.drawText(text, offsetX, offsetY, paint);
            
    		source.recycle();
    		
    		// output starts as source, and that is what is returned if an exception happens before
    		// this line.
    		output = bitmap;    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
        return output;
    }

    @Override
    public String key() {
        return text;
    }
}
