/*
 * Receives the ApiData array from JSON as ApiUriForParser items and converts them into database
 * ApiUri objects.
 */
package cn.com.prinofen.mvclip.protocol.models;

import cn.com.prinofen.mvclip.db.dao.ApiUri;

import com.alibaba.fastjson.annotation.JSONField;
import com.renrelor.model.ModelMarker;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class AppConfigStatuts implements ModelMarker {

	private ArrayList<ApiUriForParser> apiUris;

	/**
	 * Builds a new list with one ApiUri per parsed item, in the same order, from its id, name and
	 * URI; returns null rather than an empty list when ApiData was never set.
	 */
	public ArrayList<ApiUri> getApiUri2Dao() {
		if (apiUris != null) {
			ArrayList<ApiUri> rstList = new ArrayList<ApiUri>();

			for (ApiUriForParser apiUri : apiUris) {
				rstList.add(new ApiUri(apiUri.getId(), apiUri.getApiName(),
						apiUri.getApiUri()));
			}

			return rstList;
		}

		return null;
	}

	@JSONField(name = "ApiData")
	public ArrayList<ApiUriForParser> getApiUris() {
		return apiUris;
	}

	@JSONField(name = "ApiData")
	public void setApiUri(ArrayList<ApiUriForParser> v) {
		apiUris = v;
	}
}
