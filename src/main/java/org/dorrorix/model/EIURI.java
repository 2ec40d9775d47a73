/*
 * Wraps a URI string; equals and hashCode use only that string, so equal text means equal keys,
 * and toString returns it unchanged.
 */
package org.dorrorix.model;

import java.io.Serializable;

// The URI of an ontology entity.
public class EIURI implements Serializable {

	private String uri;

	private EIURI() {
	}

	public EIURI(String uri) {
		this.uri = uri;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EIURI && uri.equals(((EIURI)o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}

	@Override
	public String toString() {
		return uri;
	}
}
