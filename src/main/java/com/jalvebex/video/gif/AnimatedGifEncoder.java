package com.jalvebex.video.gif;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

import android.graphics.Bitmap;

/**
 * Writes an animated GIF (GIF89a) frame by frame, the way ActivityMakeGif calls it:
 * setQuality(quality), start(path) to start the file, then setDelay(delay) and addFrame(bitmap)
 * for each frame, and finish() to end the file. Every frame gets its own 256-colour table, built
 * from the frame's most frequent colours, and is LZW-compressed. The animation loops forever.
 */
public class AnimatedGifEncoder
{
	private OutputStream	out;
	private int				width;
	private int				height;
	/** Frame delay in hundredths of a second. */
	private int				delay		= 0;
	/** Colour sampling step: 1 reads every pixel to build the colour table, n every n-th. */
	private int				sample		= 10;
	private boolean			firstFrame	= true;

	/**
	 * Sets the sampling step used to pick each frame's colours; 1 gives the best colours.
	 */
	public void setQuality(int quality)
	{
		sample = Math.max(1, quality);
	}

	/**
	 * Sets the display time of the frames added after this call, in milliseconds.
	 */
	public void setDelay(int delayMs)
	{
		delay = Math.round(delayMs / 10.0f);
	}

	/**
	 * Starts a GIF file at the given path. Returns false when the file can't be opened.
	 */
	public boolean start(String path)
	{
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(path));
			writeString("GIF89a");
			firstFrame = true;
			return true;
		}
		catch (IOException e)
		{
			out = null;
			return false;
		}
	}

	/**
	 * Adds one frame. The first frame sets the size of the picture; later frames of another size
	 * are scaled to it. Returns false when no file was started or the bitmap is null.
	 */
	public boolean addFrame(Bitmap frame)
	{
		if (out == null || frame == null)
		{
			return false;
		}
		try
		{
			if (firstFrame)
			{
				width = frame.getWidth();
				height = frame.getHeight();
				writeScreenDescriptor();
				writeLoopExtension();
				firstFrame = false;
			}
			Bitmap scaled = frame;
			if (frame.getWidth() != width || frame.getHeight() != height)
			{
				scaled = Bitmap.createScaledBitmap(frame, width, height, true);
			}
			int[] argb = new int[width * height];
			scaled.getPixels(argb, 0, width, 0, 0, width, height);
			int[] palette = buildPalette(argb);
			byte[] indexed = mapPixels(argb, palette);
			writeGraphicControl();
			writeImageDescriptor(palette);
			writeLzw(indexed);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Ends the file: writes the trailer and closes it. Returns false when no file was started or
	 * the write failed.
	 */
	public boolean finish()
	{
		if (out == null)
		{
			return false;
		}
		boolean ok = true;
		try
		{
			out.write(0x3b);
			out.flush();
		}
		catch (IOException e)
		{
			ok = false;
		}
		try
		{
			out.close();
		}
		catch (IOException e)
		{
			ok = false;
		}
		out = null;
		return ok;
	}

	private void writeScreenDescriptor() throws IOException
	{
		writeShort(width);
		writeShort(height);
		// no global colour table; colour resolution 8 bits
		out.write(0x70);
		out.write(0);
		out.write(0);
	}

	private void writeLoopExtension() throws IOException
	{
		out.write(0x21);
		out.write(0xff);
		out.write(11);
		writeString("NETSCAPE2.0");
		out.write(3);
		out.write(1);
		writeShort(0); // 0: loop forever
		out.write(0);
	}

	private void writeGraphicControl() throws IOException
	{
		out.write(0x21);
		out.write(0xf9);
		out.write(4);
		out.write(0x04); // disposal: leave the frame in place; no transparency
		writeShort(delay);
		out.write(0);
		out.write(0);
	}

	private void writeImageDescriptor(int[] palette) throws IOException
	{
		out.write(0x2c);
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);
		// local colour table of 256 entries
		out.write(0x87);
		for (int color : palette)
		{
			out.write((color >> 16) & 0xff);
			out.write((color >> 8) & 0xff);
			out.write(color & 0xff);
		}
	}

	/**
	 * The 256 most frequent colours of the frame, counted on 5 bits a channel; each entry is the
	 * mean of the pixels that fell in its bucket. Unused entries stay black.
	 */
	private int[] buildPalette(int[] argb)
	{
		int[] count = new int[32768];
		long[] sum = new long[32768 * 3];
		for (int i = 0; i < argb.length; i += sample)
		{
			int p = argb[i];
			int key = bucket(p);
			count[key]++;
			sum[key * 3] += (p >> 16) & 0xff;
			sum[key * 3 + 1] += (p >> 8) & 0xff;
			sum[key * 3 + 2] += p & 0xff;
		}
		Integer[] keys = new Integer[32768];
		for (int i = 0; i < keys.length; i++)
		{
			keys[i] = i;
		}
		final int[] counts = count;
		Arrays.sort(keys, (x, y) -> counts[y] - counts[x]);
		int[] palette = new int[256];
		for (int i = 0; i < 256 && count[keys[i]] > 0; i++)
		{
			int k = keys[i];
			int n = count[k];
			palette[i] = (int) (sum[k * 3] / n) << 16 | (int) (sum[k * 3 + 1] / n) << 8 | (int) (sum[k * 3 + 2] / n);
		}
		return palette;
	}

	/** Each pixel becomes the index of the nearest palette colour. */
	private byte[] mapPixels(int[] argb, int[] palette)
	{
		int[] nearest = new int[32768];
		Arrays.fill(nearest, -1);
		byte[] indexed = new byte[argb.length];
		for (int i = 0; i < argb.length; i++)
		{
			int p = argb[i];
			int key = bucket(p);
			if (nearest[key] < 0)
			{
				nearest[key] = closest(palette, (p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
			}
			indexed[i] = (byte) nearest[key];
		}
		return indexed;
	}

	private static int closest(int[] palette, int r, int g, int b)
	{
		int best = 0;
		int bestDist = Integer.MAX_VALUE;
		for (int i = 0; i < palette.length; i++)
		{
			int dr = ((palette[i] >> 16) & 0xff) - r;
			int dg = ((palette[i] >> 8) & 0xff) - g;
			int db = (palette[i] & 0xff) - b;
			int d = dr * dr + dg * dg + db * db;
			if (d < bestDist)
			{
				bestDist = d;
				best = i;
			}
		}
		return best;
	}

	private static int bucket(int p)
	{
		return ((p >> 19) & 0x1f) << 10 | ((p >> 11) & 0x1f) << 5 | ((p >> 3) & 0x1f);
	}

	/**
	 * GIF LZW: 8-bit pixels, codes from 9 up to 12 bits, a clear code when the table is full, data
	 * written in sub-blocks of at most 255 bytes.
	 */
	private void writeLzw(byte[] pixels) throws IOException
	{
		final int minCodeSize = 8;
		final int clearCode = 1 << minCodeSize;
		final int endCode = clearCode + 1;
		out.write(minCodeSize);
		BitPacker bits = new BitPacker();
		HashMap<Integer, Integer> table = new HashMap<Integer, Integer>();
		int next = endCode + 1;
		int codeSize = minCodeSize + 1;
		bits.write(clearCode, codeSize);
		int prefix = pixels[0] & 0xff;
		for (int i = 1; i < pixels.length; i++)
		{
			int c = pixels[i] & 0xff;
			int key = (prefix << 8) | c;
			Integer code = table.get(key);
			if (code != null)
			{
				prefix = code;
				continue;
			}
			bits.write(prefix, codeSize);
			if (next < 4096)
			{
				table.put(key, next++);
				if (next > (1 << codeSize) && codeSize < 12)
				{
					codeSize++;
				}
			}
			else
			{
				bits.write(clearCode, codeSize);
				table.clear();
				next = endCode + 1;
				codeSize = minCodeSize + 1;
			}
			prefix = c;
		}
		bits.write(prefix, codeSize);
		bits.write(endCode, codeSize);
		byte[] data = bits.finish();
		for (int off = 0; off < data.length; off += 255)
		{
			int len = Math.min(255, data.length - off);
			out.write(len);
			out.write(data, off, len);
		}
		out.write(0);
	}

	/** Packs codes least significant bit first, as GIF wants. */
	private static class BitPacker
	{
		private final ByteArrayOutputStream	bytes	= new ByteArrayOutputStream();
		private int							acc		= 0;
		private int							nbits	= 0;

		void write(int code, int size)
		{
			acc |= code << nbits;
			nbits += size;
			while (nbits >= 8)
			{
				bytes.write(acc & 0xff);
				acc >>>= 8;
				nbits -= 8;
			}
		}

		byte[] finish()
		{
			if (nbits > 0)
			{
				bytes.write(acc & 0xff);
			}
			return bytes.toByteArray();
		}
	}

	private void writeShort(int value) throws IOException
	{
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
	}

	private void writeString(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
		{
			out.write((byte) s.charAt(i));
		}
	}
}
