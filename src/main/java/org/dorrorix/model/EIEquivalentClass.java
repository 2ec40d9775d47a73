package org.dorrorix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// The classes that a class is equivalent to: one class, or the members of an intersection or union.
public class EIEquivalentClass implements Serializable {

	/**
	 * Never reassigned, so callers fill it through getEquivalentTo; it starts empty.
	 */
	private List<EIClass> equivalentTo = new ArrayList<EIClass>();

	public List<EIClass> getEquivalentTo() {
		return equivalentTo;
	}
}
