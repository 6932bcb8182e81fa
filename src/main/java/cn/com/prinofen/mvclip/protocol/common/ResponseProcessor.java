package cn.com.prinofen.mvclip.protocol.common;

import cn.com.prinofen.mvclip.common.AppContext;

import com.renrelor.signing.RequestSigner;

import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;

/**
 * Signer of the calls that need no OAuth signature: it only adds the client information headers
 * that OAuthRequestSigner adds after its signature.
 */
public final class ResponseProcessor implements RequestSigner {

	@Override
	public final void sign(HttpRequest request, List<NameValuePair> parameters) {
		request.addHeader("Operating-System", AppContext.getInstance()
				.getPlatform());
		request.addHeader("Screen", AppContext.getInstance().getScreenSize());
		request.addHeader("Client-Version",
				String.valueOf(AppContext.getInstance().getVersion()));
	}
}
