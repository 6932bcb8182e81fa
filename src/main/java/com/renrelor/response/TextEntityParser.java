/*
 * Turns a whole text response body into a string and gives it to a subclass's parseString, with a
 * UTF-8 path and a gzip path. Both map content problems, including fastjson errors from
 * parseString, to plain error 5001, and read failures to server error 3005.
 */
package com.renrelor.response;

import com.alibaba.fastjson.JSONException;
import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.signing.RequestContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public abstract class TextEntityParser<T> implements TextEntityReader<T> {

	public abstract T parseString(String content) throws PlainException,
			JSONException;

	private T parseEntity(HttpEntity entity) throws PlainException,
			ServerException {
		try {
			// UTF-8 applies when the entity declares no charset of its own.
			String str = EntityUtils.toString(entity, "UTF-8");
			return parseString(str);
		} catch (IllegalStateException e) {
			throw new PlainException(5001, e);
		} catch (JSONException e) {
			throw new PlainException(5001, e);
		} catch (IOException e) {
			throw new ServerException(3005, e);
		} catch (ParseException e) {
			throw new PlainException(5001, e);
		}
	}

	private T parseGzipEntity(HttpEntity entity) throws PlainException,
			ServerException {
		InputStream in = null;
		BufferedReader reader = null;
		try {
			in = entity.getContent();
			reader = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(in), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String tmp;
			// readLine strips line breaks, so lines are joined without them: a body of a, newline,
			// b reaches parseString as ab.
			while ((tmp = reader.readLine()) != null) {
				sb.append(tmp);
			}
			return parseString(sb.toString());
		} catch (IllegalStateException e) {
			throw new PlainException(5001, e);
		} catch (JSONException e) {
			throw new PlainException(5001, e);
		} catch (IOException e) {
			throw new ServerException(3005, e);
		} catch (ParseException e) {
			throw new PlainException(5001, e);
		} finally {
			try {
				// Closing the reader closes the gzip and entity streams too; close failures are
				// ignored.
				if (reader != null) {
					reader.close();
				} else if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The context is unused; only the entity's bytes matter.
	 */
	@Override
	public final T read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return parseEntity(entity);
	}

	@Override
	public final T readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return parseGzipEntity(entity);
	}
}
