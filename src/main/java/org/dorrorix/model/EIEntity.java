package org.dorrorix.model;

import java.io.Serializable;

// An entity of the ontology, known by its URI.
public class EIEntity implements Serializable {

	private EIURI uri;

	/**
	 * GWT RPC needs this no-argument constructor to rebuild an entity.
	 */
	private EIEntity() {
	}

	public EIEntity(EIURI uri) {
		this.uri = uri;
	}

	public EIURI getURI() {
		return uri;
	}
}
