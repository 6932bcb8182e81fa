package com.renrelor.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Streaming JSON writer over a Writer. Every method returns the writer, so calls chain:
 * name(name) gives the name of the next value.
 */
public final class JsonWriter {
	private final Writer writer;
	private final android.util.JsonWriter json;

	public JsonWriter(Writer writer) {
		this.writer = writer;
		this.json = new android.util.JsonWriter(writer);
	}

	/**
	 * The underlying Writer, holding everything written so far.
	 */
	public Writer getWriter() {
		try {
			json.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return writer;
	}

	/** Begins an array. */
	public JsonWriter beginArray() throws IOException {
		json.beginArray();
		return this;
	}

	/** Ends an array. */
	public JsonWriter endArray() throws IOException {
		json.endArray();
		return this;
	}

	/** Begins an object. */
	public JsonWriter beginObject() throws IOException {
		json.beginObject();
		return this;
	}

	/** Ends an object. */
	public JsonWriter endObject() throws IOException {
		json.endObject();
		return this;
	}

	/** Names the next value of the current object. */
	public JsonWriter name(String name) throws IOException {
		json.name(name);
		return this;
	}

	/** A string value. */
	public JsonWriter value(String value) throws IOException {
		json.value(value);
		return this;
	}

	/** A number value. */
	public JsonWriter value(long value) throws IOException {
		json.value(value);
		return this;
	}
}
