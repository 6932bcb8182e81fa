/*
 * Passes the parsed Status through unchanged, for callers that read the code, message and raw data
 * string themselves.
 */
package cn.com.prinofen.mvclip.protocol.parsers;

import cn.com.prinofen.mvclip.protocol.common.ServerError;
import cn.com.prinofen.mvclip.protocol.models.Status;

import com.alibaba.fastjson.JSONException;

public final class RawParser extends ResponseParser {
	public RawParser() {
		super();
	}

	@Override
	public final Object parseData(Status status) throws JSONException,
			ServerError {
		return status;
	}
}
