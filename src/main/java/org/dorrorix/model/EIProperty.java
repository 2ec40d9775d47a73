package org.dorrorix.model;

import java.io.Serializable;

// A property whose domain is a class of the ontology.
public class EIProperty implements Serializable {

	private EIEntity entity;
	private String definition;

	/**
	 * Package-private so EIObjectProperty's no-argument constructor can chain to it; GWT RPC needs
	 * both.
	 */
	EIProperty() {
	}

	public EIProperty(EIEntity entity) {
		this.entity = entity;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}
}
