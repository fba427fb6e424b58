/*
 * Carries one selectable colleague between screens as a Parcelable. writeToParcel writes the seven
 * fields, and the private Parcel constructor reads them back in the same order. CREATOR is the
 * entry point Android uses to rebuild instances.
 */
package com.brinevo.ibu.menuview.announcement;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 可选同事：姓名、排序字母及选中状态；在页面之间以 Parcelable 传递。
 */
public class SortModel implements Parcelable {
	public String id;
	public boolean isChecked;
	public String phoneNumber;
	public String headerImg;
	public String dept;
	private String name;
	private String sortLetters;

	/**
	 * Android looks up this static field by name when unparcelling, so it must stay public and
	 * named CREATOR.
	 */
	public static final Parcelable.Creator<SortModel> CREATOR = new Creator<SortModel>() {
		@Override
		public SortModel createFromParcel(Parcel source) {
			return new SortModel(source);
		}

		@Override
		public SortModel[] newArray(int size) {
			return new SortModel[size];
		}
	};

	public SortModel() {
	}

	/**
	 * Reads the fields in the order writeToParcel writes them.
	 */
	private SortModel(Parcel in) {
		id = in.readString();
		isChecked = in.readInt() == 1;
		phoneNumber = in.readString();
		headerImg = in.readString();
		dept = in.readString();
		name = in.readString();
		sortLetters = in.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// Fields are read back by position, not by name, so any reordering here must be mirrored
		// in the Parcel constructor.
		dest.writeInt(isChecked ? 1 : 0);
		dest.writeString(phoneNumber);
		dest.writeString(headerImg);
		dest.writeString(dept);
		dest.writeString(name);
		dest.writeString(sortLetters);
	}
}
