// Stand-in for the Prinofen open API's portrait image (the Prinofen SDK is not available here).
package cn.com.prinofen.openapi.gamecenter.entity;

public class PersonPortrait {
	private final byte[] portraitStream;

	public PersonPortrait(byte[] portraitStream) {
		this.portraitStream = portraitStream;
	}

	public byte[] getPortraitStream() {
		return portraitStream;
	}
}
