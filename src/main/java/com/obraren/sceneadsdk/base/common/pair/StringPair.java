/*
 * A mutable, Parcelable pair of strings. The value and copy constructors, and both setters,
 * replace null or empty strings with EMPTY_VALUE. The no-arg constructor sets both values to
 * decoded constants instead, and the Parcel constructor stores whatever it reads, so those two
 * paths skip that replacement.
 */
package com.obraren.sceneadsdk.base.common.pair;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import codec.string.util.StringDecoder;

public class StringPair implements Parcelable {

    public static final String EMPTY_VALUE = StringDecoder.decode("");

    private String first;
    private String second;

    public StringPair() {
        first = StringDecoder.decode("");
        second = StringDecoder.decode("");
    }

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
        fillEmptyDefaults();
    }

    /**
     * Throws NullPointerException if copy is null, unlike KeyedStringPair.copyFrom, which ignores
     * null.
     */
    public StringPair(StringPair copy) {
        first = copy.getFirst();
        second = copy.getSecond();
        fillEmptyDefaults();
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both are replaced by EMPTY_VALUE.
     */
    private void fillEmptyDefaults() {
        if (TextUtils.isEmpty(first)) {
            first = EMPTY_VALUE;
        }
        if (TextUtils.isEmpty(second)) {
            second = EMPTY_VALUE;
        }
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
        if (TextUtils.isEmpty(first)) {
            this.first = EMPTY_VALUE;
        }
    }

    public void setSecond(String second) {
        this.second = second;
        if (TextUtils.isEmpty(second)) {
            this.second = EMPTY_VALUE;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return StringDecoder.decode("") + first + StringDecoder.decode("") + second;
    }

    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        @Override
        public StringPair createFromParcel(Parcel in) {
            return new StringPair(in);
        }

        @Override
        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (first, then second) must match the read order in the Parcel constructor, or
     * the values come back swapped.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(first);
        parcel.writeString(second);
    }

    /**
     * fillEmptyDefaults is not called here, so a null read from the parcel stays null.
     */
    protected StringPair(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }
}
