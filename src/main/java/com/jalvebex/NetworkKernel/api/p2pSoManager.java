/*
 * Keeps a native library file in the app's ini directory up to date. On start-up a pending
 * downloaded zip is unpacked into place, or, if no library file exists, one is rebuilt from two
 * split zip assets. Creating the singleton starts a background thread that reads the stored
 * version (asking the network engine when it is zero or less), queries the update server with it,
 * and downloads any offered zip. A download is applied only on a later initP2PSoMgr call, which
 * releases the old instance, unpacks, then creates a new instance. A stored version of 0 means the
 * version must be read again.
 */
package com.jalvebex.NetworkKernel.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipInputStream;

public class p2pSoManager
{
	/**
	 * Final library path; the temp paths let a new file be written fully before it replaces the
	 * live one by rename.
	 */
	public static final String SO_FILE_NAME = KasGlobalDef.iniDir + "libkx_jni.so";
	private static final String SO_FILE_NAME_TMP = KasGlobalDef.iniDir + "libkx_jni.sotmp";
	private static final String ZIP_FILE_NAME = KasGlobalDef.iniDir + "libkx_jni.zip";
	private static final String ZIP_FILE_NAME_TMP = KasGlobalDef.iniDir + "libkx_jni.ziptmp";
	private static final String ASSET_FILE = "libkx_jni.zip";
	private static final String TAG = "p2pSoManager";
	// 单例
	private static p2pSoManager mInstance = null;
	// 更新线程,只更新一次
	private Thread mUpdateThread = null;

	/**
	 * Constructing an instance starts the update check, so each new instance may go to the
	 * network.
	 */
	public p2pSoManager()
	{
		getUpdateVersion();
	}

	/**
	 * Order matters: the old instance's update thread is stopped before the library is swapped,
	 * and the asset copy runs only when neither the existing nor a freshly unzipped library file
	 * is present.
	 */
	public static void initP2PSoMgr(Context ctx)
	{
		// 先释放原来so的访问资源
		ReleaseInstance();
		// 应用更新so
		ApplyUpdateSo();
		// 如果so文件不存在，从assets拷贝 
		File f = new File(SO_FILE_NAME);
		if(!f.exists())
		{
			CopyAssetPatch(ctx);
		}
		// 创建实例
		initParser();
	}

