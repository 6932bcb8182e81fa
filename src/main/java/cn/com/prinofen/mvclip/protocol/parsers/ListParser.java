/*
 * Turns the data string of an accepted response into a ListSeaMonsterModel. The result code and
 * error message come from the Status, and the items are parsed as an array of modelClass.
 */
package cn.com.prinofen.mvclip.protocol.parsers;

import cn.com.prinofen.mvclip.protocol.common.ServerError;
import cn.com.prinofen.mvclip.protocol.models.BaseSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.ListSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

import java.util.List;

public final class ListParser<T extends BaseSeaMonsterModel> extends
		ResponseParser {
	Class<T> modelClass;

	public ListParser(Class<T> modelClass) {
		super();
		this.modelClass = modelClass;
	}

	@Override
	public final Object parseData(Status status) throws JSONException,
			ServerError {
		ListSeaMonsterModel model = new ListSeaMonsterModel();
		model.setResultCode(status.getResultCode());
		model.setErrormsg(status.getErrorMsg());
		List list = JSON.parseArray(status.getData(), modelClass);
		// When parseArray returns null, the model is still returned, empty, with its code and
		// message set.
		if (list != null) {
			model.addAll(list);
		}

		return model;
	}
}
