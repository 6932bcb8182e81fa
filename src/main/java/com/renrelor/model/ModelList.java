/*
 * An ArrayList of ModelMarker elements that is itself a ModelMarker, so a whole list can be
 * persisted as one model.
 */
package com.renrelor.model;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 复杂类型的存储类型
 * 
 * @param <E>
 *            E必须实现ModelMarker接口
 */
public class ModelList<E extends ModelMarker> extends ArrayList<E> implements
		ModelMarker {
	private static final long serialVersionUID = 1L;

	public ModelList() {
	}

	public ModelList(Collection<? extends E> c) {
		super(c);
	}
}
