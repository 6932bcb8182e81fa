/*
 * Adds authentication to an outgoing request from its parameters; the declared exceptions cover
 * encoding, algorithm lookup and key failures.
 */
package com.renrelor.signing;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

public interface RequestSigner {

    void sign(HttpRequest request, List<NameValuePair> parameters)
            throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException;
}
