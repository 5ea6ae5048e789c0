/*
 * Drives head-icon selection: a two-item list dialog starts either the camera, which writes its
 * photo to cameraUri, or a gallery picker. The host Activity then passes the chosen image to
 * startCrop and reads the cropped result with getCroppedBitmap. The context must be an Activity,
 * since every launch casts it for startActivityForResult, with request codes 3002 for the camera,
 * 3004 for the gallery and 3003 for the crop.
 */
package com.jalvebex.video.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

public class HeadIconSelectionDialog {
	public static final Uri captureUri = Uri.parse("file:///" + KasGlobalDef.headIconPath);
	public static final Uri mImageUri = captureUri;
	private Uri cameraUri = captureUri;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private KasListViewDialog listDialog = null;
	private ArrayList<String> itemLabels = null;
	public HeadIconSelectionDialog(){
	}
	/**
	 * The dialog and its labels are built once and reused, so the click listener keeps the context
	 * from the first call even when a later call passes another one.
	 */
	public void showSelectionDialog(final Context context){
        if(listDialog == null)
        {
        	listDialog = new KasListViewDialog(context);
			listDialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
			    @Override
			    public void onItemClick(DialogInterface dialog, View view, int position) {
			    	// Position 0 is the first label, take picture; any other position opens the
			    	// gallery.
			    	if(position == 0)
			    		takePhoto(context);
			    	else
			    		pickFromGallery(context);
			    	dialog.dismiss();
			    }
			    
			});
			if(itemLabels != null)
				itemLabels.clear();
			itemLabels = new ArrayList<String>();
			itemLabels.add(context.getString(R.string.STR_MYINFO_TAKE_PIC));
			itemLabels.add(context.getString(R.string.STR_MYINFO_CHOOSE_PIC));
        }
        listDialog.setTitle(context.getString(R.string.STR_MYINFO_SEL_HEADICON));
        listDialog.setFolderNames(itemLabels, 2);
        listDialog.show();
	}
	private void takePhoto(Context context){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri); 
		((Activity)context).startActivityForResult(intent, 3002);
	}
	private void pickFromGallery(Context context){
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);         
		intent.setType("image/*");
		// When no app can handle the gallery intent, nothing is launched and the caller is not
		// told.
		if(KasUtil.isIntentAvailable(context, intent)){
			((Activity)context).startActivityForResult(intent, 3004);
		}
	}
	public void startCrop(Context context,Uri src){
		if(src != null){
			Intent intent = new Intent("com.jalvebex.video.intent.CROP"); 
			intent.putExtra("image_uri", src);
			// Output size and target file are set only after setup gave a positive width and
			// height; otherwise the crop screen receives just the source image.
			if (cropWidth > 0 && cropHeight > 0) {
				intent.putExtra("outputX", cropWidth);
				intent.putExtra("outputY", cropHeight);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			}
			if(KasUtil.isIntentAvailable(context, intent)){
				((Activity)context).startActivityForResult(intent, 3003);
			}
		}
	}
	/** Crops to width x height, and the photo and the crop go to the file at path. */
	public void setup(int width, int height, String path){
		cropWidth = width;
		cropHeight = height;
		// A null path keeps the current file, which starts as captureUri.
		if(path != null){
			cameraUri = Uri.parse("file:///" + path);
		}
	}
	public Uri getCameraUri(){
		return cameraUri;
	}
	public Uri getCaptureUri(){
		return cameraUri;
	}
	public void show(Context context){
		showSelectionDialog(context);
	}
	public void dismiss(){
		if(listDialog != null){
			listDialog.dismiss();
		}
	}
	/** The picture that the crop screen left at uri, or null when it can't be read. */
	public Bitmap getCroppedBitmap(Context context,Uri uri){
		try{
			return MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
		}catch(Exception e){
			return null;
		}
	}
	public void release(){
		if(itemLabels != null){
			itemLabels.clear();
			itemLabels = null;
		}
		// After release, the next show builds a new dialog.
		if(listDialog != null){
			listDialog.release();
			listDialog = null;
		}
	}
}
