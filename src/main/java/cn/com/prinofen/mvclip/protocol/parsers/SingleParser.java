/*
 * Parses the data string of an accepted response as one modelClass object and copies the Status
 * result code and error message onto it.
 */
package cn.com.prinofen.mvclip.protocol.parsers;

import cn.com.prinofen.mvclip.protocol.common.ServerError;
import cn.com.prinofen.mvclip.protocol.models.BaseSeaMonsterModel;
import cn.com.prinofen.mvclip.protocol.models.Status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

public final class SingleParser<T extends BaseSeaMonsterModel> extends
		ResponseParser {
	Class<T> modelClass;

	public SingleParser(Class<T> modelClass) {
		super();
		this.modelClass = modelClass;
	}

	@Override
	public final Object parseData(Status status) throws JSONException,
			ServerError {
		BaseSeaMonsterModel model = (BaseSeaMonsterModel) JSON.parseObject(
				status.getData(), modelClass);
		if (model != null) {
			model.setResultCode(status.getResultCode());
			model.setErrormsg(status.getErrorMsg());
			return model;
		}
		// When parsing yields no object, the failure is reported as ServerError(500) rather than
		// returned as null.
		throw new ServerError(500);
	}
}
