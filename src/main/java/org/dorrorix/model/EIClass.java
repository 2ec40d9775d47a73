/*
 * Carries one ontology class between server and client. The constructor fixes the entity and four
 * flags, and the setters later attach neighbouring classes, properties, a definition and
 * annotations. Each has- flag tells whether the matching getter is worth filling. A getter's null
 * therefore means the value is not loaded yet, while an empty list means it was loaded and is
 * empty.
 */
package org.dorrorix.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

// A class of the ontology. The has- flags come from the server; the lists and the superclass
// stay null until the client fills them.
public class EIClass implements Serializable {

	private EIEntity entity;
	private boolean hasSubClass;
	private boolean hasSuperClass;
	private boolean hasProperty;
	private boolean hasEquivalentClass;
	private List<EIClass> subClasses;
	private EIClass superClass;
	private List<EIProperty> properties;
	private List<EIEquivalentClass> equivalentClasses;
	private String definition;
	private Set<String> annotations;

	/**
	 * No-argument constructor for GWT RPC serialization, which creates the instance before it sets
	 * the fields.
	 */
	private EIClass() {
	}

	/**
	 * The four flags are set only here and have no setters; the server sets hasProperty true even
	 * when only a superclass has properties.
	 */
	public EIClass(EIEntity entity, boolean hasSubClass, boolean hasSuperClass, boolean hasProperty, boolean hasEquivalentClass) {
		this.entity = entity;
		this.hasSubClass = hasSubClass;
		this.hasSuperClass = hasSuperClass;
		this.hasProperty = hasProperty;
		this.hasEquivalentClass = hasEquivalentClass;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public boolean hasSubClass() {
		return hasSubClass;
	}

	public List<EIClass> getSubClasses() {
		return subClasses;
	}

	public void setSubClasses(List<EIClass> subClasses) {
		this.subClasses = subClasses;
	}

	public boolean hasSuperClass() {
		return hasSuperClass;
	}

	/**
	 * Only one superclass is held, so a filled chain is reached by repeated getSuperClass calls up
	 * to a class whose hasSuperClass is false.
	 */
	public EIClass getSuperClass() {
		return superClass;
	}

	public void setSuperClass(EIClass superClass) {
		this.superClass = superClass;
	}

	public boolean hasProperty() {
		return hasProperty;
	}

	public List<EIProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<EIProperty> properties) {
		this.properties = properties;
	}

	public boolean hasEquivalentClass() {
		return hasEquivalentClass;
	}

	public List<EIEquivalentClass> getEquivalentClasses() {
		return equivalentClasses;
	}

	public void setEquivalentClasses(List<EIEquivalentClass> equivalentClasses) {
		this.equivalentClasses = equivalentClasses;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public Set<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Set<String> annotations) {
		this.annotations = annotations;
	}
}
