/*
 * Holds one image entry and lets it travel between Android components as a Parcelable. The entry
 * carries original and thumbnail paths, thumbnail ids and dimensions, names, a size, record and
 * message ids, and a selection flag. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two methods must be changed together. CREATOR is what the
 * framework calls to rebuild single instances and arrays from a Parcel.
 */
package com.brinevo.ibu.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomGallery implements Parcelable {

	/**
	 * Required by Parcelable: the framework looks this static field up by name, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator<CustomGallery> CREATOR = new Creator<CustomGallery>() {

		@Override
		public CustomGallery[] newArray(int size) {
			return new CustomGallery[size];
		}

		@Override
		public CustomGallery createFromParcel(Parcel source) {
			return new CustomGallery(source);
		}
	};
	/**
	 * 原图路径
	 */
	private String sdcardPath;
	/**
	 * 缩略图路径
	 */
	private String thumbPath;
	private int thumbID;
	private int thumbImageID;
	private int thumbWidth;
	private int thumbHeight;
	private String displayName;
	private String title;
	private long size;
	private long recordID;
	private String msgID;
	/**
	 * Kept as an int rather than a boolean and starts at 0; the Parcel carries it second, right
	 * after sdcardPath.
	 */
	private int isSeleted = 0;

	/**
	 * Leaves strings null and numbers 0; callers fill the entry through the setters.
	 */
	public CustomGallery() {
	}

	/**
	 * Reads in writeToParcel's sequence: sdcardPath, isSeleted, thumbPath, four ints, two strings,
	 * two longs, then msgID. A Parcel has no field names, so reordering or inserting a field
	 * shifts every later read.
	 */
	public CustomGallery(Parcel source) {
		this.sdcardPath = source.readString();
		this.isSeleted = source.readInt();
		this.thumbPath = source.readString();
		this.thumbID = source.readInt();
		this.thumbImageID = source.readInt();
		this.thumbWidth = source.readInt();
		this.thumbHeight = source.readInt();
		this.displayName = source.readString();
		this.title = source.readString();
		this.size = source.readLong();
		this.recordID = source.readLong();
		this.msgID = source.readString();
	}

	public void setSdCardPath(final String path) {
		this.sdcardPath = path;
	}

	public String getSdCardPath() {
		return sdcardPath;
	}

	public void setIsSelcted(final int isSelcted) {
		this.isSeleted = isSelcted;
	}

	public int getIsSelected() {
		return isSeleted;
	}

	public void setThumbPath(final String path) {
		this.thumbPath = path;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbID(final int id) {
		this.thumbID = id;
	}

	public int getThumbID() {
		return thumbID;
	}

	public void setThumbImageID(final int id) {
		this.thumbImageID = id;
	}

	public int getThumbImageID() {
		return thumbImageID;
	}

	public void setThumbWidth(final int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbHeight(final int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	public void setDisplayName(final String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setSize(final long size) {
		this.size = size;
	}

	public long getSize() {
		return size;
	}

	public void setRecordID(final long id) {
		this.recordID = id;
	}

	public long getRecordID() {
		return recordID;
	}

	public void setMsgID(final String id) {
		this.msgID = id;
	}

	public String getMsgID() {
		return msgID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the format the Parcel constructor depends on; a new field must be
		// appended at the end of both methods in step.
		dest.writeString(sdcardPath);
		dest.writeInt(isSeleted);
		dest.writeString(thumbPath);
		dest.writeInt(thumbID);
		dest.writeInt(thumbImageID);
		dest.writeInt(thumbWidth);
		dest.writeInt(thumbHeight);
		dest.writeString(displayName);
		dest.writeString(title);
		dest.writeLong(size);
		dest.writeLong(recordID);
		dest.writeString(msgID);

	}

}
