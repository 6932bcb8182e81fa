package com.renrelor.response;

import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.signing.RequestContext;

import org.apache.http.HttpEntity;

/**
 * 
 * this reader will handle request with no result. just mentioned the success of
 * failed.
 *
 */
public final class BooleanResponseReader implements EntityReader<Object> {

	/**
	 * The body is never read. Any response reaching this reader counts as success and yields true.
	 */
	@Override
	public final Object read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return true;
	}

	/**
	 * Same as read: the compressed body is ignored.
	 */
	@Override
	public final Object readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return true;
	}

}
