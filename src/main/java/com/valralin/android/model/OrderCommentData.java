/*
 * Holds a free-text order comment that can be written to and read from a Parcel. The full text is
 * stored and parceled, while getComments caps what it returns at MAXIMUM_CHARACTER characters.
 */
package com.valralin.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderCommentData implements Parcelable {
    private static final String DEFAULT_COMMENTS = "";
    private static final int MAXIMUM_CHARACTER = 128;

    private String comments;

    public OrderCommentData() {
        comments = DEFAULT_COMMENTS;
    }

    /**
     * Stores the text as given, with no trimming and no length cap.
     */
    public OrderCommentData(String comments) {
        this.comments = comments;
    }

    /**
     * Truncates on read only: for a 200-character comment it returns the first 128 characters,
     * while the field keeps all 200.
     */
    public String getComments() {
        return comments.length() > MAXIMUM_CHARACTER ? comments.substring(0, MAXIMUM_CHARACTER) : comments;
    }

    public void setComments(String newComments) {
        this.comments = newComments;
    }

    /**
     * Trims before checking, so a comment of only spaces counts as no comment.
     */
    public Boolean isAnyComments() {
        return (comments != null && comments.trim().length() != 0) ? true : false;
    }

    /*****************************************
     * * * * PARCELABLE ORDER COMMENT * * * *
     *****************************************/

    public static final Creator<OrderCommentData> CREATOR = new Creator<OrderCommentData>() {
        @Override
        public OrderCommentData createFromParcel(Parcel source) {
            return new OrderCommentData(source);
        }

        @Override
        public OrderCommentData[] newArray(int size) {
            return new OrderCommentData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comments);
    }

    public OrderCommentData(Parcel parcel) {
        comments = parcel.readString();
    }
}
