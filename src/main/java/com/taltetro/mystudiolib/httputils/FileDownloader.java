/*
 * Downloads a URL into the faces storage directory, naming the file by the MD5 of the url
 * argument. Each download streams into a sibling .tmp file and checks that the byte count equals
 * the server's Content-Length. Only then does it move the .tmp to the final name through
 * renameFile. downloadFileWithProgress follows the same path but also posts a percentage message
 * to the caller's Handler after every chunk. Both return TRUE once the length check passes, and
 * FALSE after a caught failure, having tried to delete the partial file.
 */
package com.taltetro.mystudiolib.httputils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.taltetro.mystudiolib.httpbase.StoragePaths;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.util.AppLog;

public class FileDownloader {

	public static Boolean downloadFile(Context mContext, String url) {

		URL req_url = null;
		try {
			// Relative paths are appended to ServerUrls.publicUrl, while a url already starting
			// with a scheme is used as given.
			if (!(url.startsWith("http") || url.startsWith("https"))) {
				req_url = new URL(ServerUrls.publicUrl + url);
			}
			else {
				req_url = new URL(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		File file = null;
		int current = 0;//进度
		int totalNum = 0;//总数

		try {

			conn = (HttpURLConnection) req_url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			// The 10-second limit applies only to opening the connection, not to reading the body.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			conn.connect();
			// The expected size is used both for the progress percentage and for the completeness
			// check after the loop.
			int file_total = conn.getContentLength();
			String path = conn.getURL().getFile();
			// f_name is only logged: it is the text after the last separator of the URL path, so
			// "/img/a.jpg" gives "a.jpg".
			String f_name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
			AppLog.info("file length---->" + file_total);
			AppLog.info("file path url---->" + path);
			AppLog.info("file fullname---->" + f_name);

			bis = new BufferedInputStream(conn.getInputStream());

			// The name hashes the url argument, not the resolved req_url, so a relative and an
			// absolute form of one address are stored under different names.
			String file_path = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(url);
			// The .tmp suffix keeps a half-written file from appearing under the final name that
			// readers look up.
			String file_path_tmp = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(url) + ".tmp";
			AppLog.info("file path---->" + file_path);
			AppLog.info("ok------------------------------");
			byte[] buffer = new byte[1024];
			file = new File(file_path_tmp);

			// Creates the faces directory on first use so the FileOutputStream below can open.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file);
			int len;
			while ((len = bis.read(buffer)) != -1) {
				totalNum += len;
				// The progress logged below is current*100/file_total, so 2048 bytes of a
				// 4096-byte file logs 50%.
				current = totalNum;
				os.write(buffer, 0, len);
				// 进度
				AppLog.info("下载了" + "-------> " + current * 100 / file_total + "%\n");
			}
			bis.close();
			os.close();
			// 判断下载的文件长度与文件总长度是否一致
			if (totalNum != file_total) {
				AppLog.info("file downlaod undone");
				// Throwing here sends a short or overlong download into the catch, which deletes
				// the .tmp and returns FALSE.
				throw new IOException();
			}
			// If the final file already exists, renameFile keeps it and this method still returns
			// TRUE.
			renameFile(file_path_tmp, file_path);

			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(bis);
			closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
			try {
				// 出异常删除文件
				AppLog.info("delete file");
				// file points at the .tmp path, because the final name is only ever produced by
				// the rename.
				file.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * The download is the same as downloadFile; each message is queued to the handler's own thread
	 * rather than handled on the downloading one.
	 */
	public static Boolean downloadFileWithProgress(Context mContext, String url, final Handler handler) {

		URL reqUrl = null;
		try {
			if (!(url.startsWith("http") || url.startsWith("https"))) {
				reqUrl = new URL(ServerUrls.publicUrl + url);
			}
			else {
				reqUrl = new URL(url);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		File file = null;
		int current = 0;//进度
		int totalNum = 0;//总数

		try {

			conn = (HttpURLConnection) reqUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			conn.connect();
			int file_total = conn.getContentLength();
			String path = conn.getURL().getFile();
			String f_name = path.substring(path.lastIndexOf(File.separatorChar) + 1);
			AppLog.info("file length---->" + file_total);
			AppLog.info("file path url---->" + path);
			AppLog.info("file fullname---->" + f_name);

			bis = new BufferedInputStream(conn.getInputStream());

			String file_path = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(url);
			String file_path_tmp = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(url) + ".tmp";
			AppLog.info("file path---->" + file_path);
			AppLog.info("ok------------------------------");
			byte[] buffer = new byte[1024];
			file = new File(file_path_tmp);

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			os = new FileOutputStream(file);
			int len;
			//下载数据
			while ((len = bis.read(buffer)) != -1) {
				totalNum += len;
				current = totalNum;
				os.write(buffer, 0, len);
				// 进度
				AppLog.info("下载了" + "-------> " + current * 100 / file_total + "%\n");
				//发送消息
				Message message = new Message();
				// what is the code a receiving handler matches on, and arg1 carries the percent,
				// from 0 to 100.
				message.what = 0xe1;
				message.arg1 = (int) ((current * 100L) / file_total);
				// One message goes out per read of at most 1024 bytes, so a 1 MB file sends about
				// a thousand messages, many with the same percent.
				handler.sendMessage(message);
			}
			bis.close();
			os.close();
			// 判断下载的文件长度与文件总长度是否一致
			if (totalNum != file_total) {
				AppLog.info("file downlaod undone");
				throw new IOException();
			}
			renameFile(file_path_tmp, file_path);

			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(bis);
			closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
			try {
				// 出异常删除文件
				AppLog.info("delete file");
				file.delete();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Copies the file at srcPath to destPath, replacing it; false when the copy fails.
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		try (InputStream is = new FileInputStream(srcPath);
			 OutputStream os = new FileOutputStream(destPath)) {
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Moves oldPath to newPath only when the paths differ, the source exists and the target does
	 * not; otherwise it logs or returns and leaves both files untouched.
	 */
	public static void renameFile(String oldPath, String newPath) {
		if (!oldPath.equals(newPath)) {
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);
			if (!oldfile.exists()) {
				return;
			}
			if (newfile.exists()) {
				AppLog.error(newPath + "已经存在！");
			}
			else {
				oldfile.renameTo(newfile);
			}
		}
		else {
			AppLog.error("新文件名和旧文件名相同...");
		}
	}

}
