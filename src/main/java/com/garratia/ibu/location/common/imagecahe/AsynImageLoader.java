/*
 * Loads images on a shared pool of three threads. load returns the bitmap of the cached file,
 * downloading it first when needed, and showImgImmediately posts the result back to the
 * ImageView's UI thread. The view's tag holds the last url asked for it, which is how a late
 * result for a reused view is dropped.
 */
package com.garratia.ibu.location.common.imagecahe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.garratia.ibu.location.common.constants.AppConstants;

/**
 * 异步加载网络图片：先查本地缓存文件(AppConstants.PHOTO_ICON_DIR/name)，没有则下载保存后显示
 */
public class AsynImageLoader {

	private static AsynImageLoader instance;

	private ExecutorService executor = Executors.newFixedThreadPool(3);

	public static synchronized AsynImageLoader getInstance() {
		if (instance == null) {
			instance = new AsynImageLoader();
		}
		return instance;
	}

	public void showImgImmediately(final String url, final ImageView imageView, final String name) {
		// The tag is set before the task starts, so the posted check compares against the newest
		// request for this view.
		imageView.setTag(url);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, name);
				// A failed load leaves whatever the view already shows.
				if (bitmap == null) {
					return;
				}
				imageView.post(new Runnable() {
					@Override
					public void run() {
						// 行被复用后不再显示旧图片
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, String name) {
		// Only the last path segment of name is used, so "a/b/c.jpg" is stored as c.jpg in
		// PHOTO_ICON_DIR.
		File file = new File(AppConstants.PHOTO_ICON_DIR, new File(name).getName());
		// The thread id keeps two workers downloading the same name from writing the same
		// temporary file.
		File tmp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Connecting and each read are limited to 10 s.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(tmp);
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					if (out != null) {
						out.close();
					}
					in.close();
					conn.disconnect();
				}
				// The rename happens only after the whole download, so the final path never holds
				// a partial file. If it fails, the temp file is removed and decoding uses whatever
				// file is at the final path, which gives null when none is there.
				if (!tmp.renameTo(file)) {
					tmp.delete();
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Any error removes the temp file and returns null, so nothing is shown.
			tmp.delete();
			return null;
		}
	}
}
