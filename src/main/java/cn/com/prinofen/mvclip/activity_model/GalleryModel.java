package cn.com.prinofen.mvclip.activity_model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Gallery model which implement Parcelable
 */
public class GalleryModel implements Parcelable {

    private String title;
    private Uri uri;
    private int type;

    public GalleryModel() {
        
    }

    /**
     * Fields are read in the exact order writeToParcel writes them: title, presence flag, Uri string
     * only when the flag is 1, then type.
     */
    public GalleryModel(Parcel in) {
        title = in.readString();
        String path = null;
        // A flag of 1 means a path string follows; any other value leaves uri null.
        if (in.readInt() == 1)
            path = in.readString();
        uri = path == null ? null : Uri.parse(path);
        type = in.readInt();
    }

    public final Uri getUri() {
        return uri;
    }

    public final void setUri(Uri uri) {
        this.uri = uri;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        // The whole Uri string is written, so the reader rebuilds the Uri with scheme and authority.
        String path = uri == null ? null : uri.toString();
        if (path != null) {
            dest.writeInt(1);
            dest.writeString(path);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(type);
    }
    

    public static final Parcelable.Creator<GalleryModel> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel source) {
            return new GalleryModel(source);
        }

        @Override
        public final Object[] newArray(int size) {
            return new GalleryModel[size];
        }
    };
}
