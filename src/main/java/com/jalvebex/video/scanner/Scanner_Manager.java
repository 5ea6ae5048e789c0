/*
 * Static holder for a background media scan and a path set. startScan replaces any scanner with
 * one over the given directories, filtered by DirectoryFilter and the video suffixes, reporting to
 * OnScanningNotifyImpl. The path cache maps paths to null and acts as a set: setPathToCurrentMap
 * adds a folder, drops its descendants and collapses a fully cached group of siblings into their
 * parent, while removePathFromCurrentMap removes one, expanding a cached ancestor into its other
 * children. listFiles and listFolders return null for a null argument or a failed listing.
 */
package com.jalvebex.video.scanner;

import android.content.Context;
import android.os.Environment;

import com.jalvebex.common.scanner.Scanner;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 文件夹扫描管理类
 */
public class Scanner_Manager {
	private static final String logTag = KasLog.identity("ScannerManager");
	public static boolean enabled = false;
	/** True from startScan until OnScanningNotifyImpl hears that the scan finished or was cancelled. */
	public static boolean isScanning = false;
	/**
	 * 路径缓存
	 */
	private static HashMap<String, String> pathCache = new HashMap<String, String>();
	/** 扫描对象 */
	private static Scanner scanner = null;
	/** 控制是否显示隐藏文件夹 .开始的文件夹 */
	private static boolean showHidden = false;


	/** 启动文件扫描  */
	public static void startScan(Context context, ArrayList<String> dirs){
		// Built before the null check so the empty case can still report a finished scan.
		OnScanningNotifyImpl stateListener = new OnScanningNotifyImpl(context);
		// Any existing scanner is stopped and dropped before a new one is made.
		if(scanner != null)
		{
			scanner.stop();
			scanner = null;
		}
		if(dirs != null && dirs.size() > 0){
			scanner = new Scanner(Environment.getDataDirectory().toString()
					+ "/data/com.jalvebex.video/");
			scanner.setPaths(dirs);
			DirectoryFilter df = new DirectoryFilter();
			scanner.addFilter(df);
			scanner.setSuffixes(KasGlobalDef.videoExtensions);
			scanner.setListener(stateListener, 1);
			scanner.start();
		}else{
			// A null or empty list counts as a finished scan, so the listener still hears of
			// completion.
			stateListener.onScanFinished(null);
			KasLog.error(logTag, "dir null or length = 0");
		}
	}
	
	/**
	 * 清除路径缓存并停止扫描
	 */
	public static void clearAll()
	{
		if(pathCache != null)
		{
			pathCache.clear();
			pathCache = null;
		}
		if(scanner != null)
		{
			scanner.stop();
			scanner = null;
		}
	}
	/**
	 * 停止扫描
	 */
	public static void stopScan()
	{
		// Unlike clearAll, keeps the scanner reference and the path cache.
		if(scanner != null)
		{
			scanner.stop();
		}
	}
	/**
	 * 判断是否正在扫描
	 */
	public static boolean isScanning()
	{
		return isScanning;
	}
	/**
	 * 枚举目录（子目录）
	 */
	public static File[] listFolders(File f) {
		File[] fs = null;
		
		if (f == null)
		{
			return fs;
		}
		// 枚举子目录
		FileFilter mff = new CustomFolderFilter();
		// Any exception gives null, as does File.listFiles itself for a non-directory or an I/O
		// error.
		try
		{
			fs = f.listFiles(mff);
		}catch(Exception e)
		{
		}
		return fs;
	}

	/**
	 * 枚举文档和目录
	 */
	public static File[] listFiles(File f)
	{
		File[] fs = null;
		
		if (f == null)
		{
			return fs;
		}
		// 枚举
		FileFilter mff = new CustomFileFilter();
		try
		{
			// Any exception gives null, as does File.listFiles itself for a non-directory or an
			// I/O error.
			fs = f.listFiles(mff);
		}catch(Exception e)
		{
			
		}
		return fs;
	}

	/**
	 * 获取路径缓存
	 */
	public static HashMap<String, String> getPathCache() {
		return pathCache;
	}

	/**
	 * 设置路径缓存
	 */
	public static void setPathCache(HashMap<String, String> pathCache) {
		Scanner_Manager.pathCache = pathCache;
	}

