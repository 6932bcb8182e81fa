// Stand-in for the Prinofen open API's user profile (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.entity;

public class PersonInfo {
	private final long userId;
	private final String nickName;

	public PersonInfo(long userId, String nickName) {
		this.userId = userId;
		this.nickName = nickName;
	}

	public long getUserId() {
		return userId;
	}

	public String getNickName() {
		return nickName;
	}
}
