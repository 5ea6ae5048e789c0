/*
 * Base activity that shows file transfers made through a share wrapper. It turns share records
 * into ShareItem rows, tracks each row's progress and result, and lets the user cancel a transfer
 * from a one-entry menu. addShareRecords must run first, because updateProgress and
 * onTransmitResult search and update the shareItems list it builds. Each of these three methods
 * posts message 5 to handler, so handler must be set before they run. When every file of a
 * received video finishes without error, the video's paths are moved under the user's cache
 * folder, saved to the download database and written to a task file.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.datastruct.ShareItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasProgressDialog;
import com.jalvebex.video.widget.MsgDlgAdapter;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentItem;
import com.lenovo.sharesdk.ShareWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class Activity_ShareBase extends Activity  {
	/**
	 * May be null; the lifecycle hooks and the cancel action skip it when it is.
	 */
	protected ShareWrapper shareWrapper = null;

	protected FileAdapter adapter = null;

	protected static boolean sharing = false;

	protected KasProgressDialog progressDialog = null;

	/**
	 * One entry per share record, rebuilt by addShareRecords. Unlike the adapter's list it is not
	 * merged per video node, which is why progress and result lookups search this list.
	 */
	protected ArrayList<ShareItem> shareItems = null;

	protected Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Sharing and discovery resume together here and stop together in onPause, so they only
		// run while the activity is in the foreground.
		if (shareWrapper != null) {
			shareWrapper.resumeShare();
			shareWrapper.startDiscovery();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (shareWrapper != null) {
			shareWrapper.pauseShare();
			shareWrapper.stopDiscovery();
		}
	}

	protected void onDestroy() {
		super.onDestroy();

		if (progressDialog != null) {
			progressDialog.destroy();
			progressDialog = null;
		}

		if (shareItems != null) {
			shareItems.clear();
			shareItems = null;
		}
	}

	protected class FileAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ShareItem> items = null;

		public FileAdapter(Context context) {
			this.context = context;
			items = new ArrayList<ShareItem>();
		}

		public ArrayList<ShareItem> getItems() {
			return this.items;
		}

		public int getCount() {
			return items.size();
		}

		/**
		 * Replaces the list. Input items with the same VideoNode id collapse into one row: sizes
		 * are summed, the row is complete only if all its parts are, and it keeps the last
		 * non-null error. Example: parts of node 7 at 100/40 and 300/300 (complete) give one row
		 * with 400 total and 340 loaded, not complete.
		 */
		public void setItems(ArrayList<ShareItem> items) {
			this.items.clear();

			if (items != null) {
				for (ShareItem newItem : items) {
					VideoNode newNode = newItem.getVideoNode();

					// merge items that belong to the same video node
					if (newNode != null) {
						boolean matched = false;
						for (ShareItem oldItem : this.items) {
							VideoNode oldNode = oldItem.getVideoNode();

							if (oldNode != null && oldNode.id == newNode.id) {
								matched = true;
								oldItem.setTotalSize(oldItem.getTotalSize() + newItem.getTotalSize());
								oldItem.setLoadedSize(oldItem.getLoadedSize() + newItem.getLoadedSize());
								oldItem.setComplete(oldItem.isComplete() && newItem.isComplete());
								if (newItem.getError() != null) {
									oldItem.setError(newItem.getError());
								}

								break;
							}
						}

						if (!matched) {
							// The first part of a node is copied, so later merges change the copy
							// and not the caller's item.
							ShareItem toAdd = new ShareItem(newItem);
							this.items.add(toAdd);
						}
					}
					// items without a video node are added as they are
					else {
						this.items.add(newItem);
					}
				}
			}
		}

		public ShareItem getShareItem(int index) {
			return items.get(index);
		}

		public Object getItem(int position) {
			return getShareItem(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView thumbnail;
			TextView title;
			TextView type;
			TextView progressInfo;
			TextView failedText;
			ProgressBar progressBar;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.file_item,
						null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progress);
				// Progress is kept in thousandths: 250 loaded of 1000 total shows as 250.
				holder.progressBar.setMax(1000);
				holder.failedText = (TextView) convertView
						.findViewById(R.id.failed);
				holder.title = (TextView) convertView
						.findViewById(R.id.title);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.progressInfo = (TextView) convertView
						.findViewById(R.id.progress_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ShareItem item = items.get(position);
			if (item != null) {
				String filePath = item.getThumbnailPath();

				// Reset to the default first so a recycled row never keeps the previous item's
				// picture. The file replaces it only if it exists.
				holder.thumbnail.setImageResource(R.drawable.default_thumbnail);
				if (filePath != null && filePath.length() > 0) {
					if (new File(filePath).exists()) {
						holder.thumbnail.setImageDrawable(Drawable.createFromPath(filePath));
					}
				}

				ContentItem fileItem = item.getShareRecord().g();

				if (item.getError() != null) {
					holder.progressInfo.setVisibility(View.GONE);
					holder.type.setVisibility(View.GONE);

					holder.failedText.setVisibility(View.VISIBLE);
					holder.failedText.setText(KasUtil.getErrorText(item.getError()));
				} else {
					holder.progressInfo.setVisibility(View.VISIBLE);
					holder.type.setVisibility(View.VISIBLE);
					holder.failedText.setVisibility(View.GONE);


					long totalSize = item.getTotalSize();
					long loadSize = item.getLoadedSize();

					if (item.isComplete()) {
						// A completed item is shown as fully loaded, and its loaded size is
						// written back so later reads agree.
						loadSize = totalSize;
						item.setLoadedSize(loadSize);

						holder.progressBar.setProgress(1000);

						holder.progressInfo.setText(String.format("%s/%s",
								totalSize, loadSize));
					} else {
						holder.progressBar.setProgress((int) ((double) loadSize / totalSize * 1000.0));
						holder.progressInfo.setText(String.format("%s/%s",
								totalSize, loadSize));
					}
				}

				if (item.getVideoNode() != null) {
					// Merged video rows show the video title; other rows fall back to the content
					// item's name.
					holder.title.setText(item.getVideoNode().mstrTitle);
				} else {
					holder.title.setText(fileItem.getName());
				}
			}

			return convertView;
		}
	}

	/**
	 * Destroys any earlier dialog first so only one is held at a time. The cancel listener does
	 * nothing.
	 */
	protected void showProgress(String text) {
		if (progressDialog != null) {
			progressDialog.destroy();
			progressDialog = null;
		}

		progressDialog = new KasProgressDialog(this,
				new KasProgressDialog.OnKasProgressCancelListener() {
					public void onCancel2(DialogInterface dialog) {
					}
				});

		progressDialog.setTitle(getResources().getString(R.string.str_dialog_waiting_title));
		progressDialog.setMessage(text);

		progressDialog.show();
	}

	protected void dismissProgress(String text) {
		if (progressDialog != null) {
			// Dismisses only while the dialog still shows this exact message, so a late call for
			// an earlier step does not close a newer one. text must not be null.
			if (progressDialog.isShowing() && text.equals(progressDialog.getMessage())) {
				progressDialog.dismiss();
			}
		}
	}

	protected void showOperationMenu(Context context, final int position) {
		// Each row pairs an operation code with its label string. Code 0, handled as cancel, is
		// the only one.
		Integer[][] operation = new Integer[1][2];
		operation[0][0] = 0;
		operation[0][1] = R.string.str_cancel;

		showOperationDialog(context, operation, position);
	}

	private void showOperationDialog(Context context,
			final Integer[][] operation, final int index) {
		final KasListViewDialog dlg = new KasListViewDialog(context);

		dlg.setTitle(getString(R.string.str_choose_oper));

		final String[] items = new String[operation.length];

		int len = operation.length;
		for (int i = 0; i < len; i++) {
			items[i] = getString(operation[i][1]);
		}

		MsgDlgAdapter adapter = new MsgDlgAdapter(context, items);
		dlg.setAdapter(adapter);
		dlg.setDivider(R.drawable.dialog_divider);

		dlg.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener() {
			public void onItemClick(DialogInterface dialog, View v, int which) {
				// which indexes the operation rows in the same order as the labels built above.
				switch (operation[which][0]) {
					case 0: {
						if (shareWrapper != null) {
							// index is a position in the merged adapter list, so a video row
							// stands for every record of its node. shareItems must be non-null for
							// the loop below.
							ShareItem si = Activity_ShareBase.this.adapter.getItems().get(index);
							VideoNode node = si.getVideoNode();

							// cancel the share
							if (node != null) {
								// to cancel all medias for the video node
								for (ShareItem item : shareItems) {
									VideoNode toCancel = item.getVideoNode();
									if (toCancel != null && toCancel.id == node.id) {
										ShareRecord record = item.getShareRecord();
										shareWrapper.cancelShare(record.d(), record.c());
									}
								}
							} else {
								ShareRecord record = si.getShareRecord();
								shareWrapper.cancelShare(record.d(), record.c());
							}
						}
					}
					break;
					default:
						break;
				}

				// Dismissed for every choice, unknown codes included.
				dlg.dismiss();
			}
		});

		dlg.show();
	}

	/**
	 * Rebuilds shareItems from scratch. For received files it also records the folder each file
	 * name should be saved in, then publishes that map and the storage root to the share config.
	 * The root stays null unless at least one received record has a thumbnail path.
	 */
	protected void addShareRecords(Collection<ShareRecord> records) {
		if (shareItems == null) {
			shareItems = new ArrayList<ShareItem>();
		}

		shareItems.clear();

		String path = null;
		HashMap<String, String> infoMap = new HashMap<String, String>();
		for (ShareRecord record : records) {
			ShareRecord.ShareType type = record.b();
			ContentItem fileItem = record.g();
			KasLog.info("Activity_ShareBase", "onSentReceived type=" + type + "  item:" + fileItem.getName());

			ShareItem addItem = new ShareItem(record);
			// Every new item starts incomplete; onTransmitResult is what marks it complete.
			addItem.setComplete(false);
			String thumbnailPath = record.e();
			if (thumbnailPath != null && thumbnailPath.length() > 0) {
				addItem.setThumbnailPath(thumbnailPath);
			}

			// for send
			if (type == ShareRecord.ShareType.SEND) {
				String contentPath = fileItem.getThumbnailPath();
				if (contentPath != null && contentPath.length() > 0) {
					addItem.setThumbnailFile(contentPath);
				}
			}
			// for receive
			else if (type == ShareRecord.ShareType.RECEIVE) {
				if (thumbnailPath != null && thumbnailPath.length() > 0) {
					// to save the relative path in the map
					String filePath = fileItem.getFilePath();
					// Relies on the item having a VideoNode. The folders between sourceDir and the
					// file name form the relative path: file /s/a/b/f.mp4 with sourceDir /s gives
					// /a/b and the name f.mp4.
					String dir = addItem.getVideoNode().sourceDir;
					int j = filePath.indexOf(dir);
					int k = filePath.lastIndexOf(File.separator);
					String relativePath = filePath.substring(j + dir.length(), k);

					String baseDir = SharedPreference_Manager.getInstance().getStorageRoot()
							+ "/jalvebex/videoshow/videocache" + File.separator
							+ SharedPreference_Manager.getInstance().getUserFolder();
					String savePath = baseDir;
					if (relativePath != null && relativePath.length() > 0) {
						// to make sure format is /a/b/c or /a
						if (!relativePath.startsWith(File.separator)) {
							relativePath = File.separator + relativePath;
						}

						savePath += relativePath;
					}
					// Canonical check: a relative path such as /../.. that would leave the cache
					// folder falls back to baseDir itself.
					if (!isWithinDir(baseDir, savePath)) {
						savePath = baseDir;
					}

					String file = filePath.substring(k + 1,
							filePath.length());
					// The file is mapped only if its full target stays inside the cache folder.
					// The map is keyed by bare file name, so a later record with the same name
					// replaces an earlier one.
					if (isWithinDir(baseDir, savePath + File.separator + file)) {
						infoMap.put(file, savePath);
					}

					KasLog.info("Activity_ShareBase", "file=" + file + "  savepath=" + savePath);

					if (path == null) {
						path = SharedPreference_Manager.getInstance().getStorageRoot();
					}
				}
			}

			shareItems.add(addItem);
		}

		KasConfigManager.getInstance().shareConfig.setSavePaths(infoMap);
		KasConfigManager.getInstance().shareConfig.setStorageRoot(path);

		handler.sendMessage(handler.obtainMessage(5));
	}

	/**
	 * Finds the first item whose record's a() equals the given record's a() and sets its loaded
	 * size to current. A record with no match is ignored and posts no message.
	 */
	protected void updateProgress(ShareRecord record, long current, long total) {
		assert (record != null);

		// find the correct item in the list
		int matchIndex = -1;
		for (int i = 0; i < shareItems.size(); i++) {
			ShareItem item = shareItems.get(i);
			if (record.a().equals(item.getShareRecord().a())) {
				matchIndex = i;
				break;
			}
		}
		if (matchIndex >= 0) {
			// update the progress
			ShareItem matchItem = shareItems.get(matchIndex);
			matchItem.setLoadedSize(current);

			// update UI
			handler.sendMessage(handler.obtainMessage(5));
		}

		return;
	}

	/**
	 * Handles the end of one transfer. Thumbnail results only update the row's thumbnail on a
	 * successful receive. File results mark the row complete even on failure; in that case error
	 * must be non-null and is stored on the row. Afterwards, if every item counts as complete,
	 * failed ones included, a send resets the network and posts 7, and a receive posts 8, chosen
	 * by this record's type.
	 */
	protected void onTransmitResult(ShareRecord record, boolean result,
			TransmitException error, boolean isThumbnail) {
		KasLog.info("Activity_ShareBase", "onResult succeeded=" + result + "  isThumbnail=" + isThumbnail);

		// find the correct item in the list
		int matchIndex = -1;
		int total = shareItems.size();
		for (int i = 0; i < total; i++) {
			ShareItem item = shareItems.get(i);
			if (record.a().equals(item.getShareRecord().a())) {
				matchIndex = i;
				break;
			}
		}

		// to check whether all files are complete transfering or not
		ShareRecord.ShareType type = record.b();

		if (matchIndex >= 0) {
			ShareItem matchItem = shareItems.get(matchIndex);

			// update result
			if (isThumbnail) {
				if (result && type == ShareRecord.ShareType.RECEIVE) {
					File thumbnail = KasConfigManager.getInstance().shareConfig.getThumbnailFile();
					if (thumbnail != null && thumbnail.exists()) {

						matchItem.setThumbnailFile(thumbnail.getAbsolutePath());
					}
				}
			} else {
				matchItem.setComplete(true);
				if (result) {
					// to find whether all files are complete to get
					if (type == ShareRecord.ShareType.RECEIVE) {
						// check for movie file
						if (matchItem.getVideoNode() != null) {
							// A video is finished only when every item with the same node id is
							// complete and none carries an error. The database update and task
							// file therefore come from the part that completes a video with no
							// failures.
							boolean allFinish = true;
							VideoNode node = matchItem.getVideoNode();
							for (ShareItem item : shareItems) {
								VideoNode node2 = item.getVideoNode();
								if (node2 != null && node.id == node2.id) {
									if (!item.isComplete()) {
										allFinish = false;
										break;
									} else {
										// check for a failed transfer
										if (item.getError() != null) {
											allFinish = false;
											break;
										}
									}
								}
							}

							if (allFinish) {
								// Moves each of the node's paths under the user's cache folder
								// before the node is saved.
								node.filePath = buildSavePath(node.filePath,
										node.sourceDir);

								// update DB
								((DBManager_Download) DBManager_Download.getInstance())
										.updateVideoNode(node);

								// write describe file
								saveTaskFile(node);
							}
						}
					}
				} else {
					KasLog.error("Activity_ShareBase", "onResult error=" + error.a());
					matchItem.setError(error);
				}
			}

			// update UI
			handler.sendMessage(handler.obtainMessage(5));
		}

		// Runs even when no item matched. With an empty list both counts are zero, so the end
		// branch is taken.
		int completeFiles = 0;
		for (ShareItem item : shareItems) {
			if (item.isComplete()) {
				completeFiles++;
			}
		}
		if (completeFiles == total) {
			if (type == ShareRecord.ShareType.SEND) {
				KasLog.info("Activity_ShareBase", "send compelte, disconnet");
				shareWrapper.resetNetwork();
				handler.sendMessage(handler.obtainMessage(7));
			} else if (type == ShareRecord.ShareType.RECEIVE) {
				handler.sendMessage(handler.obtainMessage(8));
			}
		}
	}

	/**
	 * Writes the node one field per line to ROOT_DIR/<user folder>/.index/<id>.kdtask, overwriting
	 * any older file; the line order is the file's layout. A plain file blocking the folder path
	 * is deleted first, and mkdir creates only the last folder. Errors are printed, not thrown.
	 */
	private void saveTaskFile(VideoNode node) {
		String fn = node.id + ".kdtask";

		String path = KasGlobalDef.ROOT_DIR + File.separator
				+ SharedPreference_Manager.getInstance().getUserFolder()
				+ File.separator + ".index";
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			if (dir.isFile())
				dir.delete();
			dir.mkdir();
		}

		path = path + File.separator + fn;

		KasUtil.prepareFile(path);

		try {
			FileOutputStream fos = new FileOutputStream(path, false);
			if (fos == null) {
				return;
			}

			StringBuilder content = new StringBuilder();
			content.append(node.id + "\n");
			content.append(node.mstrRemotePlayUri + "\n");
			content.append(node.type + "\n");
			content.append(node.mstrTitle + "\n");
			content.append(node.filePath + "\n");
			content.append(node.duration + "\n");
			content.append(node.fileSize + "\n");
			content.append(node.thumbnailUrl + "\n");
			content.append(node.description + "\n");
			content.append(node.publishDate + "\n");
			content.append(node.subtitle + "\n");
			// A zero categoryId is written as the negated node id, so id 42 gives -42.
			if (node.categoryId == 0) {
				int cateId = 0 - node.id;
				content.append(cateId + "\n");
			} else
				content.append(node.categoryId + "\n");
			content.append(node.source + "\n");
			content.append(node.resolution + "\n");
			content.append(node.format + "\n");
			content.append(node.episode + "\n");
			content.append(node.episodeCount + "\n");
			content.append(node.playCount + "\n");
			content.append(node.rating + "\n");
			content.append(node.channelId + "\n");
			content.append(node.createTime + "\n");

			try {
				fos.write(content.toString().getBytes());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Canonical paths resolve .. and links. The separator added to the prefix keeps /base2 from
	 * counting as inside /base. Any IOException counts as outside, which makes callers fall back
	 * to the base folder.
	 */
	private static boolean isWithinDir(String base, String path) {
		try {
			String b = new File(base).getCanonicalPath();
			String p = new File(path).getCanonicalPath();
			return p.equals(b) || p.startsWith(b + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Splits the list on the literal [=] and remaps each path to the cache folder, then the
	 * folders after removeString, then the file name. The results are joined with [=] again.
	 * Example: /s/a/x.mp4[=]/s/a/y.srt with removeString /s gives <base>/a/x.mp4[=]<base>/a/y.srt.
	 * A path that would escape the folder keeps only baseDir plus the file name.
	 */
	private String buildSavePath(String files, String removeString) {
		String result = "";
		String[] urls = files.split("\\[\\=\\]");
		int total = urls.length;
		for (int i = 0; i < total; i++) {
			String filePath = urls[i];
			int j = filePath.indexOf(removeString);
			int k = filePath.lastIndexOf(File.separator);
			String relativePath = filePath.substring(j + removeString.length(), k);

			String baseDir = SharedPreference_Manager.getInstance().getStorageRoot()
					+ "/jalvebex/videoshow/videocache" + File.separator
					+ SharedPreference_Manager.getInstance().getUserFolder();
			String saveP = baseDir;
			if (relativePath != null && relativePath.length() > 0) {
				saveP += relativePath;
			}
			if (!isWithinDir(baseDir, saveP)) {
				saveP = baseDir;
			}

			String tmpFile = filePath.substring(k + 1, filePath.length());
			saveP += File.separator + tmpFile;
			result += saveP;

			if (i != total - 1) {
				result += "[=]";
			}
		}

		return result;
	}
}
