/*
 * Parcelable value object for one list entry: a title, the drawable resource id for its image, a
 * stream url and a favourite flag. Being Parcelable lets it be passed in intents or saved state.
 */
package com.ValleVo.home.radio.stations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a list: a radio station, a reciter, a TV channel or a recorded file.
 */
public class Station implements Parcelable {

    private String title;
    private int image;
    private String url;
    private boolean favorite;

    public Station() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other shifts every later field.
     */
    private Station(Parcel in) {
        title = in.readString();
        image = in.readInt();
        url = in.readString();
        // The boolean travels as a byte: 1 for true, 0 for false. Any nonzero byte reads back as
        // favourite.
        favorite = in.readByte() != 0;
    }

    /**
     * Required by Parcelable; the framework uses it to rebuild single instances and arrays.
     */
    public static final Creator<Station> CREATOR = new Creator<Station>() {
        @Override
        public Station createFromParcel(Parcel in) {
            return new Station(in);
        }

        @Override
        public Station[] newArray(int size) {
            return new Station[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(image);
        dest.writeString(url);
        dest.writeByte((byte) (favorite ? 1 : 0));
    }
}
