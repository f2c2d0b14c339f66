package com.prilador.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * 在Intent中传递对象: 对象留在进程内, 只打包它的key
 */
public class Sharable implements Parcelable {

	/**
	 * Entries are held strongly and nothing here removes them, so shared objects live as long as
	 * the process. Reusing a key replaces the earlier object.
	 */
	private static final HashMap<String, Object> objects = new HashMap<String, Object>();
	private String key;

	public Sharable(Object obj, String key) {
		this.key = key;
		synchronized (objects) {
			objects.put(key, obj);
		}
	}

	private Sharable(String key) {
		this.key = key;
	}

	public Object obj() {
		synchronized (objects) {
			return objects.get(key);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
	}

	public static final Creator<Sharable> CREATOR = new Creator<Sharable>() {
		@Override
		public Sharable createFromParcel(Parcel source) {
			// Only the key crosses the parcel, so obj() finds the object only in the same process
			// before it is restarted. Otherwise it returns null.
			return new Sharable(source.readString());
		}

		@Override
		public Sharable[] newArray(int size) {
			return new Sharable[size];
		}
	};
}
