package com.renrelor.response;

import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.signing.RequestContext;

import org.apache.http.HttpEntity;

/**
 * 
 * This reader will convert {@link HttpEntity} to target object.
 *
 * @param <T>
 */
public interface EntityReader<T> {
	/**
	 * Converts an uncompressed body.
	 */
	public T read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException;

	/**
	 * Converts a gzip-compressed body. Callers pick this or read by the response encoding.
	 */
	public T readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException;
}
