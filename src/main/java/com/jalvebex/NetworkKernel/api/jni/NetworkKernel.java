// Stand-in for the native download kernel (libkx_jni.so, a p2p/http engine that no registry serves).
// Same calls as its JNI binding; each task fetches its addresses over plain HTTP with HttpURLConnection,
// one file per address into the save folder (or into memory for a "memory-download" task), resuming
// a partial file with a Range request. No p2p, no upload: upload speeds stay 0.
package com.jalvebex.NetworkKernel.api.jni;

import com.jalvebex.NetworkKernel.api.NetworkEngine.ConfigItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class NetworkKernel
{
	public enum State
	{
		TASK_STATE_PAUSED(0), TASK_STATE_START_WAITING(1), TASK_STATE_ACTIVE(2), TASK_STATE_PAUSE_WAITING(3);

		private final int value;

		State(int value)
		{
			this.value = value;
		}

		public int value()
		{
			return value;
		}
	}

	/** A snapshot of one task, filled by GetTaskState. */
	public static class TaskState
	{
		public long taskSize;
		public long firstFileSize;
		public int connectionCount;
		public long completedSize;
		public int downloadSpeed;
		public int uploadSpeed;
		public int totalFileCount;
		public int completedFileCount;
		public int exceptionStopReason;
		public int state;
		public boolean downloadCompleted;
		public int pieceLength;
		public String bitfield = "";
	}

	// exceptionStopReason codes, as Task.ExceptionStopReason.valueOf reads them
	private static final int NO_ERROR = 0, DISK_IO_ERROR = 1, FILE_CREATE_ERROR = 4, FILE_NOT_FOUND_ERROR = 6, OTHER_ERROR = 100;

	private static final Object lock = new Object();
	private static final Map<String, String> config = new HashMap<String, String>();
	private static final Map<Long, Job> jobs = new HashMap<Long, Job>();
	private static long nextHandle = 1;
	private static boolean running;

	static
	{
		config.put("max-overall-download-limit", "0");
		config.put("max-overall-upload-limit", "0");
	}

	private NetworkKernel()
	{
	}

	public static int StartNetworkKernel()
	{
		synchronized (lock)
		{
			running = true;
		}
		return 0;
	}

	/** Blocks the engine's worker thread until StopNetworkKernel. */
	public static void RunForever()
	{
		synchronized (lock)
		{
			while (running)
			{
				try
				{
					lock.wait();
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}

	public static int StopNetworkKernel()
	{
		synchronized (lock)
		{
			running = false;
			for (Job job : jobs.values())
				job.pause();
			lock.notifyAll();
		}
		return 0;
	}

	public static String GetNetworkKernelConfig(String key)
	{
		synchronized (lock)
		{
			return config.get(key);
		}
	}

	public static int SetNetworkKernelConfig(String key, String value)
	{
		if (key == null || value == null)
			return -1;
		synchronized (lock)
		{
			config.put(key, value);
		}
		return 0;
	}

	public static String GetNetworkKernelVersion()
	{
		return "1.0.0";
	}

	public static int GetNetworkKernelVersionCode()
	{
		return 1;
	}

	/** Opens a paused task for the given addresses; -1 when there is no address. */
	public static long OpenTask(String[] uris, String savePath, ConfigItem[] configs)
	{
		if (uris == null || uris.length == 0 || savePath == null)
			return -1;
		Job job = new Job(uris, savePath);
		if (configs != null)
			for (ConfigItem item : configs)
				if (item != null && item.key != null)
					job.config.put(item.key, item.value);
		synchronized (lock)
		{
			long handle = nextHandle++;
			jobs.put(handle, job);
			return handle;
		}
	}

	public static int GetTaskState(long handle, TaskState out)
	{
		Job job = job(handle);
		if (job == null || out == null)
			return -1;
		job.fill(out);
		return 0;
	}

	public static int StartTask(long handle)
	{
		Job job = job(handle);
		if (job == null)
			return -1;
		job.start();
		return 0;
	}

	public static int StopTask(long handle)
	{
		Job job = job(handle);
		if (job == null)
			return -1;
		job.pause();
		return 0;
	}

	/** deleteFiles 1 deletes what the task saved; force is accepted as the engine takes it. */
	public static int RemoveTask(long handle, int deleteFiles, int force)
	{
		Job job;
		synchronized (lock)
		{
			job = jobs.remove(handle);
		}
		if (job == null)
			return -1;
		job.pause();
		if (deleteFiles == 1)
			for (int i = 0; i < job.uris.length; i++)
				job.file(i).delete();
		return 0;
	}

	/** Forgets the task and keeps its files. */
	public static int CloseTask(long handle)
	{
		Job job;
		synchronized (lock)
		{
			job = jobs.remove(handle);
		}
		if (job == null)
			return -1;
		job.pause();
		return 0;
	}

	public static String GetTaskConfig(long handle, String key)
	{
		Job job = job(handle);
		if (job == null)
			return null;
		synchronized (job)
		{
			String value = job.config.get(key);
			if (value == null && "memory-download".equals(key))
				return "false";
			return value == null ? "0" : value;
		}
	}

	public static int SetTaskConfig(long handle, String key, String value)
	{
		Job job = job(handle);
		if (job == null || key == null || value == null)
			return -1;
		synchronized (job)
		{
			job.config.put(key, value);
		}
		return 0;
	}

	private static Job job(long handle)
	{
		synchronized (lock)
		{
			return jobs.get(handle);
		}
	}

	private static final class Job implements Runnable
	{
		final String[] uris;
		final String savePath;
		final Map<String, String> config = new HashMap<String, String>();
		final ByteArrayOutputStream[] memory;
		long[] sizes;
		long completed, firstFileSize;
		int completedFiles, speed, error = NO_ERROR;
		State state = State.TASK_STATE_PAUSED;
		boolean done;
		Thread worker;

		Job(String[] uris, String savePath)
		{
			this.uris = uris.clone();
			this.savePath = savePath;
			this.sizes = new long[uris.length];
			this.memory = new ByteArrayOutputStream[uris.length];
		}

		boolean inMemory()
		{
			return "true".equals(config.get("memory-download"));
		}

		/** Address i is saved in the save folder under its last path segment. */
		File file(int i)
		{
			String path = uris[i];
			int q = path.indexOf('?');
			if (q >= 0)
				path = path.substring(0, q);
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (name.length() == 0)
				name = String.valueOf(i);
			if (uris.length > 1)
				name = i + "_" + name;
			return new File(savePath, name);
		}

		synchronized void start()
		{
			if (done || worker != null)
				return;
			error = NO_ERROR;
			state = State.TASK_STATE_ACTIVE;
			worker = new Thread(this, "NetworkKernel-task");
			worker.start();
		}

		void pause()
		{
			Thread t;
			synchronized (this)
			{
				t = worker;
				worker = null;
				speed = 0;
				state = State.TASK_STATE_PAUSED;
			}
			if (t != null)
				t.interrupt();
		}

		synchronized void fill(TaskState out)
		{
			long total = 0;
			for (long s : sizes)
				total += s;
			out.taskSize = total;
			out.firstFileSize = sizes[0];
			out.connectionCount = worker != null ? 1 : 0;
			out.completedSize = completed;
			out.downloadSpeed = speed;
			out.uploadSpeed = 0;
			out.totalFileCount = uris.length;
			out.completedFileCount = completedFiles;
			out.exceptionStopReason = error;
			out.state = state.value();
			out.downloadCompleted = done;
			out.pieceLength = 0;
			out.bitfield = "";
		}

		@Override
		public void run()
		{
			Thread me = Thread.currentThread();
			try
			{
				synchronized (this)
				{
					completed = 0;
					completedFiles = 0;
				}
				for (int i = 0; i < uris.length; i++)
				{
					fetch(i, me);
					synchronized (this)
					{
						completedFiles = i + 1;
					}
				}
				synchronized (this)
				{
					done = true;
					speed = 0;
					if (worker == me)
						worker = null;
				}
			}
			catch (InterruptedException e)
			{
				// paused or removed
				synchronized (this)
				{
					if (worker == null)
						speed = 0;
				}
			}
			catch (IOException e)
			{
				stopWith(e instanceof java.io.FileNotFoundException ? FILE_NOT_FOUND_ERROR : OTHER_ERROR, me);
			}
			catch (RuntimeException e)
			{
				stopWith(OTHER_ERROR, me);
			}
		}

		private void stopWith(int reason, Thread me)
		{
			synchronized (this)
			{
				error = reason;
				speed = 0;
				state = State.TASK_STATE_PAUSED;
				if (worker == me)
					worker = null;
			}
		}

		private void fetch(int i, Thread me) throws IOException, InterruptedException
		{
			boolean mem = inMemory();
			File out = file(i);
			long have = 0;
			if (!mem)
			{
				File dir = out.getParentFile();
				if (dir != null && !dir.exists() && !dir.mkdirs())
				{
					stopWith(FILE_CREATE_ERROR, me);
					throw new InterruptedException();
				}
				have = out.exists() ? out.length() : 0;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(uris[i]).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			String referer = config.get("referer");
			if (referer != null)
				conn.setRequestProperty("Referer", referer);
			if (have > 0)
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			int code = conn.getResponseCode();
			if (code == 416 && have > 0)
			{
				// the saved file is already whole
				conn.disconnect();
				synchronized (this)
				{
					sizes[i] = have;
					completed += have;
				}
				return;
			}
			if (code >= 400)
			{
				conn.disconnect();
				throw code == 404 ? new java.io.FileNotFoundException(uris[i]) : new IOException("HTTP " + code);
			}
			boolean append = have > 0 && code == 206;
			if (!append)
				have = 0;
			long length = conn.getContentLengthLong();
			synchronized (this)
			{
				sizes[i] = length >= 0 ? have + length : have;
				completed += have;
			}
			OutputStream os;
			if (mem)
			{
				memory[i] = new ByteArrayOutputStream();
				os = memory[i];
			}
			else
			{
				try
				{
					os = new FileOutputStream(out, append);
				}
				catch (IOException e)
				{
					conn.disconnect();
					stopWith(DISK_IO_ERROR, me);
					throw new InterruptedException();
				}
			}
			InputStream in = conn.getInputStream();
			try
			{
				byte[] buf = new byte[16 * 1024];
				long windowStart = System.currentTimeMillis(), windowBytes = 0;
				int n;
				while ((n = in.read(buf)) != -1)
				{
					if (me.isInterrupted() || worker != me)
						throw new InterruptedException();
					synchronized (this)
					{
						os.write(buf, 0, n);
						completed += n;
						if (length < 0)
							sizes[i] += n;
					}
					windowBytes += n;
					long now = System.currentTimeMillis();
					if (now - windowStart >= 1000)
					{
						speed = (int) (windowBytes * 1000 / (now - windowStart));
						windowStart = now;
						windowBytes = 0;
					}
					throttle(windowBytes, windowStart);
				}
			}
			finally
			{
				in.close();
				if (!mem)
					os.close();
				conn.disconnect();
			}
		}

		/** Keeps to max-download-limit (bytes a second, 0 for none). */
		private void throttle(long windowBytes, long windowStart) throws InterruptedException
		{
			String limit = config.get("max-download-limit");
			int bytesPerSec = 0;
			try
			{
				bytesPerSec = limit == null ? 0 : Integer.parseInt(limit);
			}
			catch (NumberFormatException e)
			{
			}
			if (bytesPerSec <= 0)
				return;
			long due = windowStart + windowBytes * 1000 / bytesPerSec;
			long wait = due - System.currentTimeMillis();
			if (wait > 0)
				Thread.sleep(wait);
		}
	}
}
