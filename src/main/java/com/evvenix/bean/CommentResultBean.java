/*
 * Parcelable result bean on BaseBean whose raw-typed CREATOR forwards createFromParcel to readBean
 * and newArray to newBeanArray.
 */
package com.evvenix.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CommentResultBean extends BaseBean implements Parcelable
{

	public CommentResultBean()
	{
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel parcel, int i)
	{
	}

	/**
	 * Because the Creator is raw, createFromParcel and newArray return Object and Object[], and
	 * the typed helpers supply the actual values.
	 */
	public static final android.os.Parcelable.Creator<CommentResultBean> CREATOR = new android.os.Parcelable.Creator() {

		public CommentResultBean readBean(Parcel parcel)
		{
			return null;
		}

		public CommentResultBean[] newBeanArray(int i)
		{
			return new CommentResultBean[i];
		}

		public Object createFromParcel(Parcel parcel)
		{
			return readBean(parcel);
		}

		public Object[] newArray(int i)
		{
			return newBeanArray(i);
		}
	};

}
