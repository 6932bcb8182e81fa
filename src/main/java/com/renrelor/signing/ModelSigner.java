/*
 * Marks a ModelHandler over ModelMarker types as a signer, adding no members.
 */
package com.renrelor.signing;

import com.renrelor.model.ModelMarker;

public interface ModelSigner<T extends ModelMarker> extends ModelHandler<T> {

}
