/*
 * Serializes a model payload to JSON text and wraps it as a UTF-8 HTTP entity. Subclasses write
 * the fields in writeJson, which toEntity calls with a fresh writer.
 */
package com.renrelor.body;

import com.renrelor.json.JsonWriter;
import com.renrelor.error.ServerException;
import com.renrelor.model.ModelMarker;

import java.io.IOException;
import java.io.StringWriter;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;

/**
 * 
 * json request body which need to implement the #writeJson()
 * method to format json object as string.
 *
 * @param <T>
 */
public abstract class JsonRequestBody<T extends ModelMarker> extends
		RequestBody<T> {
	private JsonWriter writer;

	public JsonRequestBody(T data) {
		super(data);
	}

	@Override
	public final HttpEntity toEntity() throws IOException, ServerException,
			JSONException {
		// A new writer per call means repeated toEntity calls never carry over earlier output.
		writer = new JsonWriter(new StringWriter());
		writeJson(writer, data);

		StringEntity entity = null;
		// If getWriter does not hand back a StringWriter, no text is captured and null is
		// returned.
		if (writer.getWriter() instanceof StringWriter) {
			StringWriter w = (StringWriter) writer.getWriter();
			entity = new StringEntity(w.toString(), "UTF-8");
		}
		return entity;
	}

	public abstract void writeJson(JsonWriter writer, T data)
			throws JSONException, IOException, ServerException;
}
