/*
 * Lets the user pick folders to scan by browsing the file system, starting from external storage,
 * or from "/" when the config reports no SD card. onCreate builds the list through loadFolder,
 * wires the buttons in setupViews, then syncs the select-all box. Every later move to another
 * folder repeats the same sequence: clear the adapter, loadFolder, then syncRootCheckState.
 * Selections live in Global's scan-path map, keyed by absolute path, and a row counts as checked
 * when its path or any ancestor path is a key. Scan hands those keys to AndroidUtil.startScan and
 * closes the screen; Cancel just closes it.
 */
package com.jalvebex.video;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.scanner.CustomFile;
import com.jalvebex.video.scanner.FileComparator;

import java.io.File;
import java.util.Arrays;

/**
 * Serves as its own listener for the select-all box, installed by syncRootCheckState, and as a
 * message-pump callback while resumed.
 */
public class ScanFolderList extends ListActivity implements
		CompoundButton.OnCheckedChangeListener, IMsgCallback {
	/**
	 * Select-all box; outside "/" its state follows whether the current folder itself is covered
	 * by the scan paths.
	 */
	private CheckBox	allCheckBox			= null;
	/**
	 * Handle returned by registerCallback in onResume; onPause needs it to unregister.
	 */
	private String		msgHandle;
	/**
	 * Starting folder; browsing does not change it, only onCreate and SD card messages do.
	 */
	private File		currentDir			= null;
	private String		rootPath			= null;
	/**
	 * Whether position 0 is an "up" row. loadFolder sets it before building each adapter, and that
	 * adapter reads it for its count, row mapping and clicks, so it must match the adapter's
	 * folder.
	 */
	private boolean		hasParentItem		= true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Inst.getInstance().config.sdcardAvailable) {// 以sdcard的根路径为起始路径
			currentDir = Environment.getExternalStorageDirectory();
		} else {
			currentDir = new File("/");
		}

		setContentView(R.layout.folderlist);
		initGlobalState();

		loadFolder(currentDir);
		setupViews();
		syncRootCheckState();
	}

	/**
	 * The "/" check must run before the adapter is constructed, because the constructor reads
	 * hasParentItem. The adapter also acts as the item-click listener.
	 */
	private void loadFolder(File currentDir) {

		hasParentItem = !currentDir.getAbsolutePath().equalsIgnoreCase("/");

		FolderListAdapter fa = new FolderListAdapter(getApplicationContext(),
				currentDir);

		this.setListAdapter(fa);
		getListView().setOnItemClickListener(fa);

		// The count includes the up row, so it is zero only at "/" with no entries; that is the
		// one case where the empty view appears.
		if (fa.getCount() == 0) {
			showEmptyView(true, getString(R.string.s_no_video));
		} else {
			showEmptyView(false, null);
		}

		// root path
		showRootPath(currentDir.getAbsolutePath());
	}

	/**
	 * 初始化全局数据
	 */
	private void initGlobalState() {
		// Replaces Global's scan paths with what AndroidUtil returns, so check marks start from
		// that set.
		Global.setScanPaths(AndroidUtil.getScanPaths(getApplicationContext()));
		Alog.d("ScanFolderList", Global.getScanPaths().size() + "");
	}

	/**
	 * 绑定控件事件
	 */
	private void setupViews() {
		// scan
		final Button btnScan = (Button) findViewById(R.id.btn_scan);
		btnScan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmScan();
			}
		});

		// cancel
		final Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelSelection();
			}
		});

		// check box
		allCheckBox = (CheckBox) findViewById(R.id.all_check);
		// Relies on loadFolder having already installed the adapter.
		final FolderListAdapter fa = (FolderListAdapter) getListView()
				.getAdapter();
		final File[] files = fa.getFiles();
		if (files != null) {
			// Walks the files while each path is an exact scan-path key. For example, three
			// entries that are all keys give index 3, which equals files.length, so the box is
			// checked. An empty folder gives index 0 and leaves it unchecked. syncRootCheckState
			// overrides this state right after, in onCreate.
			int index = 0;
			while ((index < files.length)
					&& Global.getScanPaths().containsKey(files[index].getAbsolutePath())) {
				index++;
			}
			if (index == files.length && index != 0) {
				allCheckBox.setChecked(true);
			}
		}
		// This anonymous listener lasts only until the first syncRootCheckState, which swaps in
		// the activity itself; both call setAllFolderChecked.
		allCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setAllFolderChecked(isChecked);
					}
				});

		// root path
		rootPath = fa.getCurrentFolder().getAbsolutePath();
		showRootPath(rootPath);
	}

	/**
	 * 当前所在目录
	 * 
	 * @param strPath
	 */
	private void showRootPath(String strPath) {
		final TextView rootTxt = (TextView) findViewById(R.id.root);
		rootTxt.setText(strPath);
	}

	/**
	 * 设置全选还是全不选
	 * 
	 * @param select
	 */
	protected void setAllFolderChecked(boolean select) {
		// Adds or removes only the current folder's own path. Rows take their checked state from
		// isFolderChecked at bind time, which is why the refresh is needed. A folder covered by an
		// ancestor key stays checked after unchecking.
		final FolderListAdapter fa = (FolderListAdapter) getListView()
				.getAdapter();
		if (select)
			Global.addScanPath(fa.getCurrentFolder().getAbsolutePath());
		else
			Global.removeScanPath(fa.getCurrentFolder().getAbsolutePath());
		fa.notifyDataSetChanged();
	}

	/**
	 * 取消并关闭页面
	 */
	protected void cancelSelection() {
		finish();
	}

	/**
	 * 确定对当前所选文件开始扫描
	 */
	protected void confirmScan() {
		// Sets the enabled flag, then starts the scan with the key set of the scan-path map as a
		// list.
		AndroidUtil.enabled = true;
		AndroidUtil.startScan(getApplicationContext(),
				AndroidUtil.keySetToList(Global.getScanPaths()));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pairs with the registration in onResume, so no callback arrives while paused.
		AppEngine.msgPump.unregisterCallback(msgHandle);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 如果mMsgPump是null，生成一个新的
		if (AppEngine.msgPump == null) {
			Alog.d("ScanFolderList", "AppEngine.mMsgPump is null");
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}

		msgHandle = AppEngine.msgPump.registerCallback(this);
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 判断当前目录是否被选择<== 判断directorys里面是否包含此目录或者此目录的父目录<br>
	 */
	private boolean isFolderChecked(File folder) {
		// Tests the exact path first, then "/", then each ancestor prefix; a null folder is never
		// checked.
		if (folder == null)
			return false;

		final String fp = folder.getAbsolutePath();
		if (!Global.getScanPaths().containsKey(fp)) {
			// find parent path
			String[] paths = fp.trim().split("/");
			// paths[0] is empty string
			StringBuilder sb = new StringBuilder();
			if (Global.getScanPaths().containsKey("/")) {
				return true;// root path checked
			}
			// Starts at 1 because the leading slash makes paths[0] empty. For "/mnt/sdcard/Movies"
			// the loop tests "/mnt", then "/mnt/sdcard", then "/mnt/sdcard/Movies".
			for (int i = 1; i < paths.length; i++) {
				sb.append("/").append(paths[i]);
				if (Global.getScanPaths().containsKey(sb.toString())) {
					return true;// parent path checked
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 根据当前目录的选择状态同步全选框
	 */
	private void syncRootCheckState() {
		// At "/", the box is checked only when every listed child is covered; a null or empty
		// listing leaves it checked. Elsewhere it follows whether the current folder is covered.
		// The listener is removed around setChecked so this programmatic change does not call
		// setAllFolderChecked and rewrite the scan paths.
		Alog.trace("ScanFolderList", "[checkeRootCheckState]");
		boolean isRootChecked = true;
		FolderListAdapter adapter = (FolderListAdapter) getListView()
				.getAdapter();
		if (adapter != null) {
			File file = adapter.getCurrentFolder();
			if (file.getAbsolutePath().equalsIgnoreCase("/")) {
				// root checked

				File[] files = Global.listFiles(file);
				for (int i = 0; files != null && i < files.length; i++) {
					if (!isFolderChecked(files[i])) {
						isRootChecked = false;
						break;
					}
				}
				allCheckBox.setOnCheckedChangeListener(null);
				allCheckBox.setChecked(isRootChecked);

				allCheckBox.setOnCheckedChangeListener(this);
			} else {
				// other folder
				boolean ck = isFolderChecked(file);
				allCheckBox.setOnCheckedChangeListener(null);
				allCheckBox.setChecked(ck);

				allCheckBox.setOnCheckedChangeListener(this);
			}
		}
	}

	// Adater：用来显示数据

	public class FolderListAdapter extends SimpleAdapter implements
			AdapterView.OnItemClickListener {

		/**
		 * Total rows: the number of entries, plus one when the up row is shown.
		 */
		int			count			= 0;
		File		currentFolder	= null;
		Context		context;
		/**
		 * Sorted entries of currentFolder; stays null when Global.listFiles returns null.
		 */
		CustomFile[]	files;
		LayoutInflater	inflater;

		/**
		 * Wraps each entry as a CustomFile, storing its checked state in folder and whether it is
		 * a directory in special, then sorts with FileComparator. For example, five entries below
		 * a non-root folder give count 6; at "/" with a null listing the count is 0.
		 */
		public FolderListAdapter(Context c, File folder) {
			super(c, null, 0, null, null);
			context = c;
			currentFolder = folder;
			// 把所有文件都变成CustomFile
			File[] tmpFiles = Global.listFiles(folder);
			if (tmpFiles != null) {
				files = new CustomFile[tmpFiles.length];
				for (int i = 0; i < tmpFiles.length; i++) {
					String strPath = tmpFiles[i].getAbsolutePath();
					files[i] = new CustomFile(strPath);
					files[i].folder = isFolderChecked(tmpFiles[i]);
					files[i].special = tmpFiles[i].isDirectory();
				}
			}

			if (files != null) {
				// 排序
				Arrays.sort(files, new FileComparator());
				Alog.trace("ScanFolderList", files.toString());
			}
			if (files != null) {
				count = files.length + (hasParentItem ? 1 : 0);
			} else {
				count = hasParentItem ? 1 : 0;
			}

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return count;
		}

		/**
		 * Reuses recycled rows through ViewHolder tags. With an up row, position p maps to files[p
		 * - 1]; position 0 shows the up label with its box hidden. The checked state is recomputed
		 * from the scan paths on every bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			long ms = System.currentTimeMillis();
			View view = null;
			if ((files != null || hasParentItem)
					&& (position < count)) {
				ViewHolder holder = null;
				if (convertView == null) {
					view = inflater.inflate(R.layout.list_folder_item,
							null);
					holder = new ViewHolder();
					holder.nameView = (TextView) view.findViewById(R.id.fileName);
					holder.iconView = (ImageView) view.findViewById(R.id.icon);
					holder.checkBox = (CheckBox) view.findViewById(R.id.check);
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder) view.getTag();
				}

				if (hasParentItem == true) {
					if (position == 0) {
						holder.checkBox.setVisibility(View.INVISIBLE);
						holder.iconView.setBackgroundResource(R.drawable.folder_cover);
						holder.nameView.setText(R.string.str_dir_up);
					} else {
						final CustomFile file = files[position - 1];
						boolean ck = isFolderChecked(file);
						// Detaches the old listener first, because a recycled row still holds the
						// listener of its previous file; setChecked would otherwise add or remove
						// that other file's path.
						holder.checkBox.setOnCheckedChangeListener(null);
						holder.checkBox.setChecked(ck);
						holder.checkBox
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										onFileCheckChanged(file, isChecked);
									}
								});
						holder.checkBox.setVisibility(View.VISIBLE);
						if (file.special)
							holder.iconView.setBackgroundResource(R.drawable.folder_cover);
						else
							holder.iconView.setBackgroundResource(R.drawable.video_cover);

						holder.nameView.setText(file.getName());
					}
				} else {
					final CustomFile file = files[position];
					boolean ck = isFolderChecked(file);
					holder.checkBox.setOnCheckedChangeListener(null);
					holder.checkBox.setChecked(ck);
					holder.checkBox
							.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(
										CompoundButton buttonView,
										boolean isChecked) {
									onFileCheckChanged(file, isChecked);
								}
							});
					holder.checkBox.setVisibility(View.VISIBLE);
					if (file.special)
						holder.iconView.setBackgroundResource(R.drawable.folder_cover);
					else
						holder.iconView.setBackgroundResource(R.drawable.video_cover);

					holder.nameView.setText(file.getName());
				}
				Alog.trace("ScanFolderList", "getView ***consume:"
						+ (System.currentTimeMillis() - ms));
			}
			return view;
		}

		public File getCurrentFolder() {
			return currentFolder;
		}

		public File[] getFiles() {
			return files;
		}

		/**
		 * Position 0 with an up row goes to the parent folder without a canRead test. Other rows
		 * open only readable directories and show a toast for unreadable ones; plain files are
		 * only logged. The adapter and click listener are cleared before loadFolder installs new
		 * ones.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (hasParentItem) {
				if (position == 0) {
					FolderListAdapter fa = (FolderListAdapter) getListView()
							.getAdapter();
					File file = fa.getCurrentFolder().getParentFile();
					if (file != null) {
						if (file.isDirectory()) {
							setListAdapter(null);
							getListView().setOnItemClickListener(null);
							loadFolder(file);
							syncRootCheckState();
						} else {
							Alog.d("ScanFolderList", "file is file or null");
						}
					}
				} else {
					File file = files[position - 1];
					if (file != null && file.isDirectory()) {
						// 如果能加载就加载 否则弹出提示信息
						if (file.canRead() == true) {
							getListView().setAdapter(null);
							getListView().setOnItemClickListener(null);
							loadFolder(file);
							syncRootCheckState();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.str_cannot_open_dir,
									Toast.LENGTH_SHORT).show();
						} // 打不开目录结束
					} else {
						Alog.d("ScanFolderList", "file is file or null");
					}
				}
			} else {
				File file = files[position];
				if (file != null && file.isDirectory()) {
					// 如果能加载就加载 否则弹出提示信息
					if (file.canRead() == true) {
						getListView().setAdapter(null);
						getListView().setOnItemClickListener(null);
						loadFolder(file);
						syncRootCheckState();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.str_cannot_open_dir,
								Toast.LENGTH_SHORT).show();
					} // 打不开目录结束
				} else {
					Alog.d("ScanFolderList", "file is file or null");
				}
			}
		}

		/**
		 * 监听的文件选择状态变化
		 * 
		 * @param file
		 * @param isChecked
		 */
		private void onFileCheckChanged(File file, Boolean isChecked) {

			// Updates the scan paths for one row's path, then resyncs the select-all box, since
			// checking a child can change the state at "/".
			if (isChecked.booleanValue() == true) {
				Global.addScanPath(file.getAbsolutePath());
			} else {
				Global.removeScanPath(file.getAbsolutePath());
			}

			// 文件状态改变也要改变跟目录的状态
			syncRootCheckState();
			Alog.trace("ScanFolderList", "[OnFolderScannerChanged]  mCurrentMap:"
					+ Global.getScanPaths().toString());
		}
	}

	/**
	 * Installed on allCheckBox by syncRootCheckState; it has the same effect as the anonymous
	 * listener from setupViews.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		setAllFolderChecked(isChecked);
	}

	/**
	 * Shows or hides the empty view; the text is applied only when the view is shown.
	 */
	private void showEmptyView(boolean show, String text) {
		if (show) {
			final View emptyView = (View) findViewById(R.id.empty_view);
			emptyView.setVisibility(View.VISIBLE);

			TextView textView = (TextView) findViewById(R.id.tv_empty);
			textView.setText(text);
		} else {
			final View emptyView = (View) findViewById(R.id.empty_view);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * SD card events switch currentDir between external storage and "/". Any other message type
	 * falls through and still reloads currentDir. Since browsing never updates currentDir, each
	 * message returns the list to that folder.
	 */
	@Override
	public void onMessage(IMsg msg) {
		Alog.trace("ScanFolderList", "msg:" + msg.getType());
		switch (msg.getType()) {
		case EVENT_SDCARD_NOTAVALAIBLE:
			currentDir = new File("/");
			break;
		case EVENT_SDCARD_AVALAIBLE:
			currentDir = Environment.getExternalStorageDirectory();
			break;
		default:
			break;
		}
		// / 显示当前目录的内容
		getListView().setAdapter(null);
		getListView().setOnItemClickListener(null);
		loadFolder(currentDir);
		syncRootCheckState();
	}

	/**
	 * Back moves up one folder while a parent exists; at "/" getParentFile returns null and the
	 * default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Alog.trace("ScanFolderList", "[onKeyDown]");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			FolderListAdapter fa = (FolderListAdapter) getListView()
					.getAdapter();
			File file = fa.getCurrentFolder().getParentFile();
			if (file == null)
				return super.onKeyDown(keyCode, event);

			if (file.isDirectory()) {
				setListAdapter(null);
				getListView().setOnItemClickListener(null);
				loadFolder(file);
				syncRootCheckState();
			} else {
				Alog.d("ScanFolderList", "file is file or null");
			}
			return false;
		}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Caches the three child views of a row, stored with setTag so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		TextView nameView;
		ImageView iconView;
		CheckBox checkBox;
	}
}
