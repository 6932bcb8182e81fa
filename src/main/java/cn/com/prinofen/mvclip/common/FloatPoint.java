/*
 * Mutable pair of float coordinates with public fields and an "x: ..,y: .." toString.
 */
package cn.com.prinofen.mvclip.common;

public final class FloatPoint {
	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public float x;
	public float y;
	
	@Override
	public final String toString() {
	    return new String("x: " + x + ",y: " + y);
	}
}
