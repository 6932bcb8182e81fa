/*
 * A serializable holder for one public int _id field.
 */
package cn.com.prinofen.mvclip.protocol.models;

import java.io.Serializable;

public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int _id;

}
