/*
 * Carries a billboard entry's title, image and url across Android Parcel boundaries. writeToParcel
 * and the CREATOR's readFromParcel handle the same three strings, so adding a field means changing
 * both.
 */
package com.jalvebex.video.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Billboard for main
 */
public class MainBillboardFlow implements Parcelable {
	public String title = "";
	public String image = "";
	public String url = "";

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order below, title, image, url; changing one side alone
		// shifts every value.
		dest.writeString(title);
		dest.writeString(image);		
		dest.writeString(url);
	}

	public static final Parcelable.Creator<MainBillboardFlow> CREATOR = new Parcelable.Creator() {  

		@Override  
		public MainBillboardFlow createFromParcel(Parcel in) {  
			return readFromParcel(in);   
		}
		@Override  
		public MainBillboardFlow[] newArray(int size) {  
			return newFlowArray(size);   
		}  

		public MainBillboardFlow readFromParcel(Parcel in) {  
			// A fresh instance whose "" defaults are then replaced, with null where null was
			// written.
			MainBillboardFlow flow = new MainBillboardFlow();
			flow.title = in.readString();
			flow.image = in.readString();
			flow.url = in.readString();
			return flow;  
		}

		public MainBillboardFlow[] newFlowArray(int size) {  
							return new MainBillboardFlow[size];   
		}  

	}; 

}
