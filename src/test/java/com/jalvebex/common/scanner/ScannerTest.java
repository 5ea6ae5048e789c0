package com.jalvebex.common.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The folder walk behind the local video scan: which files it reports, how, and when it stops. */
public class ScannerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Keeps every report, and wakes the test at the walk's last one. */
	static class Recorder implements OnScanningNotify
	{
		final List<String> started = new ArrayList<String>();
		final List<List<String>> batches = new ArrayList<List<String>>();
		final List<String> errors = new ArrayList<String>();
		List<String> buckets = Collections.singletonList("not reported");

		public void onDirectoryStart(String directory) { started.add(directory); }
		public void onDirectoryScanned(String directory, List<String> dirs) { }
		public void onFilesFound(List<String> filesList) { batches.add(filesList); }
		public void onDirectoryFinished(String directory) { }
		public void onDirectoryError(String directory) { errors.add(directory); }

		public synchronized void onBatchFound(List<String> found)
		{
			buckets = found;
			notifyAll();
		}

		synchronized void await() throws InterruptedException
		{
			long end = System.currentTimeMillis() + 10000;
			while (buckets != null && buckets.size() == 1 && "not reported".equals(buckets.get(0)) && System.currentTimeMillis() < end)
			{
				wait(100);
			}
		}

		List<String> files()
		{
			List<String> all = new ArrayList<String>();
			for (List<String> b : batches)
			{
				all.addAll(b);
			}
			Collections.sort(all);
			return all;
		}
	}

	private File file(String path) throws Exception
	{
		File f = new File(tmp.getRoot(), path);
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	@Test
	public void scanReportsTheVideosUnderTheChosenFoldersInBatches() throws Exception
	{
		File a = file("movies/a.mp4");
		File b = file("movies/Sub/B.MKV");
		file("movies/notes.txt");
		file("movies/.hidden/c.mp4");
		for (int i = 0; i < 12; i++)
		{
			file("clips/clip" + i + ".avi");
		}
		Scanner scanner = new Scanner(tmp.getRoot().getPath());
		scanner.setPaths(Arrays.asList(new File(tmp.getRoot(), "movies").getPath(),
				new File(tmp.getRoot(), "clips").getPath(), new File(tmp.getRoot(), "missing").getPath()));
		scanner.setSuffixes(new String[] { ".mp4", ".mkv", ".avi" });
		Recorder r = new Recorder();
		scanner.setListener(r, 1);
		scanner.start();
		r.await();

		List<String> found = r.files();
		assertEquals(14, found.size());
		assertTrue(found.contains(a.getPath()));
		assertTrue(found.contains(b.getPath()));
		for (List<String> batch : r.batches)
		{
			assertTrue(batch.size() <= 10);
		}
		assertEquals(3, r.buckets.size());
		assertTrue(r.buckets.contains(b.getParent()));
		assertEquals(Collections.singletonList(new File(tmp.getRoot(), "missing").getPath()), r.errors);
		for (String dir : r.started)
		{
			assertFalse(dir.contains(".hidden"));
		}
		assertFalse(scanner.isCancelled());
	}

	@Test
	public void aCancelledWalkStopsAndReportsNoBuckets() throws Exception
	{
		file("movies/a.mp4");
		Recorder r = new Recorder();
		KasDirectoryWalker walker = new KasDirectoryWalker(r, TrueFileFilter.INSTANCE, null, null, 10);
		walker.cancel();
		List<String> results = new ArrayList<String>();
		walker.walk(Collections.singletonList(tmp.getRoot().getPath()), results);
		assertTrue(walker.isCancelled());
		assertTrue(results.isEmpty());
		assertNull(r.buckets);
	}
}
