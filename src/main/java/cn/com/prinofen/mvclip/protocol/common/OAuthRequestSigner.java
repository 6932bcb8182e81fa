/*
 * Signs an outgoing Apache HttpRequest with OAuth 1.0-style HMAC-SHA1 and then tags it with client
 * headers. prepare seeds the inherited params map with the oauth_* fields. buildBaseString merges
 * form and query parameters into that map, builds the sorted base string and returns its Base64
 * HMAC. createSignature merges the same parameters again, adds oauth_signature and renders an
 * "OAuth ..." header value. All three methods read and write the one params map.
 */
package cn.com.prinofen.mvclip.protocol.common;

import cn.com.prinofen.mvclip.common.AppContext;

import com.renrelor.error.PlainException;
import com.renrelor.signing.MapParser;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

/**
 * 功能：OAuth签名<br/>
 * 签名时使用共享的缓冲区，所以不支持多线程调用<br/>
 * 
 */
public final class OAuthRequestSigner extends com.renrelor.signing.AbstractRequestSigner {

	private String consumerKey;

	/**
	 * Never sent; used only to build the HMAC key in buildBaseString.
	 */
	private String consumerSecret;

	private String version;

	/**
	 * This and sortedParams are reused across calls and emptied at the end of buildBaseString, so
	 * each signature starts from empty buffers.
	 */
	private StringBuilder baseString = new StringBuilder();

	private StringBuilder sortedParams = new StringBuilder();

	public OAuthRequestSigner(String consumerKey, String consumerSecret,
			String version) {
		this.consumerKey = consumerKey;
		this.version = version;
		this.consumerSecret = consumerSecret;
	}

	@Override
	protected final void prepare() {
		params.put("oauth_consumer_key", consumerKey);
		// The nonce and m161_c get a new random UUID on every call, so two signatures of the same
		// request differ.
		params.put("oauth_nonce", UUID.randomUUID().toString());
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("m161_c", UUID.randomUUID().toString());
		// The timestamp is in milliseconds since the epoch, as System.currentTimeMillis returns
		// it, not in seconds.
		params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis()));
		params.put("oauth_version", version);
	}

	@Override
	protected final String buildBaseString(HttpRequest request,
			List<NameValuePair> formParams) {
		baseString.append(request.getRequestLine().getMethod());
		baseString.append("&");
		String url = request.getRequestLine().getUri().toString();
		if (formParams != null) {
			for (NameValuePair v : formParams) {
				// Form parameters go into params before sorting, so they are part of the signed
				// string.
				params.put(v.getName(), v.getValue());
			}
		}
		// offset must be greater than 0, so a URI that begins with "?" is encoded whole as if it
		// had no query.
		int offset;
		// Only the part before "?" goes into the base string. The query parameters join params and
		// are sorted with the rest. A parse error is only printed, and signing goes on without
		// them.
		if ((offset = url.indexOf("?")) > 0) {
			String file = url.substring(0, offset);
			StringReader sr = new StringReader(url.substring(offset + 1));
			MapParser p = new MapParser();
			try {
				params.putAll((Map<String, String>) p.parseReader(sr));
			} catch (PlainException ex) {
				ex.printStackTrace();
			} catch (com.renrelor.error.ServerException ex) {
				ex.printStackTrace();
			}
			baseString.append(percentEncode(file));
		} else {
			baseString.append(percentEncode(url));
		}
		baseString.append("&");

		// Keys are sorted in String natural order, e.g. a, b, oauth_nonce. Because params is a
		// map, a query or form parameter with the same name as an oauth_ field replaces that value
		// instead of adding a second pair.
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		boolean first = true;
		for (Object k : keys) {
			if (!first) {
				sortedParams.append("&");
			} else {
				first = false;
			}
			// Keys are appended raw and only values are percent-encoded here; the whole joined
			// string is encoded once more below.
			sortedParams.append(String.valueOf(k));
			sortedParams.append('=');
			sortedParams.append(percentEncode(params.get(k)));
		}
		// The result is METHOD & percentEncode(url) & percentEncode(sorted key=value pairs joined with "&").
		String beforeSign = baseString.toString() + percentEncode(sortedParams.toString());
		// The HMAC key is the consumer secret followed by "&" with nothing after it, i.e. an empty
		// token secret. getBytes uses the platform default charset, as does beforeSign below.
		String secret = consumerSecret + "&";
		SecretKeySpec sk = new SecretKeySpec(secret.getBytes(), "HmacSHA1");
		Mac mac = null;
		try {
			mac = Mac.getInstance("HmacSHA1");
			mac.init(sk);
		} catch (NoSuchAlgorithmException ex) {
			// if no HMAC-SHA1? ...not possible
			ex.printStackTrace();
		} catch (InvalidKeyException ex) {
			// if not a formal secret key?...not possible
			ex.printStackTrace();
		}
		String signature = com.renrelor.util.Base64Encoder.encode(mac.doFinal(beforeSign
				.getBytes()));
		// Clearing here lets the next call reuse the builders; it runs only when the method
		// returns normally.
		baseString.setLength(0);
		sortedParams.setLength(0);
		return signature;
	}

	@Override
	protected final String createSignature(HttpRequest source,
			List<NameValuePair> formParams, String oauthSignature) {
		// Repeats the query and form parsing of buildBaseString, so these parameters also end up
		// in the header value.
		String url = source.getRequestLine().getUri().toString();
		int i = url.indexOf("?");
		// 解析URL中的请求参数
		if (i > 0) {
			StringReader sr = new StringReader(url.substring(i + 1));
			MapParser p = new MapParser();
			try {
				params.putAll((Map<String, String>) p.parseReader(sr));
			} catch (PlainException ex) {
				ex.printStackTrace();
			} catch (com.renrelor.error.ServerException ex) {
				ex.printStackTrace();
			}
		}

		// 增加Form表单里的请求参数
		if (formParams != null) {
			for (NameValuePair v : formParams) {
				params.put(v.getName(), v.getValue());
			}
		}
		
		// Added after the query and form parameters. Entries are written in params's own iteration
		// order, not sorted.
		params.put("oauth_signature", oauthSignature);
		// The result has the form OAuth k1="v1",k2="v2", with each value percent-encoded, keys raw
		// and no space after commas.
		StringBuilder q = new StringBuilder("OAuth ");
		boolean first = true;
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (!first) {
				q.append(",");
			} else {
				first = false;
			}
			q.append(entry.getKey());
			q.append("=\"");
			q.append(percentEncode(entry.getValue()));
			q.append("\"");
		}
		return q.toString();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * 签名后再追加客户端信息的HTTP头部。不作判断直接签名。
	 */
	@Override
	public final void sign(HttpRequest request, List<NameValuePair> formParams)
			throws UnsupportedEncodingException, NoSuchAlgorithmException,
			InvalidKeyException {
		super.sign(request, formParams);
		// buildBaseString reads only the method, URI and params, never headers, so these three
		// headers do not change the signature.
		request.addHeader("Operating-System", AppContext.getInstance()
				.getPlatform());
		request.addHeader("Screen", AppContext.getInstance().getScreenSize());
		request.addHeader("Client-Version",
				String.valueOf(AppContext.getInstance().getVersion()));
	}
}
