/*
 * Scales bitmaps and saves them as PNG files through two static helpers that share no state.
 */
package com.brinevo.ibu.menuview.oa;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class ImageTools {
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Writes the bitmap as dir/name.png.
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String dir, String name) {
		File folder = new File(dir);
		// Creates any missing parent folders so that the stream below can open the file.
		folder.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, name + ".png"));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out stays null if the stream constructor threw, so only a stream that was opened
			// gets closed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
