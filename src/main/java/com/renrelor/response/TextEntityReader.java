/*
 * Marker interface for text readers; adds nothing to EntityReader.
 */
package com.renrelor.response;

public interface TextEntityReader<T> extends EntityReader<T> {

}
