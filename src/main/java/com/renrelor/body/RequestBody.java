/*
 * Holds the payload that a subclass turns into an HTTP entity in toEntity; data is protected so
 * subclasses can read it directly.
 */
package com.renrelor.body;

import com.renrelor.error.ServerException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.json.JSONException;

/**
 * 
 * the wrapper of request body entity.
 *
 * @param <T>
 */
public abstract class RequestBody<T> {
	protected T data;

	public RequestBody(T data) {
		this.data = data;
	}

	public abstract HttpEntity toEntity() throws IOException, ServerException,
			JSONException;
}
