/*
 * Uploads text and then a downscaled JPEG of an image file in one raw POST body, and returns the
 * server's reply as text. The body is the UTF-8 text, a fixed separator, then the JPEG bytes, with
 * no multipart framing, so the receiver has to split on that separator. On any exception the stack
 * trace is printed and the empty string is returned, so callers cannot tell a failure from an
 * empty reply.
 */
package com.brinevo.ibu.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garratia.ibu.location.module.locationui.biz.UpLoadBiz;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class IBUHttp {
	public static String cardUpload(String urlStr, String text, String path) {
		HttpURLConnection con = null;
		OutputStream output = null;
		DataInputStream urlis = null;
		String result = "";
		try {
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(30000);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 6.1; zh-CN; rv:1.9.2.6)");
			output = new DataOutputStream(con.getOutputStream());
			// 先写文本内容，再用分隔符隔开图片数据
			output.write(text.getBytes("UTF-8"));
			output.write("##\r\n\r\n##".getBytes("UTF-8"));

			File file = new File(path);
			file.exists();
			urlis = new DataInputStream(new FileInputStream(
					file));

			BitmapFactory.Options options = new BitmapFactory.Options();

			// This first pass only reads the image's dimensions into options and returns no
			// pixels, so calculateInSampleSize, called with 640, can choose a subsampling factor.
			options.inJustDecodeBounds = true;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			options.inSampleSize = UpLoadBiz
					.calculateInSampleSize(options, 640);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Re-encodes at JPEG quality 80, so the uploaded bytes differ from the file even when
			// nothing is downscaled. If the file cannot be decoded, bitmap is null and this line
			// throws, ending in the empty result.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			byte[] datas = bos.toByteArray();
			output.write(datas, 0, datas.length);

			urlis.close();
			output.flush();
			output.close();

			StringBuffer strBuf = new StringBuffer();
			InputStream is = con.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);

			String line = null;
			while ((line = reader.readLine()) != null) {
				strBuf.append(line).append("\n");
			}
			// Every line gets a newline appended, so the result ends with one even if the reply
			// did not.
			result = strBuf.toString();
			reader.close();
		} catch (Exception e) {
			System.out.println("result" + urlStr);
			e.printStackTrace();
		} finally {
			if (urlis != null) {
				try {
					urlis.close();
				} catch (Exception ignored) {
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return result;
	}
	
}
