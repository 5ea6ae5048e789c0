/*
 * Shows an animated GIF named by the starting intent, fetching it into a local cache on first
 * view. loadFromIntent starts loading the thumbnail given in the intent, then either plays a
 * cached copy at once or starts LoadGifTask. That task downloads to a temporary file, reports
 * percent progress to statusText, and hands a Node with the cache path and outcome back to the UI
 * thread. On success the thumbnail is hidden and gifView plays the file; on failure the thumbnail
 * becomes clickable so a tap restarts the download. onDestroy clears context so a result that
 * arrives late is ignored.
 */
package com.jalvebex.video.ui.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.gif.GifView;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * show the gif and auto play
 */
public class ActivityShowGif extends Activity implements HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private GifView gifView = null;
	
	/**
	 * Set in onCreate and cleared in onDestroy; showResult treats null as the page being gone.
	 */
	private Context context = null;
	
	private HttpThumbnailView thumbnailView = null;
	
	/**
	 * Shows the download percent while LoadGifTask runs and is hidden when it ends.
	 */
	private TextView statusText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_gif_show_layout);
		// Views must be bound before loadFromIntent, which uses thumbnailView and gifView straight
		// away.
		bindViews();
		loadFromIntent();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if (gifView != null)
		{
			gifView.pause();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (gifView != null)
		{
			gifView.resume();
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (gifView != null)
		{
			gifView.destroy();
			// Nulling the field makes the null checks in the other lifecycle callbacks skip the
			// released player.
			gifView = null;
		}
		context = null;
	}
	
	private void loadFromIntent()
	{
		Intent intent = getIntent();
		// Either extra may be absent, so each is checked for null or empty before use.
		final String path = intent.getStringExtra("com.jalvebex.video.path");
		String thumbnailUrl = intent.getStringExtra("com.jalvebex.video.thumbnail");
		if (thumbnailUrl != null && thumbnailUrl.length() > 0)
		{
			// This activity is passed as the display callback, whose display method does nothing.
			thumbnailView.loadView(thumbnailUrl, this, KasUtil.getCachePath(thumbnailUrl), null, null, R.drawable.default_thumbnail);
		}
		//如果缓存中存在，就不需要点击图片再去加载GIF
		if (path != null && path.length() > 0)
		{
			// The cache name comes from the GIF address's hashCode, so the same address always
			// maps to the same file.
			String cachePath = buildCachePath(path);
			if (fileExists(cachePath))
			{
				gifView.setGifPath(cachePath);
				gifView.play();
			}
			else
			{
				// call AsynTask to perform network operation on separate
				// thread
				new LoadGifTask().execute(new String[]{path, buildCachePath(path)});
			}
		}
		// The listener is set even when no download is needed, but the view stays unclickable
		// until showResult reports a failure, so taps only serve as a retry.
		thumbnailView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new LoadGifTask().execute(new String[]{path, buildCachePath(path)});
			}
		});
		thumbnailView.setClickable(false);
	}
	
	private void bindViews()
	{
		gifView = (GifView) findViewById(R.id.gif_view);
		thumbnailView = (HttpThumbnailView) findViewById(android.R.id.icon);
		statusText = (TextView) findViewById(android.R.id.text1);
	}
	
	@Override
	public void display(HttpThumbnailView imageView)
	{
	}
	
	/**
	 * Raw AsyncTask: params, progress values and result are cast to String[] {remote address,
	 * cache path}, Integer[] percent and Node respectively.
	 */
	private class LoadGifTask extends AsyncTask
	{
		@Override
		protected Object doInBackground(Object... params)
		{
			// The cast holds because both execute calls pass a String[], which Java hands over as
			// the varargs array itself.
			return downloadGif((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object input)
		{
			showResult((Node) input);
		}
		
		@Override
		protected void onProgressUpdate(Object... values)
		{
			// Holds because publishProgress is only given an Integer[].
			showProgress((Integer[]) values);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Runs on the UI thread before the download, resetting the status to 0% and showing
			// the thumbnail as a placeholder.
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("0%");
			thumbnailView.setVisibility(View.VISIBLE);
		}
		
		protected Node downloadGif(String... params)
		{
			Node node = new Node();
			// params[1] is the cache path; the Node carries it back so the UI thread plays exactly
			// the file that was written.
			node.setSuccess(downloadFile(params[0], params[1]));
			node.setUrl(params[1]);
			return node;
		}
		
		protected void showResult(Node input)
		{
			// showResult stands in for onPostExecute, so it calls the base version directly.
			super.onPostExecute(input);
			//页面可能已经销毁
			if (context != null)
			{
				if (statusText != null)
				{
					statusText.setVisibility(View.GONE);
				}
				if (input != null && input.isSuccess())
				{
					// The thumbnail is only a placeholder; once the GIF plays it is hidden and no
					// longer serves as a retry button.
					thumbnailView.setVisibility(View.GONE);
					gifView.setGifPath(input.getUrl());
					gifView.play();
					thumbnailView.setClickable(false);
				}
				else
				{
					//如果下载失败，则提示并允许点击重试
					thumbnailView.setClickable(true);
					Toast.makeText(context, getResources().getString(R.string.show_gif_fail), Toast.LENGTH_SHORT).show();
                }
			}
		}
		
		protected void showProgress(Integer... values)
		{
			super.onProgressUpdate(values);
			if (statusText != null)
			{
				// values[0] is the percent from downloadFile, e.g. 512 of 2048 bytes gives 25%.
				statusText.setText(values[0] + "%");
			}
		}
		
		/**
		 * Writes the body to fileName + ".tmp" and renames it to fileName only after the read
		 * loop, so a half-written download never sits at the cache path that loadFromIntent
		 * checks. Returns true at once if the file already exists, and false on empty arguments or
		 * an I/O failure.
		 */
		private boolean downloadFile(String url, String fileName)
		{
			if (url == null || url.length() == 0)
				return false;
			if (fileName == null || fileName.length() == 0)
				return false;
			File f = new File(fileName);
			if (f.exists())
			{
				return true;
			}
			// Creates the cache directory on first use; the result of mkdirs is not checked.
			f.getParentFile().mkdirs();
			if (url != null && url.length() > 0)
			{
				int totalSize = 0;
				try
				{
					URL u = new URL(url);
					URLConnection c = u.openConnection();
					// Ten-second connect and read timeouts turn a stalled server into an exception
					// instead of an endless wait.
					c.setConnectTimeout(10000);
					c.setReadTimeout(10000);
					c.connect();
					InputStream is = c.getInputStream();
					// getContentLength gives -1 when the server sends no length; progress is then
					// not published.
					totalSize = c.getContentLength();
					FileOutputStream fo;
					try
					{
						// Opened in overwrite mode so leftovers of an earlier interrupted attempt
						// are replaced.
						fo = new FileOutputStream(fileName + ".tmp", false);
					}
					catch (IOException e)
					{
						// The input stream is closed here because the finally block that closes
						// both streams is not yet in force.
						is.close();
						throw e;
					}
					try
					{
						byte[] buff = new byte[1024];
						int nRead = 0;
						int soFar = 0;
						while ((nRead = is.read(buff)) > 0)
						{
							fo.write(buff, 0, nRead);
							soFar += nRead;
							if (totalSize > 0)
							{
								// Integer math: 300 of 1000 bytes gives 300 * 100 / 1000 = 30.
								publishProgress(new Integer[]{soFar * 100 / totalSize});
							}
						}
						// With an unknown length of -1, any byte count passes this check.
						if (soFar >= totalSize)
						{
							fo.close();
							//下载完成则更名
							File tmpFile = new File(fileName + ".tmp");
							tmpFile.renameTo(new File(fileName));
							return true;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						KasLog.d("ActivityShowGif", "Socket error for file, url=" + url);
					}
					finally
					{
						fo.close();
						is.close();
					}
				}
				catch (IOException e)
				{
					// Connection or stream-opening failures end here, and the method returns
					// false.
					KasLog.d("ActivityShowGif", "Error getting getInputStream, url:" + url);
				}
			}
			return false;
		}
	}
	
	private boolean fileExists(String filepPath)
	{
		File f = new File(filepPath);
		return f != null && f.exists();
	}
	
	private String buildCachePath(String path)
	{
		if (path != null && path.length() != 0)
		{
			// E.g. thumbCacheDir followed by "-123456.gif"; hashCode may be negative, and
			// addresses with equal hashCode share one file.
			return new StringBuilder(String.valueOf(KasGlobalDef.thumbCacheDir)).append(path.hashCode()).append(".gif").toString();
		}
		return null;
	}
	
	/**
	 * Class that describes <tt>AsyncTask</tt> result.
	 */
	private class Node
	{
		/**
		 * The local path of the downloaded file.
		 */
		private String url;
		
		/**
		 * The flag defines was downloading successful or not.
		 */
		private boolean success;
		
		/**Accesses <tt>url</tt>.
		 *@return The local path of the downloaded file.
		 */
		public String getUrl()
		{
			return this.url;
		}
		
		/**Modifies <tt>url</tt>.
		 *@param url The local path of the downloaded file.
		 */
		public void setUrl(final String url)
		{
			this.url = url;
		}
		
		/**Accesses <tt>success</tt>.
		 *@return True if downloading was successful else false.
		 */
		public boolean isSuccess()
		{
			return this.success;
		}
		
		/**Modifies <tt>Success</tt>.
		 *@param success Defines was downloading successful or not.
		 */
		public void setSuccess(final boolean success)
		{
			this.success = success;
		}
	}
	
}
