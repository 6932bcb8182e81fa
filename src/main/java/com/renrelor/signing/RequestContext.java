package com.renrelor.signing;

/**
 * Listener handed to an EntityReader along with the body. It declares nothing itself; readers test
 * for the subtypes they can report to, such as DownloadContext.
 */
public interface RequestContext<T> {

}
