package vod;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One category id of a content item, read from the item's JSON "categoryIds" array. It travels in
 * GridItems as a Parcelable and as a Serializable, and is stored in the DB as Gson JSON, so the
 * field name "id" is the JSON key on both sides.
 */
public class CategoryIds implements Parcelable, Serializable {
    private String id;

    public CategoryIds() {
    }

    protected CategoryIds(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<CategoryIds> CREATOR = new Creator<CategoryIds>() {
        @Override
        public CategoryIds createFromParcel(Parcel in) {
            return new CategoryIds(in);
        }

        @Override
        public CategoryIds[] newArray(int size) {
            return new CategoryIds[size];
        }
    };
}