	private static void ApplyUpdateSo()
	{
		KasLog.debug(TAG, "ApplyUpdateSo <-----");
		// 拷贝so
		File zipfile = new File(ZIP_FILE_NAME);
		// The zip only appears at this path after a complete download in downloadNewVersion, so
		// its presence means an update is waiting to be applied.
		if(zipfile.exists())
		{
			// unzip so
			FileOutputStream fos = null;
			InputStream is = null;
			ZipInputStream zis = null;
			try
			{
				fos = new FileOutputStream(SO_FILE_NAME_TMP);
				is = new FileInputStream(zipfile);
				zis = new ZipInputStream(is);
				// Every entry of the zip is appended into the one temp file.
				copyFile(zis, fos);
				// 删除原zip
				zipfile.delete();					
			}
			catch(Exception exception)
			{
				// 申请不到拷贝资源，则删除zip，后面重新下载
				zipfile.delete();					
				// 删除临时so，防止版本重新申请
				File tmpso = new File(SO_FILE_NAME_TMP);
				tmpso.delete();
				// 设置需要重新获取版本
				SharedPreference_Manager.getInstance().setP2psoVersion(0);
			}
			finally
			{
				try
				{
					if(null != fos)
						fos.close();

					if(null != is)
						is.close();

					if(null != zis)
						zis.close();

				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
			}
			// 重命名,这里so和so.tmp在一个目录，如果不在一个目录，这里请重新写
			File softmp = new File(SO_FILE_NAME_TMP);
			// If unzipping failed the temp file was deleted in the catch, so the current library
			// is left in place.
			if(softmp.exists())
			{
				File comaredf = new File(SO_FILE_NAME);
				if(comaredf.exists())
				{
					comaredf.delete();
				}
				softmp.renameTo(comaredf);
			}
		}
		KasLog.debug(TAG, "ApplyUpdateSo ----->");
	}

	private static void initParser()
	{
		KasLog.debug(TAG, "start init p2pSoManager");
		mInstance = new p2pSoManager();
		KasLog.debug(TAG, "end init p2pSoManager");
	}

	/**
	 * Creates an instance only when none exists; creation also starts an update check.
	 */
	public static p2pSoManager Instance()
	{
		if(null == mInstance)
		{
			mInstance = new p2pSoManager();
		}
		return mInstance;
	}

	public static void ReleaseInstance()
	{
		if(null != mInstance)
		{
			mInstance.Release();
			mInstance = null;
		}
	}

	/**
	 * Only sets the thread's interrupt flag; the runnable never checks it, so a query or download
	 * already running carries on.
	 */
	private void Release()
	{
		if(null != mUpdateThread)
		{
			if(mUpdateThread.isAlive())
			{
				mUpdateThread.interrupt();
			}
			mUpdateThread = null;
		}
	}

	/**
	 * Returns false on a null context, missing assets or any I/O failure; the existing library is
	 * deleted first, so a failure after that leaves no library file.
	 */
	public static boolean CopyAssetPatch(Context context)
	{
		if(null == context)
			return false;
		AssetManager am = context.getAssets();
		if(null == am)
			return false;
		InputStream is = null;
		FileOutputStream fos = null;
		try
		{
			String str = SO_FILE_NAME;
			File file = new File(str);
			if(file.exists())
			{
				// 如果目标文件已存在，先删除
				file.delete();
			}
			fos = new FileOutputStream(str);
			// Opens parts 1 and 2, e.g. "libkx_jni.zip.001" and "libkx_jni.zip.002", and chains
			// them so the split archive reads as one stream.
			for(int i = 1; i < 3; i++)
			{
				InputStream inputstream = am.open(String.format("%s.00%d", ASSET_FILE, i));
				if(null == is)
				{
					is = inputstream;
				}
				else
				{
					is = new SequenceInputStream(is, inputstream);
				}
			}
			if(null == is)
			{
				fos.close();
				return false;
			}
			ZipInputStream zis = new ZipInputStream(is);
			copyFile(zis, fos);
			is.close();
			zis.close();
			fos.close();
			// 把版本设置成0，避免与库中拷贝出来的库冲突
			SharedPreference_Manager.getInstance().setP2psoVersion(0);
			return true;
		}
		catch(Exception exception)
		{
			KasLog.error(TAG, "CopyAssetPatch exception:" + exception.getMessage());
			closeStream(fos);
			closeStream(is);
			return false;
		}

	}

	private static void copyFile(InputStream inputstream, OutputStream outputstream) throws IOException
	{
		byte abyte0[] = new byte[1024];
		do
		{
			int i = inputstream.read(abyte0);
			if(-1 == i)
				break;
			outputstream.write(abyte0, 0, i);
		}
		while(true);
	}

	/**
	 * Writes the bytes of each entry in order into one output, so a zip with several entries
	 * yields their concatenation and an empty zip writes nothing.
	 */
	private static void copyFile(ZipInputStream inputstream, OutputStream outputstream) throws IOException
	{
		while(inputstream.getNextEntry() != null)
		{
			byte[] buffer = new byte[1024];
			int count;

			while((count = inputstream.read(buffer)) != -1)
			{
				outputstream.write(buffer, 0, count);
			}
		}
		inputstream.closeEntry();

	}

	private static void closeStream(Closeable c)
	{
		if(null == c)
			return;
		try
		{
			c.close();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Returns true only when the whole body was saved and renamed to the zip path that
	 * ApplyUpdateSo looks for.
	 */
	private boolean downloadNewVersion(UpdateManager.p2pRet ret)
	{
		KasLog.debug(TAG, "downloadNewVersion start url:" + ret.url);
		URL url1;
		InputStream inputstream = null;
		FileOutputStream ou = null;
		URLConnection urlconnection;
		try
		{
			url1 = new URL(ret.url);
			urlconnection = url1.openConnection();
			long fileSize = urlconnection.getContentLength();
			KasLog.debug(TAG, "downloadNewVersion get file size:" + fileSize);
			inputstream = urlconnection.getInputStream();
			KasLog.debug(TAG, "downloadNewVersion get file stream:" + inputstream);
			if(null != inputstream)
			{
				// 下载zip包，解压的时候再拷贝
				KasLog.debug(TAG, "stream is not null");
				long downloadSize = 0L;
				File apkfile = new File(ZIP_FILE_NAME_TMP);
				if(apkfile.exists())
				{
					apkfile.delete();
				}

				ou = new FileOutputStream(apkfile);
				byte abyte0[] = new byte[1024];
				do
				{
					// With a known length, reading stops once that many bytes arrived, e.g. a
					// 3000-byte body ends when downloadSize reaches 3000; with length -1 it reads
					// until end of stream.
					if(fileSize >= 0 && downloadSize >= fileSize)
						break;
					int i = inputstream.read(abyte0, 0, 1024);
					if(-1 == i)
						break;
					downloadSize += i;
					ou.write(abyte0, 0, i);
				}
				while(true);
				// A short body, e.g. 2048 of 3000 bytes, is deleted and nothing replaces the
				// pending zip.
				if(fileSize >= 0 && downloadSize != fileSize)
				{
					// 下载的不完整，有防劫持存在,删除
					apkfile.delete();
					ou.close();
					return false;
				}
				else
				{
					// 重命名zip
					ou.close();
					File sofile = new File(ZIP_FILE_NAME);
					if(sofile.exists())
					{
						sofile.delete();
					}
					apkfile.renameTo(sofile);
					// 有更新版本，初始化
					KasConfigManager.initialized = true;
					// Version 0 makes the next check read the version from the engine again, after
					// the new library has been applied.
					SharedPreference_Manager.getInstance().setP2psoVersion(0);
					KasLog.debug(TAG, "downloadNewVersion success:" + inputstream);
					return true;
				}
			}
		}
		catch(Exception exception)
		{
			KasLog.error(TAG, "downloadApkParser exception:" + exception.toString());
			// 删除无用的文件
			new File(ZIP_FILE_NAME_TMP).delete();
			new File(ZIP_FILE_NAME).delete();// 把旧的zip删除
			SharedPreference_Manager.getInstance().setP2psoVersion(0);
			return false;
		}
		finally
		{
			closeStream(ou);
			closeStream(inputstream);
		}
		// Reached only when the connection gave no input stream.
		return false;
	}

	/**
	 * Without network this returns before any thread is created, so this instance makes no update
	 * check.
	 */
	private void getUpdateVersion()
	{
		// 如果是断网状态，则不更新
		if(!KasUtil.isNetworkAvailable())
			return;
		// 一次生命周期内只更新一次so
		if(null == mUpdateThread)
		{
			mUpdateThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// 获取版本号
					int version = SharedPreference_Manager.getInstance().getP2psoVersion();
					KasLog.debug(TAG, "p2pso version from sp=" + version);
					if(version <= 0)
					{
						// 从库里获取
						KasUtil.loadNetworkEngine();
						version = KasConfigManager.networkEngine.getVersionCode();
						KasLog.debug(TAG, "p2pso version from engine=" + version);
						// 存一下版本号，避免每次都去调用库来获取版本
						SharedPreference_Manager.getInstance().setP2psoVersion(version);
					}
					// 发起更新
					KasLog.debug(TAG, "get UpdateVersion start name=p2pso " + " ver=" + version + "  needkill=" + KasConfigManager.initialized);
					// The current version is sent as text; a null result or an empty url means
					// there is nothing to download.
					UpdateManager.p2pRet ret = UpdateManager.queryP2pSoVersion(String.valueOf(version));
					if(null != ret)
					{
						KasLog.debug(TAG, "get UpdateVersion url = " + ret.url + "  versioncode=" + ret.versionCode);
						// 返回成功,下载新版本
						if((null != ret.url) && (!ret.url.equals("")))
						{
							// 下载新版本
							downloadNewVersion(ret);
						}
					}
				}
			});
		}
		mUpdateThread.start();
	}
}
