/*
 * A list of Resource objects that also records the client type and version it was built for; the
 * list contents come entirely from the collection passed to the superclass constructor.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.renrelor.model.Resource;
import com.renrelor.model.ModelList;

import java.util.Collection;

public class VideoResourceCollection extends ModelList<Resource> {

	private static final long serialVersionUID = 1L;

	private String clientType;
	private String version;

	public VideoResourceCollection(String clientType, String version,
			Collection<Resource> collection) {
		super(collection);
		this.clientType = clientType;
		this.version = version;
	}

	public String getClientType() {
		return clientType;
	}

	public String getVersion() {
		return version;
	}

}
