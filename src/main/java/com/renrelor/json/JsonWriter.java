package com.renrelor.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Streaming JSON writer over a Writer. Every method returns the writer, so calls chain:
 * a(name) gives the name of the next value.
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
	public JsonWriter a() throws IOException {
		json.beginArray();
		return this;
	}

	/** Ends an array. */
	public JsonWriter b() throws IOException {
		json.endArray();
		return this;
	}

	/** Begins an object. */
	public JsonWriter c() throws IOException {
		json.beginObject();
		return this;
	}

	/** Ends an object. */
	public JsonWriter d() throws IOException {
		json.endObject();
		return this;
	}

	/** Names the next value of the current object. */
	public JsonWriter a(String name) throws IOException {
		json.name(name);
		return this;
	}

	/** A string value. */
	public JsonWriter b(String value) throws IOException {
		json.value(value);
		return this;
	}

	/** A number value. */
	public JsonWriter a(long value) throws IOException {
		json.value(value);
		return this;
	}
}
