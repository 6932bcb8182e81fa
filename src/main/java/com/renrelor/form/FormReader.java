package com.renrelor.form;

import java.io.IOException;
import java.io.Reader;

/**
 *
 * The form reader reads data from <code>Reader</code>.
 *
 */
public final class FormReader {
	private Reader reader = null;
	private boolean found;
	private String token;
	private StringBuilder buffer;

	public FormReader(Reader in) {
		if (in == null) {
			throw new NullPointerException("in == null");
		}

		reader = in;
	}

	/**
	 * Appends characters to the buffer until '&', '=' or the end of input.
	 * Returns false once the end of input is reached.
	 */
	private boolean readUntilDelimiter() throws IOException {
		while (true) {
			int next = reader.read();
			if (next == -1) {
				found = false;
				break;
			}
			found = true;

			if (next == '&' || next == '=') {
				break;
			}
			buffer.append((char) next);
		}
		return found;
	}

	/**
	 * Clears the buffer and reads one key up to '&', '=' or end of input. It returns false at end
	 * of input, but any text read before that stays in the buffer for getToken.
	 */
	public final boolean nextToken() throws IOException {
		buffer = new StringBuilder();
		return readUntilDelimiter();
	}

	/**
	 * Returns the text gathered since the last reset and empties the buffer, so a second call
	 * without nextToken returns nothing new.
	 */
	public final String getToken() throws IOException {
		token = buffer.toString();
		buffer = new StringBuilder();
		return token;
	}

	/**
	 * Does not report whether input ended, so the last value is returned even without a trailing
	 * delimiter.
	 */
	public final String readValue() throws IOException {
		buffer = new StringBuilder();
		readUntilDelimiter();
		return buffer.toString();
	}

}
