/*
 * Marker type with no members; implementers become Serializable.
 */
package app.web;

import java.io.Serializable;

public interface Payload extends Serializable {
	
}
