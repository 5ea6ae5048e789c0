package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's crop screen (action com.jalvebex.video.intent.CROP, HeadIconSelectionDialog.startCrop): shows the
 * picture of the extra image_uri. OK writes its centred cut, of the proportions of outputX x outputY (a square when
 * they are not given) and at that size, to the file of MediaStore.EXTRA_OUTPUT (one of its own when that is not given)
 * and answers RESULT_OK with the file's uri as crop_image_uri; Cancel answers RESULT_CANCELED.
 */
public class Activity_Crop extends Activity
{
	private static final String TAG = "Activity_Crop";
	private Bitmap picture = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);
		Uri src = getIntent().getParcelableExtra("image_uri");
		try
		{
			InputStream in = getContentResolver().openInputStream(src);
			picture = BitmapFactory.decodeStream(in);
			in.close();
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "cannot read " + src + ": " + e);
		}
		((ImageView) findViewById(R.id.image)).setImageBitmap(picture);
		findViewById(R.id.save).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				save();
			}
		});
		findViewById(R.id.discard).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	private void save()
	{
		if (picture == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int outX = getIntent().getIntExtra("outputX", 0);
		int outY = getIntent().getIntExtra("outputY", 0);
		if (outX <= 0 || outY <= 0)
		{
			outX = outY = Math.min(width, height);
		}
		// the largest centred cut of the output's proportions
		int cutWidth = width;
		int cutHeight = (int) ((long) width * outY / outX);
		if (cutHeight > height)
		{
			cutHeight = height;
			cutWidth = (int) ((long) height * outX / outY);
		}
		Bitmap cut = Bitmap.createBitmap(picture, (width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth, cutHeight);
		Bitmap out = Bitmap.createScaledBitmap(cut, outX, outY, true);
		Uri dest = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = dest != null ? new File(dest.getPath()) : new File(getCacheDir(), "crop.jpg");
		file.getParentFile().mkdirs();
		try
		{
			OutputStream os = new FileOutputStream(file);
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
			os.close();
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "cannot write " + file + ": " + e);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("crop_image_uri", Uri.fromFile(file)));
		finish();
	}
}
