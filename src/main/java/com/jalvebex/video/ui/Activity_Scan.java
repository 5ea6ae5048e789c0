/*
 * Browses the file system as a list and either lets the user tick folders to scan for video
 * (scanMode 0) or pick one writable folder to hand back to the caller (scanMode 1). onCreate picks
 * a start directory, loads the saved path cache, and builds a FolderListAdapter for the directory
 * through loadDirectory. Each navigation path (row click, back key, storage message) swaps in a
 * new adapter and then calls refreshRootCheckState to resync the header checkbox. Tick state lives
 * in Scanner_Manager's static path cache, which confirmSelection saves before starting a scan.
 * Message callbacks are registered only between onResume and onPause.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.scanner.CustomFile;
import com.jalvebex.video.scanner.FileComparator;
import com.jalvebex.video.scanner.Scanner_Manager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class Activity_Scan extends ListActivity implements CompoundButton.OnCheckedChangeListener, IMsgCallback
{
	/**
	 * Header checkbox for the shown directory. In mode 0, initViews gives it an anonymous
	 * listener, and refreshRootCheckState later swaps in this activity as the listener. Both
	 * routes end in setCurrentFolderScanned.
	 */
	private CheckBox	allCheckBox	= null;
	private File currentDir = null;// 当前目录
	private String currentPath = null;	//当前目录名
	/**
	 * False only when the shown directory is "/". In that case row 0 is a real entry rather than
	 * the up row. FolderListAdapter reads this while it is being built, so loadDirectory must set
	 * it first.
	 */
	private boolean hasParentItem = true;//是否有上级目录
	/**
	 * Keeps the "cannot open" toast from showing while the activity is not in the foreground.
	 */
	private boolean paused = false;
	private ListView listView = null;
	/**
	 * Id returned by MsgManager.addCallback in onResume; onPause uses it to unregister.
	 */
	private String msgRegistrationId;
	//Scan路径选择模式
	private int scanMode = 0;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // If the app is not initialised, the activity closes before touching any views or the
        // scanner.
        if (!VideoBoxApp.mbInited)
       	{
       		finish();
       		return;
       	}
        Intent intent = getIntent();
        if(null != intent)
        {
        	scanMode = intent.getIntExtra("com.jalvebex.video.Activity_Scan_TYPE", 0);
        }
        // Starts at the storage root when caching is enabled, otherwise at the file system root.
        if(KasConfigManager.getInstance().cacheEnabled)
        {
	        String sdcardPath = KasGlobalDef.storageRoot;
	        currentDir = new File(sdcardPath);
        }
        else
        {
        	currentDir = new File("/");
        }
        setContentView(R.layout.folderlist);
        // Order matters here. The adapter built in loadDirectory calls isFolderScanned, which
        // reads the path cache that initScanner fills. initViews then reads the adapter that
        // loadDirectory installed.
        initScanner();
        loadDirectory(currentDir);
        initViews();
        
        KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:1");
        refreshRootCheckState();
    }
    /**
     * 读取当前目录，并刷新listview
     * @param currentDir
     */
    private void loadDirectory(File currentDir)
    {
    	// Decides whether the adapter adds an "up" row at position 0.
    	hasParentItem = !currentDir.getAbsolutePath().equalsIgnoreCase("/");
    	FolderListAdapter folderlistadapter = new FolderListAdapter(getApplicationContext(), currentDir);
		setListAdapter(folderlistadapter);
		listView = getListView();
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(folderlistadapter);
		// The adapter count equals just the up row when the directory listed nothing. For example,
		// an empty /sdcard/Movies gives a count of 1, which matches 1, so the empty view shows.
		int count = hasParentItem ? 1 : 0;
		if (folderlistadapter.getCount() == count)
		{
			if(scanMode == 0)
			{
				showEmptyView(true, getString(R.string.s_no_video));
			}
			else//scanMode == 1
			{
				showEmptyView(true,"");
			}
		}
		else
		{
			showEmptyView(false, null);
		}
		showRootPath(currentDir.getAbsolutePath());
    }
    private void initScanner()
    {
		//从配置文件读取已Scan的目录
    	if(scanMode == 0)
    	{
			// Only mode 0 loads the saved paths. In mode 1 the cache is never consulted, because
			// isFolderScanned returns false there.
			Scanner_Manager.setPathCache(SharedPreference_Manager.getInstance().loadPathCache(getApplicationContext()));
			KasLog.error("Activity_Scan", Scanner_Manager.getPathCache().size() + "");
    	}
    }
	private void initViews()
	{
		Button btn_scan = (Button) findViewById(R.id.btn_scan);
		btn_scan.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				confirmSelection();
			}
		});

		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				cancel();
			}
		});
		
		FolderListAdapter adapter = (FolderListAdapter) listView.getAdapter();
		allCheckBox = (CheckBox) findViewById(R.id.all_check);
		
		//默认情况来说:
		if(Activity_Scan.this.scanMode == 0)
		{
			// The adapter's CustomFile array, seen as File[].
			File[] files = adapter.getFiles();	
			if(null !=files)
			{
				int i = 0;
				// The loop stops at the first entry whose exact path is not in the cache. The
				// header starts ticked only when every entry is cached and the list is non-empty:
				// 3 cached entries give i == 3, while an empty list leaves i == 0. The tick is set
				// before the listener is attached, so it does not change the cache.
				for(i=0;i<files.length;++i)
				{
					if(!Scanner_Manager.getPathCache().containsKey(files[i].getAbsolutePath()))
					{
						break;
					}
				}
				if(i == files.length && i != 0 )
				{
					allCheckBox.setChecked(true);
				}
			}
			allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					setCurrentFolderScanned(isChecked);
				}
			});
		}
		if(scanMode != 0)
		{
			//选择目录时不显示全选按钮
        	allCheckBox.setVisibility(View.GONE);
		}

		// Shows the path of the directory that the adapter actually loaded.
		currentPath = adapter.getCurrentDir().getAbsolutePath();
		showRootPath(currentPath);
		
	}
	private void showRootPath(String currentPath)
	{
		TextView rootPath = (TextView)findViewById(R.id.root);
		rootPath.setText(currentPath);
	}
	/**
	 * Adds or removes the current directory in the cache. notifyDataSetChanged reruns getView, so
	 * each row's checkbox picks up the inherited state through isFolderScanned.
	 */
	protected void setCurrentFolderScanned(boolean checked)
	{
		FolderListAdapter adapter = (FolderListAdapter) listView.getAdapter();
		if (checked)
		{
			Scanner_Manager.setPathToCurrentMap(adapter.getCurrentDir().getAbsolutePath());
		}
		else
		{
			Scanner_Manager.removePathFromCurrentMap(adapter.getCurrentDir().getAbsolutePath());
		}
		adapter.notifyDataSetChanged();
	}
	
	//从文件夹选择窗口退出,涉及到上一个Activity.onActivityResult的传递
	protected void cancel()
	{
		// Only the chooser mode reports a result; mode 0 just closes.
		if(this.scanMode == 1)
		{
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
	}

	protected void confirmSelection()
	{
		if(scanMode == 0)
		{
			// Copies the cache keys, saves them, and starts a scan over them before closing.
			Scanner_Manager.enabled = true;
			// 保存当前配置
			ArrayList<String> folderList = KasUtil.keysToList(Scanner_Manager.getPathCache());
			SharedPreference_Manager.getInstance().savePathList(folderList);
			//加载新Scan路径
			Scanner_Manager.startScan(getApplicationContext(),folderList);
		}
		else if(scanMode == 1)
		{
			FolderListAdapter adapter = (FolderListAdapter) listView.getAdapter();
			File path = adapter.getCurrentDir();
			// A directory that cannot be written is refused with a toast. The early return keeps
			// the activity open.
			if(path.canWrite())
			{
				Intent data = new Intent();
		        data.putExtra("com.jalvebex.video.Activity_Scan_FolderChooser", path.getAbsolutePath());
		        setResult(Activity.RESULT_OK, data);
			}
			else
			{
				Toast.makeText(this, getString(R.string.str_scan_readonly), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		finish();
	}

	@Override
	protected void onDestroy()
	{
		// Drops the references to the directory and the list view as the activity is destroyed.
		currentDir = null;
		listView = null;
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Unregisters with the id saved in onResume, so messages arrive only while the activity is
		// resumed.
		MsgManager.getInstance().removeCallback(this.msgRegistrationId);
		paused = true;
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		this.msgRegistrationId = MsgManager.getInstance().addCallback(this);
		paused = false;
		super.onResume();
		kasAnalyse.logSimpleEvent("VIEW_Scan");
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Ignores SimpleAdapter's own data and supplies its own count and row views from a sorted
	 * CustomFile array. It also handles row clicks for navigation.
	 */
	public class FolderListAdapter extends SimpleAdapter implements AdapterView.OnItemClickListener
	{
		int itemCount;
		Context context;
		CustomFile[] files;
		File currentDir = null;
		LayoutInflater inflater;

		public FolderListAdapter(Context context, File file)
		{
			// Passes no data or layout to the superclass; getCount and getView supply everything.
			super(context, (List<? extends Map<String, ?>>) null, 0, (String[]) null, (int[]) null);

			this.currentDir = file;
			this.context = context;
			this.files = null;
			File[] files = null;
			//如果是选择Scan目录,那么列表除了文件夹不需要显示其它文件
			if(Activity_Scan.this.scanMode == 0)
			{
				// Mode 0 lists files through Scanner_Manager.listFiles, while mode 1 lists only
				// folders.
				files = Scanner_Manager.listFiles(file);
			}
			else//scanMode == 1
			{
				files = Scanner_Manager.listFolders(file);
			}
			if (files != null)
			{
				this.files = new CustomFile[files.length];
				for(int i = 0 ; i < files.length ; i++)
				{
					// folder holds the scanned state at build time. special records whether the
					// entry is a directory, which getView uses to choose the icon.
					this.files[i] = new CustomFile(files[i].getAbsolutePath());
					this.files[i].folder = isFolderScanned(files[i]);
					this.files[i].special = files[i].isDirectory();
				}
			}
			if (this.files != null)
			{
				Arrays.sort(this.files, new FileComparator());
				KasLog.info("Activity_Scan", this.files.toString());
			}
			if (this.files != null)
			{
				// Adds one row for the up entry when there is one. Four entries under /sdcard give
				// 5 rows; four entries under "/" give 4.
				this.itemCount = this.files.length + (hasParentItem ? 1 : 0);
			}
			else
			{
				this.itemCount = (hasParentItem ? 1 : 0);
			}
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return this.itemCount;
		}

		/* (non-Javadoc)
		 * @see android.widget.SimpleAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			KasLog.info("Activity_Scan", "getView:1 , convertview:" + convertView);
			ViewHolder viewHolder = null;
			// Reuses a recycled row's ViewHolder from its tag rather than looking up its views
			// again.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.list_folder_item, null);
				viewHolder = new ViewHolder();
				viewHolder.fileName = ((TextView) convertView.findViewById(R.id.fileName));
				viewHolder.icon = ((ImageView) convertView.findViewById(R.id.icon));
				viewHolder.checkBox = ((CheckBox) convertView.findViewById(R.id.check));
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			//当前位置不是根目录"/"
			if (hasParentItem)
			{
				// Row 0 is the up row and has no checkbox.
				if (position == 0)
				{
					viewHolder.checkBox.setVisibility(View.GONE);
					viewHolder.icon.setBackgroundResource(R.drawable.back_cover);
					if(Activity_Scan.this.scanMode == 1)
					{
						// In chooser mode the up row shows the current directory's display path
						// instead of a generic label.
						String fileName = KasUtil.getDisplayPath(currentDir.getAbsolutePath());
						viewHolder.fileName.setText(fileName);
					}
					else
					{
						viewHolder.fileName.setText(R.string.str_dir_up);
					}
				}
				else
				{
					// Shifted by one because row 0 is the up row.
					final CustomFile customFile = files[position - 1];
					if(scanMode == 0)
					{
						boolean checked = isFolderScanned(customFile);
						// The old listener is removed before setChecked. Otherwise a recycled
						// row's listener for another file would fire and change the cache.
						viewHolder.checkBox.setOnCheckedChangeListener(null);
						viewHolder.checkBox.setChecked(checked);

						viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
							{
								onFolderScanChanged(customFile,isChecked);
							}
						});
						viewHolder.checkBox.setVisibility(View.VISIBLE);
					}
					else
					{
						viewHolder.checkBox.setVisibility(View.GONE);
					}
					if (customFile.special)
					{
						viewHolder.icon.setBackgroundResource(R.drawable.folder_cover);
					}
					else
					{
						viewHolder.icon.setBackgroundResource(R.drawable.video_cover);
					}
					viewHolder.fileName.setText(customFile.getName());
				}
			}
			//当前位置是根目录
			else
			{
				// At "/" there is no up row, so positions map straight onto the array.
				final CustomFile customFile = files[position];
				if(scanMode == 0)
				{
					boolean checked = isFolderScanned(customFile);
					viewHolder.checkBox.setOnCheckedChangeListener(null);
					viewHolder.checkBox.setChecked(checked);

					viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							onFolderScanChanged(customFile,isChecked);
						}
					});
					viewHolder.checkBox.setVisibility(View.VISIBLE);
				}
				else
				{
					viewHolder.checkBox.setVisibility(View.GONE);
				}
				if (customFile.special)
				{
					viewHolder.icon.setBackgroundResource(R.drawable.folder_cover);
				}
				else
				{
					viewHolder.icon.setBackgroundResource(R.drawable.video_cover);
				}
				viewHolder.fileName.setText(customFile.getName());
			}
			return convertView;
		}
		public File getCurrentDir()
		{
			return this.currentDir;
		}

		public File[] getFiles()
		{
			return files;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (hasParentItem)
			{
				if (position == 0)
				{
					// Activity_Scan 的listview
					FolderListAdapter folderlistadapter = (FolderListAdapter) listView.getAdapter();
					File currentDir = folderlistadapter.getCurrentDir();
					// There is no parent at the top, and the click is then ignored.
					File parentFile = currentDir.getParentFile();
					if (parentFile != null)
					{
						if ((parentFile != null) && (parentFile.isDirectory()))
						{
							// Detaches the old adapter before loadDirectory installs a fresh one
							// for the parent.
							setListAdapter(null);
							listView.setOnItemClickListener(null);
							loadDirectory(parentFile);
						    KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:2");
							refreshRootCheckState();
						}
						else
						{
							KasLog.error("Activity_Scan", "file is file or null");
						}
					}
				}
				else
				{
					CustomFile customFile = files[position - 1];
					if ((customFile != null) && (customFile.isDirectory()))
					{
						// An unreadable directory is not entered; only a toast is shown, and only
						// while the activity is not paused.
						if (customFile.canRead())// 可读
						{
							listView.setAdapter(null);
							listView.setOnItemClickListener(null);
							loadDirectory(customFile);
						    KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:3");
							refreshRootCheckState();
						}
						else
						{
							if(Activity_Scan.this.paused == false)
							{
								Toast.makeText(Activity_Scan.this.getApplicationContext(), R.string.str_cannot_open_dir, Toast.LENGTH_SHORT).show();
							}
						}
					}
					else
					{
						KasLog.error("Activity_Scan", "file is file or null");
					}
				}
			}
			//根目录没有上一级
			else
			{
				CustomFile customFile = files[position];
				if ((customFile != null) && (customFile.isDirectory()))
				{
					if (customFile.canRead())// 可读
					{
						listView.setAdapter(null);
						listView.setOnItemClickListener(null);
						loadDirectory(customFile);
					    KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:4");
						refreshRootCheckState();
					}
					else
					{
						if(Activity_Scan.this.paused == false)
						{
							Toast.makeText(Activity_Scan.this.getApplicationContext(), R.string.str_cannot_open_dir, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else
				{
					KasLog.error("Activity_Scan", "file is file or null");
				}
			}
		}

		/**
		 * Updates the cache for the clicked row, then resyncs the header, which may change when
		 * the current directory's state depends on the row.
		 */
		private void onFolderScanChanged(File path, final Boolean checked)
		{
			if (checked)
			{
				Scanner_Manager.setPathToCurrentMap(path.getAbsolutePath());
			}
			else
			{
				Scanner_Manager.removePathFromCurrentMap(path.getAbsolutePath());
			}
		    KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:5");
			refreshRootCheckState();
			KasLog.info("Activity_Scan", "[OnFolderScannerChanged]  mCurrentMap:" + Scanner_Manager.getPathCache().toString());
		}
	}

	/**
	 * Caches a row's three child views in the row's tag.
	 */
	static class ViewHolder
	{
		TextView fileName;
		ImageView icon;
		CheckBox checkBox;
	}

	/**
	 * In mode 0, returns true when the path or any of its ancestors is in the cache. Mode 1 and a
	 * null path give false.
	 */
	private boolean isFolderScanned(File path)
	{
		boolean bRet = true;
		if (path==null)
		{
			bRet = false;
		}
		else if(scanMode != 0)
		{
			bRet = false;
		}
		else if (Scanner_Manager.getPathCache().containsKey(path.getAbsolutePath()))
		{
			bRet = true;
		}
		else
		{
			// 看上层路径是否已被Scan
			String pathString = path.getAbsolutePath();
			pathString = pathString.trim();
			// For "/sdcard/Movies/a" the split gives ["", "sdcard", "Movies", "a"]. The loop then
			// tests "/sdcard", "/sdcard/Movies" and "/sdcard/Movies/a" in turn, and stops at the
			// first one that is cached.
			String[] strArray = pathString.split("/");
			StringBuilder sb = new StringBuilder();
			int i = 1;
			while (i < strArray.length)
			{
				sb.append("/").append(strArray[i]);
				if (Scanner_Manager.getPathCache().containsKey(sb.toString()))
				{
					bRet = true;
					break;
				}
				++i;
			}
			// The loop ran out without a match.
			if (i == strArray.length)
			{
				bRet = false;
			}
		}
		return bRet;
	}
	
	/*
	 * 是否显示scanner Root ,note:这里并不是指真正意义上的根目录
	 */
	private void refreshRootCheckState()
	{
		KasLog.info("Activity_Scan", "[checkeRootCheckState]");

		FolderListAdapter adapter = (FolderListAdapter) listView.getAdapter();
		if(null == adapter)
		{
			return;
		}
		//adapter未加载完全的不处理
		if(null == adapter)
		{
			return;
		}
		File currentDir = adapter.getCurrentDir();
		if (currentDir.getAbsolutePath().equalsIgnoreCase("/"))
		{
			boolean allScanned = true;
			File[] files = Scanner_Manager.listFiles(currentDir);
			for(int i=0;files != null && i<files.length;++i)
			{
				if(!isFolderScanned(files[i]))
				{
					allScanned = false;
					break;
				}
			}
			// The listener is removed so this programmatic tick does not add or remove the path.
			// It is then restored as this activity.
			allCheckBox.setOnCheckedChangeListener(null);
			allCheckBox.setChecked(allScanned);
			allCheckBox.setOnCheckedChangeListener(this);
		}
		else
		{
			boolean checked = isFolderScanned(currentDir);
			allCheckBox.setOnCheckedChangeListener(null);
			allCheckBox.setChecked(checked);
			allCheckBox.setOnCheckedChangeListener(this);
		}
	}
	/**
	 * 根据文件列表情况设置empty view的是否显示
	 * @param bShow
	 */
	private void showEmptyView(boolean bShow,String statusView)
	{
		// The empty view text is set only when showing; hiding leaves the text as it was.
		if(bShow)
		{
			findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_empty)).setText(statusView);
		}
		else
		{
			findViewById(R.id.empty_view).setVisibility(View.GONE);
		}
	}
	/**
	 * Consume message
	 * @param msg
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.info("Activity_Scan","msg:"+msg.getType());
		// Storage loss moves the view to "/", and storage return moves it back to the storage
		// root, each by rebuilding the adapter.
		switch (msg.getType())
		{
		case EVENT_SDCARD_NOTAVALAIBLE:
			{
				currentDir = new File("/");
				listView.setAdapter(null);
				listView.setOnItemClickListener(null);
				loadDirectory(currentDir);
				refreshRootCheckState();
			}
			break;
		case EVENT_SDCARD_AVALAIBLE:
			{
				String sdcardPath = KasGlobalDef.storageRoot;
		        currentDir = new File(sdcardPath);
				listView.setAdapter(null);
				listView.setOnItemClickListener(null);
				loadDirectory(currentDir);
				refreshRootCheckState();
			}
			break;
		default:
		}
	}
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 响应返回键，返回上一级目录
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		KasLog.info("Activity_Scan","[onKeyDown]");
		switch(keyCode){
			// Back walks up one directory and returns false, so the activity stays open. Only when
			// there is no parent does the key go to the default handling.
			case KeyEvent.KEYCODE_BACK:{
				// Activity_Scan 的listview
				FolderListAdapter folderlistadapter = (FolderListAdapter) listView.getAdapter();
				File currentDir = folderlistadapter.getCurrentDir();
				File parentFile = currentDir.getParentFile();
				if (parentFile != null)
				{
					if ((parentFile != null) && (parentFile.isDirectory()))
					{
						setListAdapter(null);
						listView.setOnItemClickListener(null);
						loadDirectory(parentFile);
					    KasLog.info("Activity_Scan", "checkAllCheckBoxCtrState:6");
						refreshRootCheckState();
					}
					else
					{
						KasLog.error("Activity_Scan", "file is file or null");
					}
				}
				else
				{
					//不能再向上了,退出
					return super.onKeyDown(keyCode, event);
				}
				return false;
			}
			default:
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * The header's listener once refreshRootCheckState has installed it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		setCurrentFolderScanned(isChecked);
	}
}
