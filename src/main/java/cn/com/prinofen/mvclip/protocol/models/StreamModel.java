package cn.com.prinofen.mvclip.protocol.models;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renrelor.response.StreamHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Unwraps the Status envelope and hands back only its data field as bytes.
 */
public class StreamModel implements StreamHandler {

	/**
	 * 把request请求获得的文件流转换为字符串
	 * @param is 数据流
	 * @return 转换后的字符串
	 */
	private String convertStreamToString(InputStream is) {
		/*
		 * To convert the InputStream to String we use the
		 * BufferedReader.readLine() method. We iterate until the BufferedReader
		 * return null which means there's no more data to read. Each line will
		 * appended to a StringBuilder and returned as String.
		 */
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets "\n", so CRLF input comes out as LF.
				sb.append((line + "\n"));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The caller's stream is closed here. After a read error, the text gathered so far
				// is still returned.
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	@Override
	public byte[] handleStream(InputStream is, long instanceType) {
		String result = convertStreamToString(is);
		Status status = null;
		try {
			status = JSON.parseObject(result, Status.class);
			if (status != null) {
				// Only resultCode 200 yields bytes. Any other code or unparsable JSON returns
				// null.
				if (status.getResultCode() == 200 && status.getData() != null) {
					return status.getData().getBytes();
				}
			}
		} catch (JSONException e) {
		}
		return null;
	}
}
