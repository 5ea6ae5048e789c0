/*
 * Copies a bundled asset into a directory once and extracts zip archives to disk. copyAssetFile
 * does nothing when the target file already exists; otherwise it streams the asset through
 * copyStream. unzipFile walks every entry, rejects any whose canonical path falls outside the
 * output directory via isInsideDirectory, creates directories as needed and writes each file
 * entry. Both public methods close their streams in finally blocks, so an exception mid-copy still
 * releases them.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class FileUtils {
	/**
	 * 将assets文件复制到指定目录
	 * @param context
	 * @param fileName
	 * @param dir
	 * @throws IOException
	 */
	public static void copyAssetFile(Context context, String fileName, String dir) throws IOException{
		// Existence of dir/fileName is the only check, so an existing file is kept even if its
		// content differs from the asset.
		File file = new File(dir + File.separator + fileName);
		if(file == null || !file.exists()){
			InputStream inputStream = context.getAssets().open(fileName);
			OutputStream out = null;
			try {
			file = new File(dir);
			// mkdir creates only the last path level, so the parent of dir must already exist or
			// the FileOutputStream below fails.
			if(file != null && !file.exists()) file.mkdir();
			
			File outPath = new File(dir, fileName);
			out = new FileOutputStream(outPath);
			copyStream(inputStream, out);
			inputStream.close();
			out.flush();
			out.close();
			} finally {
				try {
					inputStream.close();
				} finally {
					if(out != null) out.close();
				}
			}
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1; the caller opens and closes both streams.
	 */
	private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException{
		byte[] buffer = new byte[1024];
		int c = 0;
		while((c = inputStream.read(buffer)) != -1){
			outputStream.write(buffer, 0, c);
		}
	}
	
	/**  
     * 直接读取zip压缩文件中的文件  
     * @param zipFile  
     * @param outputDirectory  
     * @throws ZipException  
     * @throws IOException  
     */  
    @SuppressWarnings("unchecked")  
    public static void  unzipFile(File zipFile,String outputDirectory) throws ZipException, IOException{   
	    File file=new File(outputDirectory);   
	    if(!file.exists()){   
	        file.mkdirs();   
	        }   
	    ZipFile zip = new ZipFile(zipFile);   
	    try {
	    for(Enumeration entries = zip.entries(); entries.hasMoreElements();)
	    {   
	        ZipEntry entry = (ZipEntry)entries.nextElement();   
	        InputStream in = zip.getInputStream(entry);   
	        OutputStream out = null;
	        try {
	        //指定解压后的文件夹+条目名称   
	        String outPath=outputDirectory+File.separator+entry.getName();
	        // The path's characters are encoded as ISO-8859-1 bytes, and those bytes are decoded
	        // again as GB2312.
	        outPath = new String(outPath.getBytes("8859_1"), "GB2312");  
	        //判断路径是否存在,不存在则创建文件路径   
	        File outFile = null;  
	        outFile = new File(outPath);
	        // This runs before anything is created for the entry, so an entry such as ../x stops
	        // the whole extraction with an IOException, and files already written stay on disk.
	        if(!isInsideDirectory(file, outFile)){
	        	in.close();
	        	zip.close();
	        	throw new IOException("Zip entry outside target directory: " + entry.getName());
	        }
	        if(entry.isDirectory()){
	        	outFile.mkdirs();
	        	continue;
	        }
	        if(!outFile.exists()){   
	        	File outFileNot = outFile.getParentFile();
	        	if(!outFileNot.exists()){
	        		outFileNot.mkdirs();
	        	}
	        	outFile.createNewFile();
            }
	        out = new FileOutputStream(outFile);   
	        // Each file entry is copied through its own 1 MB buffer until read returns 0 or -1.
	        byte[] buf1 = new byte[1024*1024];  
	        int len1;
	        while((len1=in.read(buf1,0,buf1.length))>0){   
	            out.write(buf1,0,len1);   
  
	        }
	        in.close();   
	        out.close();   
	        } finally {
	        	try {
	        		in.close();
	        	} finally {
	        		if(out != null) out.close();
	        	}
	        }
	    }   
	    } finally {
	        zip.close();   
	    }
	}

	private static boolean isInsideDirectory(File directory, File target) throws IOException{
		String base = directory.getCanonicalPath();
		// The trailing separator makes the prefix test match whole path segments: with base /a/1/,
		// a target of /a/10/x does not start with it and is rejected, although it does start with
		// /a/1.
		if(!base.endsWith(File.separator)){
			base = base + File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}
}