	/**
	 * 设置当前路径
	 */
	public static void setPathToCurrentMap(String path) {
		// A path already in the set changes nothing; adding "/" replaces the whole set with the
		// root's listed children instead of "/" itself.
		KasLog.info(logTag, "[setPathToCurrentMap]");
		if (path == null)
		{
			return;
		}
		if (pathCache.containsKey(path))
		{
			return;
		}
		if (path.equalsIgnoreCase("/"))
		{
			clearCurrentMap();
			File[] files = listFiles(new File(path));
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					pathCache.put(files[i].getAbsolutePath(), null);
				}
			}
		}
		else
		{
			// 删除改路径或其子路径上所有映射
			removePrefixEntries(path);
			// 添加改路径映射
			pathCache.put(path, null);
			// If this completes the set of the parent's children, they collapse into the parent,
			// and the same check then repeats one level up.
			refreshParentEntries(path);
		}
	}

	/**
	 * 移除单一路径
	 */
	public static void removePathFromCurrentMap(String path)
	{
		KasLog.info(logTag, "[removePathToCurrentMap] " + path);
		// Removing the root empties the set.
		if (path.equalsIgnoreCase("/"))
		{
			clearCurrentMap();
			return;
		}
		if (!(pathCache.containsKey(path)))
		{
			// If the parent is cached it is replaced by its other children; if not, it is first
			// removed the same way. E.g. with /a cached, removing /a/b/c leaves /a's children
			// except /a/b plus /a/b's children except /a/b/c. With no cached ancestor, the
			// recursion reaches "/", clears the set and adds the siblings along the chain.
			File fileParent = new File(path).getParentFile();
			if (fileParent != null)
			{
				if(pathCache.containsKey(fileParent.getAbsolutePath()))//父目录已缓存
				{
					pathCache.remove(fileParent.getAbsolutePath());
				}
				else
				{
					removePathFromCurrentMap(fileParent.getAbsolutePath());
				}
				File[] files = listFiles(fileParent);
				if(files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						if (!(files[i].getAbsolutePath().equalsIgnoreCase(path)))
						{
							pathCache.put(files[i].getAbsolutePath(), null);
						}
					}
				}else
				{
					KasLog.error(logTag, "files is null");
				}
			}
			else
			{
				// With no parent, only the path itself is dropped.
				pathCache.remove(path);
			}
		}
		else
		{
			if(path.equalsIgnoreCase("/"))
			{
				File[] files = listFiles(new File("/"));
				if(files != null)
				{
					for (int i = 0; i < files.length; i++)
					{
						pathCache.remove(files[i].getAbsolutePath());
					}
				}
			}else
			{
				pathCache.remove(path);
			}
		}
	}

	public static boolean isShowHidden() {
		return showHidden;
	}

	/**
	 * 清除路径缓存
	 */
	private static void clearCurrentMap() {
		Iterator<String> iterator = pathCache.keySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
			iterator.remove();
		}
	}

	/**
	 * 移除以path为前缀的路径
	 */
	private static void removePrefixEntries(String path) {
		Iterator<String> iterator = pathCache.keySet().iterator();
		while (iterator.hasNext()) {
			// The path itself or a path below it, e.g. clearing for /a/b drops /a/b/c.
			String key = iterator.next();
			// The "/" suffix keeps /a/bc from matching when clearing for /a/b.
			if (key.equals(path) || key.startsWith(path + "/"))
			{
				iterator.remove();
			}
		}

	}

	/**
	 * 更新父文件夹
	 */
	private static void refreshParentEntries(String path)
	{
		// Counts cached children of the parent up to the first gap; only when all are cached and
		// there is at least one are they removed and the parent added. E.g. /a with children /a/x
		// and /a/y, both cached, becomes just /a.
		File file = new File(path);
		File parent = file.getParentFile();
		if(parent != null)
		{
			File[] files = Scanner_Manager.listFiles(parent);
			if(files != null)
			{
				int i = 0;
				for(int j = 0; j < files.length; j++)
				{
					if(pathCache.containsKey(files[j].getAbsolutePath()))
					{
						i++;
					}
					else
					{
						break;
					}
				}
				if(i == files.length && i != 0)
				{
					for(int j = 0; j < files.length; j++)
					{
						pathCache.remove(files[j].getAbsolutePath());
					}
					setPathToCurrentMap(parent.getAbsolutePath());
				}
			}
		}
	}
	
}
