/*
 * Downloads one video task over HTTP into local files, segment by segment, and records progress
 * and the final status in the task's row of the download content provider. run() first resolves a
 * missing URI through the video parser and saves the result, then splits the URI and file name
 * into per-segment lists and fetches each segment into a ".sig" partial file, renaming it once the
 * segment is complete. A partial file already on disk is resumed with a Range request. Between
 * reads the loop checks info.control under the info monitor, so another thread can pause or cancel
 * the download. notifyProgress reads the row back and passes a throttled result to the matching
 * TaskManager task, and reportToSns sends feedback at each stage.
 */
package com.jalvebex.video.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Qos;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.videoparser.VideoParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Each instance works on one DownloadInfo and writes progress into that object as it goes
 * (totalSeg, currentSeg, totalBytes, uri, downloadStatus, threadStarted).
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";

	private Context context;
	private DownloadInfo info;
	/**
	 * lastStatus, lastProgress and lastNotifyTime belong to notifyProgress, which compares against
	 * them to decide whether a callback is due.
	 */
	private int lastStatus = 0;
	private int lastProgress = 0;
	private long lastNotifyTime = 0;
	/**
	 * Created lazily in run() and used for start, speed and stop reporting.
	 */
	private Qos qos = null;
	/**
	 * Quality tag, taken from the parsed VideoInfo or from info.hd, and attached to every
	 * reportToSns call.
	 */
	private String hd = null;

	public DownloadThread(Context context, DownloadInfo info) {
		this.context = context;
		this.info = info;
	}

	/**
	 * Uses the task's own user agent, or a fixed desktop browser string when the task has none.
	 */
	private String getUserAgent() {
		String ret = info.userAgent;
		if (ret == null) {
			ret = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)";
		}
		return ret;
	}

	/**
	 * hd is cached before the success report so that report already carries it; a null parse
	 * reports status "1" and leaves hd unchanged.
	 */
	private VideoInfo fetchVideoInfo() {
		VideoInfo ret = VideoParser.parseSource(info.videoId, info.videoParam, info.parseOption, 1,
				info.sourceId);

		if (ret == null) {
			reportToSns("2", "1", null);
		} else {
			hd = ret.hd;
			reportToSns("2", "0", null);
		}
		return ret;
	}

	// Returns -1 when the finished file already exists, otherwise the size of the partial ".sig" file.
	private long getResumeOffset(String fileName) {
		long resumeOffset = 0;
		File file = new File(fileName);
		if (file.exists()) {
			resumeOffset = -1;
		} else {
			String tmpname = fileName + ".sig";
			file = new File(tmpname);
			if (file.exists()) {
				// The partial file's length becomes the Range start, e.g. a 1048576-byte ".sig"
				// file leads to "bytes=1048576-".
				resumeOffset = file.length();
			}
		}
		return resumeOffset;
	}

	@Override
	public void run() {
		// Runs at background priority so the download yields to UI work.
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		boolean retryedBySelf = false;
		int retryedAfter = 0;
		int method = info.method;
		String resumeTmpFile = null;
		ArrayList<String> allFileList;
		String mimeType = DownloadUtils.normalizeMimeType(info.mimeType);
		// Row URI for this task, the target of every provider update made in run().
		Uri uriTask = Uri.parse(SQLite_Download.CONTENT_URI.toString() + "/"
				+ info.id);
		// If the segment loop never runs, for example when no URI list can be built, this initial
		// value is the status that gets saved.
		int statusServer = 491;

		String oldURI = null;
		ArrayList<String> uriList = null;
		VideoInfo videoInfo;
		// The parser runs only when no URI is stored; its URL, referer, durations and hd are
		// written to the row, so a later run with the URI saved takes the else branch instead.
		if (info.uri == null || info.uri.equals("")) {
			videoInfo = fetchVideoInfo();
			if (videoInfo != null) {
				oldURI = videoInfo.url;
				info.uri = videoInfo.url;
				info.multiDuration = videoInfo.multiDuration;
				info.hd = videoInfo.hd;
				if(videoInfo.headers != null && videoInfo.headers.containsKey("referer")){
					info.referer = videoInfo.headers.get("referer");
				}
				ContentValues values = new ContentValues();
				values.put("uri", videoInfo.url);
				values.put("referer", info.referer);
				values.put("multi_duration", videoInfo.multiDuration);
				values.put("hd", videoInfo.hd);
				context.getContentResolver().update(uriTask, values, null, null);
			}
		} else {
			reportToSns("13", "8", null);
			hd = info.hd;
		}

		// times is clamped to at least 0; when a reference is present the raw times is sent as the
		// sourceref string and times becomes 0, the same mapping reportToSns uses.
		if (qos == null) {
			int times = info.times;
			if (times <= 0) {
				times = 0;
			}
			String sourceref = null;
			if (info.reference != null && info.reference.length() > 0) {
				sourceref = String.valueOf(info.times);
				times = 0;
			}
			qos = new Qos("1", times,
					KasUtil.parseInt(info.sourceId), "0", info.videoId, hd,
					info.videoParam, false, info.reference, sourceref);
		}

		qos.markStart();

		// Falls back to the stored URI when the parser was not run or returned null.
		if (oldURI == null) {
			oldURI = info.uri;
		}
		uriList = KasUtil.splitPaths(oldURI);
		allFileList = KasUtil.splitPaths(info.fileName);
		// A null URI list gives totalSeg 0, so the segment loop is skipped.
		if (uriList == null) {
			info.totalSeg = 0;
			info.currentSeg = 1;
		} else {
			info.totalSeg = uriList.size();
			info.currentSeg = 1;
		}
		PowerManager.WakeLock wakeLock = null;
		// A new wake lock is taken for each segment; paths that leave with break skip the release
		// at 547, so the check after the loop releases it.
		while (info.currentSeg <= info.totalSeg) {
			long resumeOffset = 0;
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"DownloadThread");
			wakeLock.acquire();
			// With several segments, the name is built from the first file's directory and
			// extension plus the segment number, e.g. "/sd/v/a.mp4" for segment 2 becomes
			// "/sd/v/2.mp4". With no file names, the file is created later by prepareDownloadFile.
			if (allFileList != null && allFileList.size() > 0) {
				if (info.totalSeg > 1) {
					String tmp = allFileList.get(0);
					String ext = tmp.substring(tmp.lastIndexOf("."));
					String dir = tmp.substring(0,
							tmp.lastIndexOf(File.separator));
					KasLog.v(TAG, "get filefolder path = " + dir + "ext = "
							+ ext);
					resumeTmpFile = dir + File.separator + info.currentSeg + ext;
				} else {
					resumeTmpFile = allFileList.get(0);
				}
			} else {
				resumeTmpFile = null;
			}

			if (resumeTmpFile != null) {
				resumeOffset = getResumeOffset(resumeTmpFile);
				if (resumeOffset == -1) {
					// this segment is already complete, go on with the next one
					statusServer = 200;
					info.currentSeg++;
					wakeLock.release();
					continue;
				} else {
					// Incomplete segments are written to the ".sig" name and renamed only after
					// they finish.
					resumeTmpFile = resumeTmpFile + ".sig";
				}
			}
			boolean continuingDownload = resumeOffset > 0;
			notifyProgress(false);
			HttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
					getUserAgent());
			ArrayList<String> arrayList = uriList;
			// currentSeg is 1-based, hence the -1 index.
			String curl = arrayList.get(info.currentSeg - 1);
			HttpGet request = new HttpGet(curl);
			HttpResponse response = null;
			if (info.referer != null) {
				request.addHeader("Referer", info.referer);
			}

			// Range asks for the bytes from the partial length onward, and If-Match ties the
			// request to the stored etag when one is known.
			if (continuingDownload) {
				if (info.etag != null) {
					request.addHeader("If-Match", info.etag);
				}
				request.addHeader("Range", "bytes=" + resumeOffset + "-");
			}
			boolean bException = true;
			// Up to five attempts with a 3-second pause between them. If all five throw, response
			// stays null, statusServer stays 496, and the check after the segment ends the task.
			for (int cycle = 0; bException && cycle < 5; cycle++) {
				try {
					response = client.execute(request);
					bException = false;
				} catch (Exception e) {
					response = null;
					statusServer = 496;
					reportToSns("13", "7", "clientExecuteException");
				}
				if (response != null) {
					break;
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				// Only 200 and 206 are accepted; any other code stops the whole task with 495.
				boolean isOk = code == HttpStatus.SC_PARTIAL_CONTENT
						|| code == HttpStatus.SC_OK;
				if (!isOk) {
					KasLog.v(TAG, "222 statusCode:" + code);
					statusServer = 495;
					request.abort();
					reportToSns("13", "7", "errorStatusCode="
									+ code);
					break;
				}

				// A 206 means the server honoured the range, so the stored total still applies. A
				// 200 sends the whole body, so totalBytes is reset and the file is rewritten from
				// zero below.
				boolean acceptByte = code == HttpStatus.SC_PARTIAL_CONTENT;
				int total = 0;
				if (acceptByte) {
					total = info.totalBytes;
				} else {
					info.totalBytes = 0;
				}
				Header header = response.getFirstHeader("Content-Type");
				if (header != null) {
					String ct = DownloadUtils.normalizeMimeType(header
							.getValue());
					// A text Content-Type means the server sent a page instead of media, so the
					// task fails with 496.
					if (ct.toLowerCase().contains("text")) {
						statusServer = 496;
						request.abort();
						reportToSns("13", "7", "headerIsText");
						break;
					}
				}
				// bhead is always false, so this block always runs.
				boolean bhead = false;
				if (!bhead) {
					header = response.getFirstHeader("Content-Length");
					if (header != null) {
						String len = header.getValue();
						// For a 206 the Content-Length covers only the remaining bytes, e.g.
						// offset 1000 plus length 9000 gives a total of 10000; the result is cast
						// to int.
						if (acceptByte) {
							total = (int) resumeOffset + KasUtil.parseInt(len);
						} else {
							total = KasUtil.parseInt(len);
						}
						// The first known length is stored in the row; a later response whose
						// length disagrees with it fails the task with 496.
						if (info.totalBytes == 0) {
							info.totalBytes = total;
							ContentValues values = new ContentValues();
							values.put("total_bytes", total);
							values.put("current_seg",
									info.currentSeg);
							values.put("total_seg",
									info.totalSeg);
							values.put("current_bytes",
									resumeOffset);
							context.getContentResolver().update(uriTask,
									values, null, null);
						} else if (info.totalBytes != total) {
							statusServer = 496;
							request.abort();
							reportToSns("13", "7",
									"contentlengthIsDifferent");
							break;

						}
					}

				}

				// len marks the byte count at the last provider update, and total_len counts all
				// bytes in the file, starting from the resume offset.
				long len = resumeOffset;
				long total_len = 0;
				if (!acceptByte) {
					// With no target name yet, prepareDownloadFile picks one; when it returns no
					// filename, its status becomes the task status.
					if (resumeTmpFile == null) {
						DownloadFileInfo sFileInfo = DownloadUtils
								.prepareDownloadFile(context, info.uri, info.hint,
										null, null, mimeType, info.destination,
										total, info.storageType, info.currentSeg, info.totalSeg,
										info.sourceId);
						if (sFileInfo.filename == null) {
							statusServer = sFileInfo.status;
							request.abort();
							reportToSns("13", "7",
									"createFileFaile");
							break;
						}
						// The file list is replaced by the prepared name, and its currentSeg-1
						// entry becomes the ".sig" target.
						allFileList = KasUtil.splitPaths(sFileInfo.filename);
						ContentValues values = new ContentValues();
						values.put("_data", sFileInfo.filename);
						context.getContentResolver().update(uriTask, values,
								null, null);
						int cIndex = info.currentSeg;
						resumeTmpFile = allFileList.get(cIndex - 1)
								+ ".sig";
						DownloadUtils.writeTaskFile(info, sFileInfo.filename,
								mimeType);

					}
					File resumeFile = new File(resumeTmpFile);

					IOException ie = null;
					try {
						// The partial file is deleted and recreated empty, because a 200 body
						// starts at byte 0 and appends would otherwise land after stale data.
						resumeFile.delete();
						resumeFile.createNewFile();
					} catch (IOException e2) {
						ie = e2;
					}
					if (ie != null) {
						request.abort();
						reportToSns("13", "7", "IOException");
						statusServer = 492;
						break;
					}
					ContentValues values = new ContentValues();
					values.put("current_seg", info.currentSeg);
					values.put("total_seg", info.totalSeg);
					if (mimeType != null) {
						values.put("mimetype", mimeType);
					}
					values.put("current_bytes", 0);
					if (total > 0) {
						values.put("total_bytes", total);
					}
					context.getContentResolver().update(uriTask, values, null,
							null);
				} else {
					// When resuming, counting starts at the bytes already on disk.
					total_len = resumeOffset;
				}
				InputStream entityStream;
				try {
					entityStream = response.getEntity().getContent();
				} catch (IOException e) {
					// With no network the status is 193 without the retry flag. With a network and
					// fewer than five failures it is 193 with retryedBySelf, so numfailed is
					// incremented when saved. Otherwise it is 496.
					if (!DownloadUtils.isNetworkAvailable(context)) {
						reportToSns("13", "5", "IOException");
						statusServer = 193;
					} else {
						if (info.numFailed < 5) {
							statusServer = 193;
							retryedBySelf = true;
							reportToSns("13", "5", "IOException");
						} else {
							reportToSns("13", "7", "IOException");
							statusServer = 496;
						}
					}
					request.abort();
					break;
				}
				if (entityStream != null) {
					// 16 KiB read buffer.
					byte[] data = new byte[4096 * 4];
					long last = System.currentTimeMillis();
					int now_len = 0;
					long lastUpdate = 0;
					long timediff = 0;
					int current_speed = 0;
					int currentsize = 0;
					for (;;) {

						notifyProgress(false);

						try {
							currentsize = entityStream.read(data);
							if (currentsize > 0 && currentsize <= data.length) {
								now_len += currentsize;
							}
							timediff = System.currentTimeMillis() - last;
							// If the clock moved backwards, the speed sample restarts.
							if (timediff < 0) {
								last = System.currentTimeMillis();
								now_len = 0;
							} else if (timediff >= 2000) {
								last = System.currentTimeMillis();
								current_speed = ((current_speed + (int) (now_len
										* 1000L / timediff)) >> 1);
								now_len = 0;
								KasLog.d(TAG, "download speed = "
										+ (current_speed >> 10) + "k/s");
							}
							// At end of stream the byte count is saved, and also stored as the
							// total when no length was known. A body shorter than the known total
							// gets the same network and retry decision as a failed stream;
							// otherwise the status stays 200.
							if (currentsize == -1) {
								ContentValues values = new ContentValues();
								values.put("current_bytes",
										total_len);
								if (total == 0) {
									values.put("total_bytes",
											total_len);
								}
								context.getContentResolver().update(uriTask,
										values, null, null);
								statusServer = 200;
								if (total != 0 && total_len < total) {
									if (!DownloadUtils
											.isNetworkAvailable(context)) {
										statusServer = 193;
										reportToSns(
												"13",
												"5",
												"becauseOfNotAvailableNetwork");
										break;
									}
									if (info.numFailed < 5) {
										statusServer = 193;
										retryedBySelf = true;
										reportToSns(
												"13",
												"5",
												"canRetry");
										break;
									}
									statusServer = 496;
									reportToSns(
											"13",
											"7",
											"contentlengthIsDifferent");
								}

								break;
							}
							if (currentsize == 0) {
								continue;
							}
							// The file is opened in append mode for each chunk and closed in
							// finally, so a write failure still closes it before the catch below
							// runs.
							FileOutputStream outputStream = new FileOutputStream(
									resumeTmpFile, true);
							try {
								outputStream.write(data, 0, currentsize);
							} finally {
								outputStream.close();
							}
							total_len += currentsize;
							long now = System.currentTimeMillis();

							// Provider updates are throttled to more than 4096 new bytes and more
							// than 1500 ms since the last update; receive_from holds the averaged
							// speed in bytes per second.
							if (total_len - len > 4096
									&& now - lastUpdate > 1500) {
								ContentValues values = new ContentValues();
								values.put("current_bytes",
										total_len);
								values.put("receive_from",
										Integer.toString(current_speed));
								context.getContentResolver().update(uriTask,
										values, null, null);
								if (qos != null) {
									qos.recordSpeed(current_speed, 1);
								}
								lastUpdate = now;
								len = total_len;
							}
						} catch (Exception ex) {
							// Progress is saved with speed 0. The failure is then classed in
							// order: free space below the last read size gives 497, no network
							// gives 193, fewer than five failures gives 193 with a retry, and
							// anything else gives 496.
							ContentValues values = new ContentValues();
							values.put("current_bytes",
									total_len);
							values.put("receive_from", Integer.toString(0));
							context.getContentResolver().update(uriTask,
									values, null, null);
							long availableBytes = DownloadUtils
									.getAvailableBytes(SharedPreference_Manager
											.getInstance().getDownloadFolder());
							if (availableBytes < currentsize) {
								statusServer = 497;
								reportToSns("13", "7",
										"IOException");
								break;
							}
							if (!DownloadUtils.isNetworkAvailable(context)) {
								statusServer = 193;
								reportToSns("13", "5",
										"IOException");
								break;
							}
							if (info.numFailed < 5) {
								statusServer = 193;
								retryedBySelf = true;
								reportToSns("13", "5",
										"IOException");
								break;
							}
							statusServer = 496;
							reportToSns("13", "7", "IOException");
							break;
						}

						// 194: paused by the user, 490: cancelled by the user, 193: paused
						synchronized (info) {
							if (info.control == 194) {
								KasLog.i(TAG,
										"(Partial download), download paused by user, thread="
												+ toString());
								statusServer = 194;
								info.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_PAUSE_MANUAL;
								reportToSns("13", "4", null);
								break;
							} else if (info.control == 490) {
								KasLog.i("TAG",
										"(Partial download), download cancelled by user, thread="
												+ toString());
								statusServer = 490;
								// Cancelling deletes the partial file and the task file, so a
								// later run starts from zero.
								File file = new File(resumeTmpFile);
								file.delete();
								DownloadUtils.deleteTaskFile(info);
								reportToSns("13", "6", null);
								break;
							} else if (info.control == 193) {
								KasLog.i("TAG",
										"(Partial download), download paused by user, thread="
												+ toString());
								statusServer = 193;
								break;
							}
						}
						try {
							// Short pause between reads.
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Aborting releases the connection once the read loop has ended for any reason.
				request.abort();
			}

			if (wakeLock != null) {
				wakeLock.release();
			}
			// Any status other than 200 ends the whole task, and the remaining segments are not
			// attempted.
			if (statusServer != 200) {
				break;
			}
			// The finished ".sig" file is renamed to its final name, first deleting any file
			// already at that name.
			File completeFile = new File(resumeTmpFile);
			if (completeFile.exists() && resumeTmpFile.endsWith(".sig")) {
				int end = resumeTmpFile.lastIndexOf(".sig");
				String completeName = resumeTmpFile.substring(0, end);
				File newfile = new File(completeName);
				newfile.delete();
				completeFile.renameTo(newfile);
			}

			info.currentSeg++;
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Under the global download lock, the downloadStatus update and the threadStarted reset
		// happen together.
		synchronized (KasGlobalDef.downloadLock) {
			if (DownloadUtils.isSuccessOrError(statusServer)) {
				info.downloadStatus = DownloadInfo.DownloadStatus.DOWNLOAD_STATUS_COMPLETE;
			}
			info.threadStarted = false;
		}
		KasLog.error(TAG,
				"(Partial download, thread check), thread:" + toString()
						+ " exit, info.id=" + info.id + ", status="
						+ statusServer);
		int filesize = 0;

		// On success the sizes of all segment files are summed into an int, and their paths are
		// joined with "[=]" into _data.
		if (DownloadUtils.isStatusOk(statusServer)) {

			int i = allFileList.size();
			String outputs = "";
			for (int j = 0; j < i; j++) {
				File file = new File(allFileList.get(j));
				filesize += file.length();
				if (j == 0) {
					outputs = file.getPath();
				} else {
					outputs = outputs + "[=]" + file.getPath();
				}
			}
			ContentValues values = new ContentValues();

			values.put("current_bytes", filesize);
			values.put("receive_from", Integer.toString(0));
			values.put("total_bytes", filesize);
			values.put("_data", outputs);
			context.getContentResolver().update(uriTask, values, null, null);
			reportToSns("13", "0", null);
		}
		if (qos != null) {
			qos.reportPlayStop();
		}
		// Writes the final status row; with retryedBySelf set, numfailed is incremented.
		updateDownloadStatus(statusServer, retryedBySelf, retryedAfter, method,
				false, resumeTmpFile, null, mimeType);
		// A forced notification, so the final status reaches the task regardless of throttling.
		notifyProgress(true);
	}

	/**
	 * Does nothing until the app is initialised. The first call only records the time. Later calls
	 * within 2 s of the last notification return early, calls after more than 6 s are forced, and
	 * calls in between notify only when progress or status changed. For example, after a
	 * notification at t=0, an unchanged call at 3 s is dropped and one at 7 s is sent.
	 */
	private void notifyProgress(boolean statuschange) {
		if (!VideoBoxApp.mbInited) {
			return;
		}
		long current_time = System.currentTimeMillis();
		boolean isforce = false;
		try {
			if (statuschange) {
				isforce = true;
			}

			if (!isforce) {
				if (0 == lastNotifyTime) {
					lastNotifyTime = System.currentTimeMillis();
				} else {
					current_time = System.currentTimeMillis();
					if (current_time - lastNotifyTime < 2000) {
						return;
					} else if (current_time - lastNotifyTime > 6000) {
						isforce = true;
					}
				}
			}

			// The result stays PROCESSING unless the stored status counts as an error (FAIL) or as
			// success (COMPLETE).
			ITaskCallback.TASKRESULT result = ITaskCallback.TASKRESULT.PROCESSING;
			String uristring = SQLite_Download.CONTENT_URI.toString();
			Cursor c = null;
			Uri localUri = Uri.parse(uristring + "/" + info.id);
			ContentResolver cr = context.getContentResolver();
			int pos = 0;
			int speed = 0;
			c = cr.query(localUri, new String[] {
					"_id",
					"current_seg",
					"total_seg",
					"current_bytes",
					"total_bytes",
					"status" }, null, null, null);
			int status = 0;
			int change = 0;
			if (c != null && c.moveToFirst()) {
				int cseg = c.getInt(c
						.getColumnIndexOrThrow("current_seg"));
				int tseg = c.getInt(c
						.getColumnIndexOrThrow("total_seg"));
				int tbytes = c.getInt(c
						.getColumnIndexOrThrow("total_bytes"));
				int cbytes = c.getInt(c
						.getColumnIndexOrThrow("current_bytes"));
				status = c.getInt(c
						.getColumnIndexOrThrow("status"));
				// Progress combines the segment position and the byte counts read back from the
				// row, rather than the thread's in-memory counters.
				pos = KasUtil.getProgress(cseg, tseg, cbytes, tbytes);
				if (pos != lastProgress) {
					lastProgress = pos;
					change = 1;
				} else {
					change = 0;
				}
				if (status != lastStatus) {

					lastStatus = status;
					change = 1;
				}
				if (isforce || change == 1) {
					// lastNotifyTime moves only when a notification is actually sent, so dropped
					// calls do not delay the next forced one.
					lastNotifyTime = System.currentTimeMillis();
					if (DownloadUtils.isClientOrServerError(status)) {
						result = ITaskCallback.TASKRESULT.FAIL;
					} else if (DownloadUtils.isStatusOk(status)) {
						result = ITaskCallback.TASKRESULT.COMPLETE;
					}
					ITask task = TaskManager.getInstance().getTask(
							KasUtil.toTaskId(info.id), ITask.TASK_TYPE.DOWNLOAD);
					if (task != null) {
						task.handleResult(result, pos, speed);
					}
				}
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
		}
	}

	private void updateDownloadStatus(int status, boolean isretry,
			int retry_after, int method, boolean after, String newUri,
			String mediaProviderUri, String type) {
		saveDownloadStatus(status, isretry, retry_after, method, after, newUri,
				mediaProviderUri, type);

	}

	/**
	 * An error status clears the stored URI, so the next run re-parses the source at the start of
	 * run().
	 */
	private void saveDownloadStatus(int status, boolean isretry,
			int retry_after, int method, boolean after, String newUri,
			String mediaProviderUri, String type) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		if (DownloadUtils.isClientOrServerError(status)) {
			values.put("uri", "");
		}
		values.put("lastmod",
				System.currentTimeMillis());
		// Packs method into the top bits and retry_after into the low bits, e.g. method 1 with
		// retry_after 0 gives 268435456.
		values.put("method", (method << 28) + retry_after);
		// numfailed is reset to 0 unless this is a retry; it becomes 1 when after is set and is
		// incremented otherwise.
		if (!isretry) {
			values.put("numfailed", 0);
		} else if (after) {
			values.put("numfailed", 1);
		} else {
			values.put("numfailed", info.numFailed + 1);
		}
		context.getContentResolver().update(
				ContentUris.withAppendedId(SQLite_Download.CONTENT_URI, info.id),
				values, null, null);
	}

	/**
	 * e.g. times 3 with a reference sends times 0 and sourceref "3"; without a reference it sends
	 * times 3 and a null sourceref; negative times becomes 0.
	 */
	private void reportToSns(String module, String status, String content) {
		if (info == null) {
			return;
		} else {
			int times = info.times;
			if (times <= 0) {
				times = 0;
			}
			String sourceref = null;
			if (info.reference != null && info.reference.length() > 0) {
				sourceref = String.valueOf(info.times);
				times = 0;
			}
			SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseInt(info.sourceId),
					times, info.videoId, module, status,
					content, info.reference, sourceref, "0", hd);
		}
	}
}
