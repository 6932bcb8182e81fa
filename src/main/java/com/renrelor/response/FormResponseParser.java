/*
 * Reads a form-encoded response body through FormReader and hands it to a subclass's parseForm,
 * with plain and gzip entry points. Each path opens the entity stream, closes it afterwards, and
 * ignores failures while closing. I/O errors become server error 3005, while a PlainException from
 * parseForm passes through.
 */
package com.renrelor.response;

import com.renrelor.error.PlainException;
import com.renrelor.error.ServerException;
import com.renrelor.form.FormReader;
import com.renrelor.signing.RequestContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;

/**
 * 
 * this response parser will parse server response as form key-value.
 *
 * @param <T>
 */
public abstract class FormResponseParser<T> implements EntityReader<T> {

	@Override
	public final T read(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return parseEntity(entity);
	}

	private T parseEntity(HttpEntity entity) throws PlainException,
			ServerException {
		InputStream in = null;
		try {
			in = entity.getContent();
			// No charset is given, so the platform default decodes the bytes.
			FormReader reader = new FormReader(new InputStreamReader(in));
			return parseForm(reader);
		} catch (IOException e) {
			throw new ServerException(3005, e);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	@Override
	public final T readGzip(HttpEntity entity, RequestContext<?> context)
			throws PlainException, ServerException {
		return parseGzipEntity(entity);
	}

	private T parseGzipEntity(HttpEntity entity) throws PlainException,
			ServerException {
		InputStream in = null;
		Reader reader = null;
		try {
			in = entity.getContent();
			reader = new InputStreamReader(new GZIPInputStream(in));
			return parseForm(new FormReader(reader));
		} catch (IOException e) {
			throw new ServerException(3005, e);
		} finally {
			try {
				// Closing the reader also closes the gzip and entity streams beneath it; the raw
				// stream is closed directly only when the reader was never built.
				if (reader != null) {
					reader.close();
				} else if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public abstract T parseForm(FormReader reader) throws IOException,
			PlainException;

	/**
	 * Parses from a caller-owned reader, which is left open.
	 */
	public final T parseReader(Reader reader) throws ServerException,
			PlainException {
		try {
			FormReader formReader = new FormReader(reader);
			return parseForm(formReader);
		} catch (IOException e) {
			throw new ServerException(3005, e);
		}
	}

}
