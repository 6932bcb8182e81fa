/*
 * A ModelList of Action items that also carries a client version string, a platform int and a uid,
 * which default to null, 0 and 0 until set.
 */
package cn.com.prinofen.mvclip.protocol.models;

import com.renrelor.model.ModelList;

import java.util.Collection;

public class ActionCollection extends ModelList<Action> {

	private static final long serialVersionUID = 1L;
	String clientVersion;
	int platform;

	int uid;

	public ActionCollection(Collection<Action> actions) {
		super(actions);
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public int getPlatform() {
		return platform;
	}

	public int getUid() {
		return uid;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

}
