/*
 * Fetches a category's icon over HTTP in the background, decodes it and hands it to an image view
 * on the UI thread. setTarget must be called before execute, because doInBackground reads the
 * category id and onPostExecute reads the view. A downloaded icon is also saved as PNG at
 * getIconPath unless that file already exists. The static helpers let callers check for and decode
 * that cached file.
 */
package com.jalvebex.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.log.Alog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CategoryIconDownloadTask extends AsyncTask<Void, Void, Bitmap> {
	public static final String TAG = Alog.makeTag("CategoryIconDownload");

	private ImageView imageView = null;
	/**
	 * Defaults to 0 when setTarget is never called, so category 0's icon is fetched.
	 */
	private int categoryId = 0;

	public void setTarget(ImageView imgView, int cId) {
		imageView = imgView;
		categoryId = cId;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		return downloadIcon(categoryId);
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// Every failure path returns null, which leaves the image view unchanged.
		if (result != null && imageView != null) {
			imageView.setImageBitmap(result);
		}
	}

	private Bitmap downloadIcon(int categoryId) {
		String url;
		if(Global.getServerPath()!=null){
			// Global.getServerPath() supplies the host prefix when non-null; otherwise a fixed host is used.
			// Category 7 gives ".../ic_sort_cid_7.png".
			url = Global.getServerPath()+":8888/videobox/logo/ic_sort_cid_"+categoryId+".png";
		}
		else{
			url = "http://www.icon-server.example:8888/videobox/logo/ic_sort_cid_"+categoryId+".png";
		}
		URL cid;
		try {
			cid = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection connection;
		try {
			connection = (HttpURLConnection) cid.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// Waits up to 10 seconds to connect and up to 20 seconds for data on each read.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(20000);
		InputStream is = null;
		try {
			is = connection.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (is == null) {
			connection.disconnect();
			return null;
		}
		int totalLen = connection.getContentLength(); 
		Bitmap bmp = null;
		// A missing or zero content length skips decoding, so bmp stays null and the method
		// returns null.
		if (totalLen > 0) {
			int bufLen = 512;
			byte[] buf = new byte[bufLen];
			ByteArrayOutputStream bos = new ByteArrayOutputStream(bufLen);
			int pos = 0;
			int readLen = 0;
			try {
				// Reads no more than the bytes still expected, so a 1300-byte icon arrives as 512,
				// 512 and 276; an early end of stream stops the loop with fewer bytes.
				while (pos < totalLen
						&& (readLen = is.read(buf, 0,
								Math.min(bufLen, totalLen - pos))) > 0) {
					bos.write(buf, 0, readLen);
					pos += readLen;
				}
			} catch (IOException e) {
				e.printStackTrace();
				closeConnection(is, connection);
				return null;
			}
			byte[] data = bos.toByteArray();
			bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		closeConnection(is, connection);
		if (bmp == null) {
			return null;
		}
		String path = getIconPath(categoryId);
		File iconFile = new File(path);
		// Writes the cache only when the file is absent, so an icon already on disk is never
		// replaced.
		if (iconFile != null && !iconFile.exists()) {
			try {
				iconFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				// If the file cannot be created, the parent directories are made so the output
				// stream below can create it.
				String dirPath = path.substring(0, path.lastIndexOf("/"));
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
			}
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(iconFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (fos != null) {
				// PNG is lossless, so the quality value 100 has no effect.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}

	private static void closeConnection(InputStream is, HttpURLConnection connection) {
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		connection.disconnect();
	}

	/**
	 * Checks only that the cached file exists, not that it decodes.
	 */
	public static boolean iconExists(int categoryId) {
		String path = getIconPath(categoryId);
		File iconFile = new File(path);
		if (iconFile != null) {
			return iconFile.exists();
		}
		return false;
	}

	public static String getIconPath(int categoryId) {
		// The file is named ".thp" under Global.categoryIconDir, although its bytes are written as PNG.
		return Global.categoryIconDir + "ic_sort_cid_" + categoryId + ".thp";
	}

	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap decodeFile(String path) {
		FileInputStream fis;
		Bitmap bitmap = null;
		try {
			fis = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}
}
