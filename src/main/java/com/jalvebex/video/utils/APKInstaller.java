package com.jalvebex.video.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.webdownload.WebDownloadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

/**
 * Copies a split APK archive from assets into the thumb cache directory and starts its install,
 * unless the target package is already on the device.
 */
public class APKInstaller
{
	private static final String apkPath = KasGlobalDef.thumbCacheDir + "ximalayatingshu.apk";
	
	public static void installFromAssets(final Context context)
	{
		if(context == null)
			return;
		
		boolean installed = isPackageInstalled(context,"com.ximalaya.ting.android");
		
		if(installed)
		{
			KasLog.debug("AssetsInstaller", "APK was already installed");
			return;
		}
		
		// Copying and unzipping run on the AsyncTask worker thread. The install is started from
		// onPostExecute, on the UI thread.
		AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				return copyInBackground(params);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				onCopyFinished(result);
			}
			
			protected Boolean copyInBackground(String... params) {
				// Reads the asset parts "ximalayatingshu.zip.001" through ".010" in order as one
				// stream.
				return copySplitAssetZip(context,apkPath, "ximalayatingshu.zip", 10);
			}
			
			protected void onCopyFinished(Boolean result)
			{
				super.onPostExecute(result);
				if(result)
				{
					WebDownloadUtil.installApk(new File(apkPath),context);
				}
				else
				{
					KasLog.error("AssetsInstaller","copy assets file fail!");
				}
			}
		};
		task.execute(new String[]{});
	}
	
	/**
	 * Scans every installed package in turn. A null packageName always gives false.
	 */
	private static boolean isPackageInstalled(Context context, String packageName) {

		boolean installed = false;
		PackageManager pm = context.getPackageManager();  
		List<PackageInfo> packageInfos =  pm.getInstalledPackages(0);  
		for(PackageInfo packageInfo:packageInfos){   
			String packname = packageInfo.packageName;    
			if (packageName!=null && packageName.equals(packname))
			{
				installed = true;
				break;
			}
		}  
		return installed;
	}
	
	/**
	 * 解压assets的zip压缩文件到指定目标
	 * @param context 上下文对象
	 * @param targetPath 压缩文件要解压的目标地址
	 * @param multiFileName  多个要合并的文件的名字
	 * @param fileCount 分卷文件的数量
	 * @return 解压是否成功
	 */
	private static boolean copySplitAssetZip(final Context context, String targetPath, final String multiFileName, int fileCount)
	{
		if(context == null || targetPath == null)return false;
		if(multiFileName == null)return false;

		File targetFile = new File(targetPath);
		// An existing file at the target path counts as a finished copy. It is returned as success
		// without being rewritten.
		if (targetFile != null && targetFile.exists())
		{
			KasLog.debug("AssetsInstaller", "APK was already copied to SDCard");
			return true;
		}

		AssetManager am = context.getAssets();
		if(am == null)return false;

		InputStream is = null;
		for(int i = 1; i <= fileCount; i++)
		{
			// "%03d" zero-pads the part number: i = 1 gives "ximalayatingshu.zip.001", and i = 10
			// gives "ximalayatingshu.zip.010".
			String filename = String.format(multiFileName+".%03d", i);
			
			try
			{
				InputStream is1 = am.open(filename);
				// Each part is chained after the previous ones, so the bytes read as one
				// continuous archive. If any part fails to open, the whole copy fails.
				if(is != null)
				{
					is = new SequenceInputStream(is, is1);
				}
				else
				{
					is = is1;
				}
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				return false;
			}
		}
		// A fileCount of 0 or less opens nothing and ends here.
		if(is == null)return false;
		
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(targetPath);
		}
		catch (FileNotFoundException e1)
		{
			e1.printStackTrace();
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}
		ZipInputStream zis = new ZipInputStream(is);
		try
		{
			extractZip(zis, fos);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Removes the partial output so the exists check above will not accept it on the next
			// run.
			if(targetFile != null && targetFile.exists())
			{
				targetFile.delete();
			}
			return false;
		}
		finally
		{
			if(zis != null)
			{
				try
				{
					zis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
			}
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
		}
		return true;
	}
	
	/**
	 * zip文件解压
	 * @param zis 压缩文件输入流
	 * @param fos 解压输出流
	 * @throws IOException
	 */
	private static void extractZip(ZipInputStream zis,OutputStream fos) throws IOException
	{
		// Every entry is appended to the same output stream, so the archive is expected to hold a
		// single entry: the APK.
		while(zis.getNextEntry() != null)  
		{  
			int len;  
			byte[] temp = new byte[1024];  
			while (-1 != (len = zis.read(temp)))  
			{  
				fos.write(temp, 0, len);  
			}  
		}
		zis.closeEntry();
	}
}
