/*
 * Base parser for the server's JSON envelope. parseString reads the text into a Status, checks its
 * result code, and then hands the Status to a subclass's parseData.
 */
package cn.com.prinofen.mvclip.protocol.parsers;

import android.content.Intent;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.common.ServerError;
import cn.com.prinofen.mvclip.protocol.models.Status;
import cn.com.prinofen.mvclip.services.InvalidService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renrelor.error.PlainException;
import com.renrelor.response.TextEntityParser;

import java.util.ArrayList;
import java.util.List;

public abstract class ResponseParser<T> extends TextEntityParser<T> {
	/**
	 * Extra codes, added through allowCode before parsing, that are accepted besides 200.
	 */
	private List<Integer> allowedCodes = new ArrayList<Integer>();

	public abstract T parseData(Status status) throws JSONException,
			ServerError;

	@Override
	public final T parseString(String json) throws JSONException, PlainException {
		Status status = JSON.parseObject(json, Status.class);
		if (status != null) {
			int resultCode = status.getResultCode();
			// For example, if 201 has not been allowed, InvalidService is started and
			// ServerError(201) is still thrown; any other rejected code just throws.
			if (resultCode != 200
					&& allowedCodes.contains(Integer.valueOf(resultCode)) == false) {
				if (resultCode == 201) {
					Intent intent = new Intent(AppContext.getInstance(),
							InvalidService.class);
					AppContext.getInstance().startService(intent);
				}

				throw new ServerError(resultCode);
			} else {
				return this.parseData(status);
			}
		} else {
			throw new PlainException(5001, null);
		}
	}

	public final void allowCode(int code) {
		this.allowedCodes.add(Integer.valueOf(code));
	}
}
