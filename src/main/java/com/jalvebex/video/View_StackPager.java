package com.jalvebex.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvebex.video.kasbanner.KasAdNode;
import com.jalvebex.video.utils.BgADGetter;
import com.jalvebex.video.utils.KasUtil;

/**
 * Second page of View_CategoryParent, shown only when the ad position "9" is on: the background
 * ad that BgADGetter keeps cached for that position, full size.
 */
public class View_StackPager extends Fragment
{
	public static View_StackPager newInstance() {
		return new View_StackPager();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ImageView image = new ImageView(getActivity());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		KasAdNode node = new BgADGetter(getActivity(), "9").loadAd();
		if (node != null && node.imageUrl != null && node.imageUrl.length() > 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(KasUtil.getLocalPath(node.imageUrl));
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
		}
		return image;
	}
}
