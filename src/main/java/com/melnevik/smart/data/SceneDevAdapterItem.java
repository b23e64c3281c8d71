/*
 * Parcelable that pairs a DeviceSensor with a long selection flag. writeToParcel writes mDev, then
 * nSelectedFlag, and the Parcel constructor called by CREATOR reads them back in that order.
 */
package com.melnevik.smart.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneDevAdapterItem implements Parcelable {
	public DeviceSensor mDev;
	public long nSelectedFlag;
	
	/*用来创建自定义的Parcelable的对象*/
	public static final Parcelable.Creator<SceneDevAdapterItem> CREATOR = new Creator<SceneDevAdapterItem>() {
		public SceneDevAdapterItem createFromParcel(Parcel source) {
			//读的顺序一定要和写的顺序一致
			return new SceneDevAdapterItem(source);
		}

		public SceneDevAdapterItem[] newArray(int size) {
			return new SceneDevAdapterItem[size];
		}
	};  
	
	public SceneDevAdapterItem(){
		
	}
	public SceneDevAdapterItem(Parcel in){
		mDev = in.readParcelable(DeviceSensor.class.getClassLoader());
		nSelectedFlag = in.readLong();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mDev, flags);
		dest.writeLong(nSelectedFlag);
	}

}
