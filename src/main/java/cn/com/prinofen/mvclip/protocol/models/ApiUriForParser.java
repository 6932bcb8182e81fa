/*
 * Holds one API entry: an int id, a name and a URI string. The values are read from JSON and
 * passed through Parcels. The annotations bind the name and URI to the JSON keys ApiName and
 * ApiUri, while id keeps its default property name. AppConfigStatuts converts each entry into a
 * database ApiUri.
 */
package cn.com.prinofen.mvclip.protocol.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class ApiUriForParser implements Parcelable, IFilterModel {
	public static final Creator<ApiUriForParser> CREATOR = new Creator<ApiUriForParser>() {
		@Override
		public ApiUriForParser createFromParcel(Parcel data) {
			return new ApiUriForParser(data);
		}

		@Override
		public ApiUriForParser[] newArray(int size) {
			return new ApiUriForParser[size];
		}
	};
	private int id;
	private String apiName;
	private String apiUri;

	public ApiUriForParser() {
		super();
	}

	public ApiUriForParser(Parcel in) {
		id = in.readInt();
		// Each string is preceded by an int flag, 1 when present and 0 when null, so a null
		// survives the round trip; writeToParcel writes this same layout.
		apiName = in.readInt() == 1 ? in.readString() : null;
		apiUri = in.readInt() == 1 ? in.readString() : null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@JSONField(name = "ApiName")
	public String getApiName() {
		return apiName;
	}

	@JSONField(name = "ApiUri")
	public String getApiUri() {
		return apiUri;
	}

	@Override
	public String getFilterKey() {
		return null;
	}

	public int getId() {
		return id;
	}

	@JSONField(name = "ApiName")
	public void setApiName(String v) {
		apiName = v;
	}

	@JSONField(name = "ApiUri")
	public void setApiUri(String v) {
		apiUri = v;
	}

	public void setId(int v) {
		id = v;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeInt(id);
		if (apiName != null) {
			out.writeInt(1);
			out.writeString(apiName);
		} else {
			out.writeInt(0);
		}
		if (apiUri != null) {
			out.writeInt(1);
			out.writeString(apiUri);
		} else {
			out.writeInt(0);
		}
	}
}
