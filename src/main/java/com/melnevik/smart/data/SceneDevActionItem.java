/*
 * Parcelable that pairs a DeviceSensor with a chosen node and action so the item can be passed
 * through a Parcel. writeToParcel writes mDev, then nNode, then action. CREATOR rebuilds items
 * through the Parcel constructor, which reads the fields back in that same order.
 */
package com.melnevik.smart.data;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneDevActionItem implements Parcelable {
	public DeviceSensor mDev;
	public int action;
	public int nNode;
	
	/*用来创建自定义的Parcelable的对象*/
	public static final Parcelable.Creator<SceneDevActionItem> CREATOR = new Creator<SceneDevActionItem>() {
		public SceneDevActionItem createFromParcel(Parcel source) {
			//读的顺序一定要和写的顺序一致
			return new SceneDevActionItem(source);
		}

		public SceneDevActionItem[] newArray(int size) {
			return new SceneDevActionItem[size];
		}
	};  
	
	public SceneDevActionItem(){
		
	}
	public SceneDevActionItem(Parcel in){
		// Uses DeviceSensor's class loader so the nested Parcelable can be recreated.
		mDev = in.readParcelable(DeviceSensor.class.getClassLoader());
		nNode = in.readInt();	
		action = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mDev, flags);
		dest.writeInt(nNode);
		dest.writeInt(action);
	}

}
