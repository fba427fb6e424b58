/*
 * Helpers for image files and bitmaps: one copies an input stream into an icon file, and the
 * others shrink, crop or rotate bitmaps to save memory. Both getBitmap overloads are static
 * synchronized, so they share the class lock and only one of them decodes at a time. Each
 * getBitmap returns null instead of throwing when decoding runs out of memory.
 */
package com.garratia.ibu.location.module.locationui.biz;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.garratia.ibu.location.common.constants.AppConstants;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    /**
     * Copies the stream in 1024-byte chunks into iconPath, creating the icon directory first if it
     * is missing. A null stream does nothing, and the stream is closed afterwards whether or not
     * the copy worked.
     */
    public static void creatLocalFile(ByteArrayInputStream b,String iconPath){
        if(null!=b){
                 int i=0;
                 byte[] photoByte = null;
                 File appDir = new File(AppConstants.PHOTO_ICON_DIR);
                 if (!appDir.exists()) {
                         appDir.mkdirs();
                        }
                 FileOutputStream m_fileOutPutStream = null;
                   try {
                         m_fileOutPutStream = new FileOutputStream(iconPath);
                         Log.i("开始写图片", "----------->");
                         photoByte = new byte[1024];
                         while ((i = b.read(photoByte)) != -1) {
                             m_fileOutPutStream.write(photoByte, 0, i);
                                  }
                         m_fileOutPutStream.flush();
                } catch (IOException e) {
                  e.printStackTrace();
                  // do not leave a missing or partial icon file behind
                  new File(iconPath).delete();
                 }finally{
                     try {
                        b.close();
                          // the stream stays null when the file could not be opened
                          if (m_fileOutPutStream != null) {
                              m_fileOutPutStream.close();
                          }
                      }catch (IOException e) {
                         e.printStackTrace();
                      }
                    }
            }
    }
    
    
    /**
     * Center-crops and scales to exactly w by h. OPTIONS_RECYCLE_INPUT lets the input be recycled,
     * so only the returned bitmap may be used afterwards.
     */
    @SuppressLint("NewApi")
	public static Bitmap setThubBitmap(Bitmap tBmp,int w, int h){
		return ThumbnailUtils.extractThumbnail(tBmp, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
    
    /**
     * Reads only the image bounds first, then decodes with a sample size found by integer
     * division. Width and height must be nonzero, or the division throws.
     */
    public static synchronized Bitmap getBitmap(String url, int width, int height) {

		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opts);

		if (opts.outHeight > height || opts.outWidth > width) {
			opts.inSampleSize = opts.outHeight / height;
			opts.inSampleSize = opts.outWidth / width;
			opts.inSampleSize = opts.outHeight / height;
			// Keeps the larger of the two ratios so both sides shrink enough: a 4000x2000 file
			// with an 800x800 target gives 2000/800 = 2 and 4000/800 = 5, so the sample size is 5.
			if (opts.inSampleSize < opts.outWidth / width) {
				opts.inSampleSize = opts.outWidth / width;
			}

		} else {
			// When the image already fits, this quotient is 0 or 1, which the decoder treats as no
			// subsampling.
			opts.inSampleSize = opts.outHeight / height;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(url, opts);
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}
    
    
    
    /**
     * Scales the bitmap to fit within 1280x752 while keeping its aspect ratio, then rotates it 90
     * degrees, so the result's width and height are swapped.
     */
    public static Bitmap creatBitmap(Bitmap bitmapImage){
		double s = 1;
		
		int w = bitmapImage.getWidth();
		int h = bitmapImage.getHeight();
		final double DEFAULT_STANDARD_WIDTH = 1280;
		final double DEFAULT_STANDARD_HEIGHT = 752;

		double widthRatio = 0;
		double heightRatio = 0;
		if (w > DEFAULT_STANDARD_WIDTH)
			widthRatio = DEFAULT_STANDARD_WIDTH / w;
		if (h > DEFAULT_STANDARD_HEIGHT)
			heightRatio = DEFAULT_STANDARD_HEIGHT / h;
		// When both sides are too large, the smaller ratio wins: 2560x1000 gives 0.5 and 0.752, so
		// s = 0.5. If neither side exceeds its limit, s stays just under 1.
		if (widthRatio > 0 && heightRatio > 0) {
			s = (widthRatio > heightRatio ? heightRatio : widthRatio);
		} else if (widthRatio > 0 && heightRatio == 0) {
			s = (widthRatio > 0.9999 ? 0.999999 : widthRatio);
		} else if (heightRatio > 0 && widthRatio == 0) {
			s = (heightRatio > 0.9999 ? 0.999999 : heightRatio);
		} else if (widthRatio == 0 && heightRatio == 0) {
			s = 0.999999;
		}
		Log.v("ViewImage", "---------------->>>s = " + s);
		float sw = 1;
		float sh = 1;
		sw *= s;
		sh *= s;
		Matrix mx = new Matrix();
		mx.postScale(sw, sh);
		mx.postRotate(90);
		Bitmap resizeBmp = Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mx, true);
		return resizeBmp;
	}
    
	public static synchronized Bitmap getBitmap(String url) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A fixed factor of 2 halves each side, and ARGB_4444 uses two bytes per pixel, so memory
		// drops to about one eighth of a full ARGB_8888 decode.
		opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			bitmap = BitmapFactory.decodeFile(url, opts);

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}
}
