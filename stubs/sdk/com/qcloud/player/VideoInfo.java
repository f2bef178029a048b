/*
 * Stand-in for the QCloud player SDK's VideoInfo (an outside SDK that no package registry
 * serves): a video's id, its streams (a name and a URL each), the stream to play and where to
 * start.
 */
package com.qcloud.player;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoInfo implements Parcelable {

	private String id;
	private String[] streamNames;
	private String[] streamUrls;
	private int streamIndex;
	private int startPosition;

	/**
	 * startPosition is in milliseconds; a value of 0 or below starts at the beginning.
	 */
	public VideoInfo(String id, String[] streamNames, String[] streamUrls, int streamIndex,
			int startPosition) {
		this.id = id;
		this.streamNames = streamNames;
		this.streamUrls = streamUrls;
		this.streamIndex = streamIndex;
		this.startPosition = startPosition;
	}

	/**
	 * Throws IllegalArgumentException unless there is one name per URL and the chosen stream has
	 * a URL.
	 */
	public static void validate(VideoInfo info) {
		if (info.streamUrls == null || info.streamNames == null
				|| info.streamNames.length != info.streamUrls.length) {
			throw new IllegalArgumentException("each stream needs a name and a url");
		}
		if (info.streamIndex < 0 || info.streamIndex >= info.streamUrls.length
				|| info.streamUrls[info.streamIndex] == null
				|| info.streamUrls[info.streamIndex].length() == 0) {
			throw new IllegalArgumentException("no url for stream " + info.streamIndex);
		}
	}

	public String getStreamName() {
		return streamNames[streamIndex];
	}

	public String getStreamUrl() {
		return streamUrls[streamIndex];
	}

	public int getStartPosition() {
		return startPosition;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeStringArray(streamNames);
		dest.writeStringArray(streamUrls);
		dest.writeInt(streamIndex);
		dest.writeInt(startPosition);
	}

	public static final Parcelable.Creator<VideoInfo> CREATOR = new Parcelable.Creator<VideoInfo>() {
		public VideoInfo createFromParcel(Parcel in) {
			return new VideoInfo(in.readString(), in.createStringArray(), in.createStringArray(),
					in.readInt(), in.readInt());
		}

		public VideoInfo[] newArray(int size) {
			return new VideoInfo[size];
		}
	};

}
