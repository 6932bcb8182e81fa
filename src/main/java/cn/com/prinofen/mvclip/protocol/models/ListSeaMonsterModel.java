/*
 * Holds a list of parsed items together with the server's result code and error message, by
 * extending ArrayList directly.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.renrelor.model.ModelMarker;

import java.util.ArrayList;

/**
 * 
 * 返回数据为ArrayList结构与重服务器返回错误信息
 * 
 * @param <E>
 *            里面内容 <code>ArrayList<E></code>
 */
public class ListSeaMonsterModel<E extends BaseSeaMonsterModel> extends ArrayList<E> implements ModelMarker {
	/**
	 * These fields take no part in equals or hashCode, because ArrayList bases both only on the
	 * elements.
	 */
	private String errorMsg;
	private int resultCode;
	private static final long serialVersionUID = 1L;

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	/**
	 * Named with a lower-case "msg", unlike getErrorMsg.
	 */
	public void setErrormsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
