package com.jalvebex.video.ui.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalvebex.video.gif.AnimatedGifEncoder;

/**
 * The make-GIF job's encoder: the frames written the way ActivityMakeGif writes them come back
 * from a GIF reader with their size, count and colours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureGifTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static Bitmap frame(int w, int h, int left, int right)
	{
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				b.setPixel(x, y, x < w / 2 ? left : right);
			}
		}
		return b;
	}

	@Test
	public void framesComeBackFromAGifReader() throws Exception
	{
		File out = new File(tmp.getRoot(), "made.gif");
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.setQuality(1);
		assertTrue(encoder.start(out.getPath()));
		encoder.setDelay(200);
		assertTrue(encoder.addFrame(frame(64, 40, Color.RED, Color.BLUE)));
		// a frame of another size is scaled to the first one
		assertTrue(encoder.addFrame(frame(32, 20, Color.GREEN, Color.WHITE)));
		assertTrue(encoder.finish());

		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(out))
		{
			reader.setInput(in);
			assertEquals(2, reader.getNumImages(true));
			BufferedImage first = reader.read(0);
			BufferedImage second = reader.read(1);
			assertEquals(64, first.getWidth());
			assertEquals(40, first.getHeight());
			assertEquals(64, second.getWidth());
			assertEquals(0xFF0000, first.getRGB(2, 20) & 0xFFFFFF);
			assertEquals(0x0000FF, first.getRGB(60, 20) & 0xFFFFFF);
			assertEquals(0x00FF00, second.getRGB(2, 20) & 0xFFFFFF);
			assertEquals(0xFFFFFF, second.getRGB(60, 20) & 0xFFFFFF);
		}
	}

	@Test
	public void encoderRefusesFramesWithoutAFile()
	{
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		assertFalse(encoder.addFrame(frame(4, 4, Color.RED, Color.RED)));
		assertFalse(encoder.finish());
		assertFalse(encoder.start(new File(tmp.getRoot(), "missing/dir/x.gif").getPath()));
	}

	@Test
	public void manyColoursAndLongRunsStayReadable() throws Exception
	{
		// 300x200 of distinct colours fills the LZW table several times over
		int w = 300, h = 200;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				b.setPixel(x, y, Color.rgb((x * 7) & 0xF8, (y * 5) & 0xF8, ((x + y) * 3) & 0xF8));
			}
		}
		File out = new File(tmp.getRoot(), "big.gif");
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.setQuality(1);
		encoder.start(out.getPath());
		encoder.addFrame(b);
		encoder.finish();
		BufferedImage img = ImageIO.read(out);
		assertEquals(w, img.getWidth());
		long err = 0;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int p = img.getRGB(x, y), q = b.getPixel(x, y);
				err += Math.abs(((p >> 16) & 255) - Color.red(q)) + Math.abs(((p >> 8) & 255) - Color.green(q))
					+ Math.abs((p & 255) - Color.blue(q));
			}
		}
		// every pixel maps to a near palette colour: the mean error stays small
		assertTrue(err / (w * h) < 40);
	}
}
