package com.fenvotor.android.kernel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Util {

	/**
	 * Reads one char per byte up to a zero byte or the end of the stream. If reading throws, it
	 * returns what was read so far.
	 */
	public static String readString(InputStream is) {
		StringBuffer buffer = new StringBuffer();
		try {
			int b;
			while ((b = is.read()) > 0)
				buffer.append((char) b);
		} catch (Exception e) {
		}
		return buffer.toString();
	}
	
	/**
	 * Same zero terminator, but the bytes are decoded as UTF-8. Returns null if anything throws.
	 */
	public static String readUTF8String(InputStream is) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = is.read()) > 0)
				baos.write(b);
			return new String(baos.toByteArray(),"UTF-8");
		} catch (Exception e) {
		}
		return null;
	}
	/**
	 * 
	 * @param res
	 *            - Context Resources
	 * @param index
	 *            - Resource id
	 * @param newWidth
	 *            - width of output
	 * @param newHeight
	 *            - height of output
	 * @return - Output Bitmap
	 */

	public static Bitmap loadResizedBitmap(Resources res, int index,
			float newWidth, float newHeight) {

		Bitmap source = BitmapFactory.decodeResource(res, index);
		return Util.getResizedBitmap(source, newWidth, newHeight, true);
	}
	
	public static Bitmap loadResizedBitmap(Resources res, int index,
			float newWidth) {

		Bitmap source = BitmapFactory.decodeResource(res, index);
		// Height keeps the aspect ratio: a 200x100 source at width 50 gives height 25.
		float newHeight = source.getHeight() * newWidth / source.getWidth();
		return Util.getResizedBitmap(source, newWidth, newHeight, true);
	}

	/**
	 * 
	 * @param bm
	 *            - Input Bitmap
	 * @param clean
	 *            - (false) - keep Input Bitmap (true) - recycle Input (clean
	 *            mem)
	 * @param newWidth
	 *            - width of output
	 * @param newHeight
	 *            - height of output
	 * @return - Output Bitmap
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, float newWidth,
			float newHeight, boolean clean) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		// calculate the scale
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// Filter false means the pixels are sampled without bilinear smoothing.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		// With clean true the caller must not use bm afterwards. createBitmap hands back bm itself
		// when nothing changes, and that one is kept.
		if (clean && resizedBitmap != bm)
			bm.recycle();
		return resizedBitmap;
	}

}
