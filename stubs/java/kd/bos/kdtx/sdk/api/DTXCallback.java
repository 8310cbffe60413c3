/*
 * Stands in for the platform's distributed-transaction callback.
 */
package kd.bos.kdtx.sdk.api;

import java.io.Serializable;

public interface DTXCallback extends Serializable {
}
