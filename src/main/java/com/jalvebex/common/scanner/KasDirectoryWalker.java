package com.jalvebex.common.scanner;

import org.apache.commons.io.DirectoryWalker;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Walks the root folders of a scan and reports to an OnScanningNotify: each folder as it is
 * entered, listed and left, the files whose names end with one of the suffixes in batches of at
 * most max, and at the end the folders (buckets) holding such files. A cancelled walk ends with
 * onBatchFound(null).
 */
public class KasDirectoryWalker extends DirectoryWalker<String>
{
	private final OnScanningNotify notify;
	private final int max;
	private final List<String> batch = new ArrayList<String>();
	private final List<String> buckets = new ArrayList<String>();
	private volatile boolean cancelled = false;

	/**
	 * filter applies to folders and files alike, dir to folders only and suffix to files only; a
	 * null filter lets everything through.
	 */
	public KasDirectoryWalker(OnScanningNotify notify, IOFileFilter filter, SuffixFileFilter suffix,
			IOFileFilter dir, int max)
	{
		super(FileFilterUtils.and(orTrue(filter), orTrue(dir)), FileFilterUtils.and(orTrue(filter), orTrue(suffix)), -1);
		this.notify = notify;
		this.max = max > 0 ? max : 1;
	}

	private static IOFileFilter orTrue(IOFileFilter f)
	{
		return f != null ? f : TrueFileFilter.INSTANCE;
	}

	/** Walks each root in turn, adding the paths of the files found to results. */
	public void walk(List roots, List results)
	{
		if (roots != null)
		{
			for (Object root : roots)
			{
				if (cancelled)
				{
					break;
				}
				File dir = new File(String.valueOf(root));
				if (!dir.isDirectory() || !dir.canRead())
				{
					notify.onDirectoryError(dir.getPath());
					continue;
				}
				try
				{
					walk(dir, results);
				}
				catch (CancelException e)
				{
					break;
				}
				catch (IOException e)
				{
					notify.onDirectoryError(dir.getPath());
				}
			}
		}
		flush();
		notify.onBatchFound(cancelled ? null : new ArrayList<String>(buckets));
	}

	public void cancel()
	{
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	@Override
	protected boolean handleIsCancelled(File file, int depth, Collection<String> results)
	{
		return cancelled;
	}

	@Override
	protected void handleDirectoryStart(File directory, int depth, Collection<String> results)
	{
		notify.onDirectoryStart(directory.getPath());
	}

	@Override
	protected File[] filterDirectoryContents(File directory, int depth, File... files)
	{
		if (files == null)
		{
			notify.onDirectoryError(directory.getPath());
			return null;
		}
		List<String> dirs = new ArrayList<String>();
		for (File f : files)
		{
			if (f.isDirectory())
			{
				dirs.add(f.getPath());
			}
		}
		notify.onDirectoryScanned(directory.getPath(), dirs);
		return files;
	}

	@Override
	protected void handleFile(File file, int depth, Collection<String> results)
	{
		results.add(file.getPath());
		String bucket = file.getParent();
		if (bucket != null && !buckets.contains(bucket))
		{
			buckets.add(bucket);
		}
		batch.add(file.getPath());
		if (batch.size() >= max)
		{
			flush();
		}
	}

	@Override
	protected void handleDirectoryEnd(File directory, int depth, Collection<String> results)
	{
		flush();
		notify.onDirectoryFinished(directory.getPath());
	}

	/** Hands the files not yet reported to the listener. */
	private void flush()
	{
		if (!batch.isEmpty())
		{
			notify.onFilesFound(new ArrayList<String>(batch));
			batch.clear();
		}
	}
}
