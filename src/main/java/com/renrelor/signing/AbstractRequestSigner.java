/*
 * Signs an HTTP request as a template. sign clears the shared params map, lets the subclass
 * prepare it, builds a base string, turns that into a signature and adds it as the Authorization
 * header. Subclass hooks run in that order.
 */
package com.renrelor.signing;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

public abstract class AbstractRequestSigner implements RequestSigner {

	/**
	 * This per-call scratch map is shared by the instance, so concurrent sign calls on one signer
	 * would share it.
	 */
	protected HashMap<String, String> params = new HashMap<String, String>();

    protected abstract String createSignature(HttpRequest request,
            List<NameValuePair> params, String baseString);

    protected abstract String buildBaseString(HttpRequest request,
            List<NameValuePair> params);

	protected abstract void prepare();

    /**
     * Adds an Authorization header built from the request and its parameters.
     *
     * @param request the request to sign
     * @param parameters parameters used to build the header value
     */
    @Override
    public void sign(HttpRequest request, List<NameValuePair> parameters)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException {
        params.clear();
        prepare();
        String baseString = buildBaseString(request, parameters);
        String signature = createSignature(request, parameters, baseString);
        request.addHeader("Authorization", signature);
    }

	/**
	 * Rewrites URLEncoder's output: '*' becomes %2A, '+' becomes %20 and %7E goes back to '~'. For
	 * example, "a b*~" encodes to "a+b*%7E" and is returned as "a%20b%2A~". Null gives an empty
	 * string.
	 */
	protected static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        String encoded = null;
        try {
            encoded = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
        }
        StringBuffer buf = new StringBuffer(encoded.length());
        for (int i = 0; i < encoded.length(); i++) {
            char focus = encoded.charAt(i);
            if (focus == '*') {
                buf.append("%2A");
            } else if (focus == '+') {
                buf.append("%20");
            } else if (focus == '%' && (i + 1) < encoded.length()
                    && encoded.charAt(i + 1) == '7' && encoded.charAt(i + 2) == 'E') {
                buf.append('~');
                i += 2;
            } else {
                buf.append(focus);
            }
        }
        return buf.toString();
	}
}
