package com.jalvebex.video.shot;

import static org.junit.Assert.assertEquals;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.database.DBManager_Shot;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Shots taken while a video plays are kept in order by ShotManager, listed, and removed. */
@RunWith(RobolectricTestRunner.class)
public class ShotJobTest
{
	@Test
	public void shotsAreListedInOrderAndRemoved() throws Exception
	{
		KasConfigManager.application = RuntimeEnvironment.getApplication();
		File dir = Files.createTempDirectory("shots").toFile();
		ShotManager manager = ShotManager.getInstance();
		for (int i = 1; i <= 2; i++)
		{
			File picture = new File(dir, "shot" + i + ".jpg");
			Files.write(picture.toPath(), new byte[] { 1, 2, 3 });
			ShotInfo info = new ShotInfo();
			info.filePath = picture.getPath();
			info.videoId = "7";
			info.playTime = 1000 * i;
			manager.addShot(info);
		}
		// A shot whose picture is gone is dropped from the list.
		ShotInfo lost = new ShotInfo();
		lost.filePath = new File(dir, "gone.jpg").getPath();
		manager.addShot(lost);

		ArrayList<ShotInfo> shots = ((DBManager_Shot) DBManager_Shot.getInstance()).getShots(1);
		assertEquals(2, shots.size());
		assertEquals(new File(dir, "shot1.jpg").getPath(), shots.get(0).filePath);
		assertEquals(1, shots.get(0).shotIndex);
		assertEquals(2, shots.get(1).shotIndex);

		manager.removeShot(shots.get(0));
		shots = ((DBManager_Shot) DBManager_Shot.getInstance()).getShots(1);
		assertEquals(1, shots.size());
		assertEquals(new File(dir, "shot2.jpg").getPath(), shots.get(0).filePath);
	}
}
