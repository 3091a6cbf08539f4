package com.cyredor.sketchcamera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

    private static Bitmap cachedBitmap;
	
	/**
	 * The result is a power of two. Example: a 2048x1536 image requested at 512x384 has a half
	 * size of 1024x768. The loop doubles to 2, then stops because 512/2 is not greater than 512,
	 * so the bitmap decodes at 1024x768.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
 	   final int height = options.outHeight;
 	   final int width = options.outWidth;
 	   int inSampleSize = 1;
 
 	   if (height > reqHeight || width > reqWidth) {
 	       final int halfHeight = height / 2;
 	       final int halfWidth = width / 2;
 
 	       // Calculate the largest inSampleSize value that is a power of 2 and keeps both
 	       // height and width larger than the requested height and width.
 	       while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
 	           inSampleSize *= 2;
 	       }
 	   }
 
 	   return inSampleSize;
 	}
 
 	/**
 	 * 
 	 * @param res Descriptor recurso
 	 * @param resId Identificador del recurso
 	 * @param reqWidth Ancho
 	 * @param reqHeight Alto
 	 * @return Bitmap escalado
 	 */
 	public static Bitmap decodeSampledResource(Resources res, int resId,int reqWidth, int reqHeight) {
 	   // First decode with inJustDecodeBounds=true to check dimensions
 	   final BitmapFactory.Options options = new BitmapFactory.Options();
 	   // The first pass only fills outWidth and outHeight, without allocating pixels.
 	   options.inJustDecodeBounds = true;
 	   options.inDither = false;
 	   options.inPurgeable = true;
 	   options.inInputShareable = true;
 
 	   BitmapFactory.decodeResource(res, resId, options);
 
 	   // Calculate inSampleSize
 	   options.inSampleSize = calculateInSampleSize(options, reqWidth,reqHeight);
 
 	   // Decode bitmap with inSampleSize set
 	   options.inJustDecodeBounds = false;
 	   return BitmapFactory.decodeResource(res, resId, options);
 	}
 
 	public static Bitmap getCachedVisor(Context context,int reqWidth, int reqHeight) {
 	   // There is one static bitmap shared by all callers. The requested size matters only when it
 	   // is decoded again, which happens only if the bitmap is missing or recycled.
 	   if (cachedBitmap == null || cachedBitmap.isRecycled()) {
 	       cachedBitmap = BitmapLoader.decodeSampledResource(context.getResources(), R.drawable.visor, reqWidth,reqHeight);
 	   }
 	   return cachedBitmap;
 	}
}
