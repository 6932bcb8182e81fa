/*
 * Parses a form response into a HashMap, pairing each token from the FormReader with the value
 * read after it. A repeated token keeps its last value.
 */
package com.renrelor.signing;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.renrelor.error.PlainException;
import com.renrelor.form.FormReader;
import com.renrelor.response.FormResponseParser;

public final class MapParser extends FormResponseParser {

    @Override
    public Object parseForm(FormReader reader) throws IOException,
            PlainException {
        Map<String, Object> map = new HashMap<String, Object>();

        while (reader.nextToken()) {
            map.put(reader.getToken(), reader.readValue());
        }
        return map;
    }

}
