/*
 * Describes one notice entry that Android components can pass to each other as a Parcelable.
 * writeToParcel and readFromParcel handle the four fields in the same order: seq, seq_sub, ord,
 * url. CREATOR rebuilds an instance through the Parcel constructor. Changing the order in one
 * method without the other shifts every field read after the change.
 */
package com.fenvozo.stovesdkcore.models;

import android.os.Parcel;
import android.os.Parcelable;

public class NoticeListInfo implements Parcelable {

	private String notice_seq;
	private String notice_seq_sub;
	private int notice_ord;
	private String notice_url;

	/**
	 * Takes notice_ord as its second argument, whereas in the parcel layout notice_seq_sub comes
	 * second.
	 */
	public NoticeListInfo(String notice_seq, int notice_ord, String notice_seq_sub, String notice_url) {
		this.notice_seq = notice_seq;
		this.notice_ord = notice_ord;
		this.notice_seq_sub = notice_seq_sub;
		this.notice_url = notice_url;
	}

	public NoticeListInfo( Parcel in ) {
	    readFromParcel( in );
    }

    public NoticeListInfo() {

    }

    @Override
    public int describeContents( ) {
       // Zero signals that the parcel holds no file descriptors; only strings and an int are
       // written.
       return 0;
    }

    public String getNotice_seq() {
        return notice_seq;
    }
    public void setNotice_seq(String notice_seq) {
        this.notice_seq = notice_seq;
    }
    public int getNotice_ord() {
        return notice_ord;
    }
    public void setNotice_ord(int notice_ord) {
        this.notice_ord = notice_ord;
    }
    public String getNotice_seq_sub() {
        return notice_seq_sub;
    }
    public void setNotice_seq_sub(String notice_seq_sub) {
        this.notice_seq_sub = notice_seq_sub;
    }
    public String getNotice_url() {
        return notice_url;
    }
    public void setNotice_url(String notice_url) {
        this.notice_url = notice_url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString( notice_seq );
        dest.writeString( notice_seq_sub );
        dest.writeInt( notice_ord );
        dest.writeString( notice_url );
    }

    /**
     * Must read in exactly the order writeToParcel wrote, since a Parcel keeps no field names.
     */
    private void readFromParcel( Parcel in ) {

        notice_seq = in.readString();
        notice_seq_sub = in.readString();
        notice_ord = in.readInt();
        notice_url = in.readString();
    }


    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public NoticeListInfo createFromParcel(Parcel in) {
            return new NoticeListInfo(in);
        }

        public NoticeListInfo[] newArray(int size) {
            return new NoticeListInfo[size];
        }
    };
}
