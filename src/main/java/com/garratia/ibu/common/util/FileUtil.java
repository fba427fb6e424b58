/*
 * File helpers for external storage and downloads. They load bitmaps with a resource fallback,
 * read and write UTF-8 files under Config.IBU_CONFIGPATH, delete recursively, and check free space
 * and mount state. getFileType and getFileName work as a pair: the extension found from the
 * Content-Type is added to the name when the URL path has none. openFile hands a saved file to
 * ReadFiles.openFile to build a viewer intent, and isSignedLikeThisApp compares an archive's
 * signing certificates with this package's.
 */
package com.garratia.ibu.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.garratia.ibu.common.data.Config;

/**
 * SD卡文件操作
 */
public class FileUtil {

	/**
	 * The file path in the MediaStore DATA column of what the uri names (a picked or cropped image), or null when the
	 * query gives no cursor, no row or no such column. The cursor is closed.
	 */
	public static String dataPath(ContentResolver resolver, Uri uri) {
		// Only the DATA column is requested, so it is the only value read back.
		Cursor cursor = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			return cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Closes what a download opened: each stream that is not null (a failing close is printed and
	 * the rest still closed), then the connection.
	 */
	public static void closeDownload(InputStream in, OutputStream out, HttpURLConnection conn) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (out != null) {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The connection is disconnected only after both streams have been tried.
		if (conn != null) {
			conn.disconnect();
		}
	}

	/**
	 * 读取SD卡上的图片，不存在时使用默认资源图片
	 */
	public static Bitmap getIconBitmapFormSDCard(Context context, String dir, String fileName, int defaultRes) {
		// dir and fileName are joined with no separator added, so dir must end with one.
		Bitmap bitmap = getBitmapForPath(context, dir + fileName);
		if (bitmap == null) {
			// This fallback covers both a missing file and a file that exists but cannot be
			// decoded.
			bitmap = BitmapFactory.decodeResource(context.getResources(), defaultRes);
		}
		return bitmap;
	}

	/**
	 * 读取指定路径的图片，不存在时返回null
	 */
	public static Bitmap getBitmapForPath(Context context, String path) {
		// A null path or a missing file returns null before any decode is tried.
		if (!fileExist(path)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 读取配置目录下的xml文件，不存在时返回空串
	 */
	public static String getXml(String fileName) {
		File file = new File(Config.IBU_CONFIGPATH + fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			try {
				// The buffer is sized from the file length up front. The loop repeats because one
				// read may return fewer bytes than asked for.
				byte[] data = new byte[(int) file.length()];
				int off = 0;
				while (off < data.length) {
					int n = in.read(data, off, data.length - off);
					if (n < 0) {
						// If the stream ends early, only the bytes actually read are decoded.
						break;
					}
					off += n;
				}
				return new String(data, 0, off, "UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns the same empty string as a missing file.
			return "";
		}
	}

	/**
	 * 把xml内容写入配置目录
	 */
	public static void saveXml(String fileName, String xml) {
		File dir = new File(Config.IBU_CONFIGPATH);
		if (!dir.exists()) {
			// Creates the config directory and any missing parents before the first write.
			dir.mkdirs();
		}
		try {
			// Opening the stream truncates an existing file, so the new content replaces the old.
			FileOutputStream out = new FileOutputStream(new File(dir, fileName));
			try {
				out.write(xml.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write errors are only printed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	public static boolean fileExist(String path) {
		return path != null && new File(path).exists();
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		// Only regular files are deleted; a directory or a missing path is left alone.
		if (file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 删除目录下的所有文件和子目录（目录本身保留）
	 */
	public static void deleteAllFile(String path) {
		File[] files = new File(path).listFiles();
		// listFiles returns null when the path is not a directory or cannot be read.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A subdirectory is emptied first because File.delete removes a directory only
				// when it is empty.
				deleteAllFile(f.getPath());
			}
			f.delete();
		}
	}

	public static boolean isHasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡剩余空间是否不少于sizeMb兆
	 */
	public static boolean isAvaiableSpace(long sizeMb) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// The integer division truncates, so 1.9 MB free counts as 1 and fails a check for 2.
		long freeMb = stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
		return freeMb >= sizeMb;
	}

	/**
	 * 在SD卡根目录下创建目录
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(Config.SDCARD_PATH + dirName);
		// The result of mkdirs is ignored; the File is returned even when the directory was not
		// created.
		dir.mkdirs();
		return dir;
	}

	/**
	 * 用系统程序打开文件（如安装下载的apk）
	 */
	public static void openFile(Context context, String path) {
		// The intent carries FLAG_ACTIVITY_NEW_TASK, so any Context can start it.
		context.startActivity(ReadFiles.openFile(path));
	}

	/**
	 * Returns false when the archive cannot be parsed, has no signatures, or this package cannot
	 * be found. Arrays.equals compares the certificates pairwise in order, so matching sets in a
	 * different order count as a mismatch.
	 */
	public static boolean isSignedLikeThisApp(Context context, String archivePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(archivePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return own.signatures != null
					&& Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 由Content-Type得到文件类型（扩展名）
	 */
	public static String getFileType(String contentType) {
		// Parameters after a semicolon are dropped first: "application/pdf; charset=binary" is
		// looked up as application/pdf and gives "pdf". A null or unknown type gives "".
		String type = contentType == null ? null
				: MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType.split(";")[0].trim());
		return type == null ? "" : type;
	}

	/**
	 * 下载文件名：Content-Disposition 的 filename，否则取地址最后一段，没有扩展名时加上文件类型
	 */
	public static String getFileName(HttpURLConnection conn, String fileType) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null && disposition.contains("filename=")) {
			// Takes the text after filename= (9 characters) up to the next semicolon and removes
			// the quotes. For example, attachment; filename="a b.pdf"; size=3 gives a b.pdf.
			return disposition.substring(disposition.indexOf("filename=") + 9).split(";", -1)[0].replace("\"", "").trim();
		}
		String path = conn.getURL().getPath();
		// Without that header the last segment of the URL path is used: /files/report with
		// fileType pdf becomes report.pdf, while report.txt is kept as it is.
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.contains(".") || fileType == null || fileType.equals("") ? name : name + "." + fileType;
	}
}
