/*
 * Models one segment of a segmented video stream: URL, type, byte size and seconds as Strings,
 * plus a zero-based position, and it can travel through an Android Parcel. Parcelling carries only
 * the URL: writeToParcel writes it, and the CREATOR builds a fresh bean and reads it back, so
 * type, seconds, bytes and pos return at their defaults.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiVideoBean extends BaseBean implements Parcelable
{
	private String bytes;
	private String seconds;
	private String type;
	private String url;
	private int pos;//在当前流中的位置 从0开始

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public void setBytes(String bytes) {
		this.bytes = bytes;
	}

	public String getUrl() {
		return url;
	}

	public String getType() {
		return type;
	}

	public String getSeconds() {
		return seconds;
	}

	public String getBytes() {
		return bytes;
	}


	public int describeContents()
	{
		return 0;
	}

	public MultiVideoBean()
	{
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// This write order must match the reads in createFromParcel, so any field added here needs
		// a matching read there in the same position.
		dest.writeString(this.url);
	}

	public static final Creator<MultiVideoBean> CREATOR = new Creator<MultiVideoBean>() {
		@Override
		public MultiVideoBean createFromParcel(Parcel source)
		{
			MultiVideoBean bean = new MultiVideoBean();
			bean.url = source.readString();
			return bean;
		}

		@Override
		public MultiVideoBean[] newArray(int size)
		{
			return new MultiVideoBean[size];
		}
	};
}
