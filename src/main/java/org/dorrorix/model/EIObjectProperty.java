package org.dorrorix.model;

import java.util.ArrayList;
import java.util.List;

// A property whose values are instances of the range classes.
public class EIObjectProperty extends EIProperty {

	/**
	 * Starts empty and is only filled by adding to what getRangeList returns.
	 */
	private List<EIClass> rangeList = new ArrayList<EIClass>();

	private EIObjectProperty() {
	}

	public EIObjectProperty(EIEntity entity) {
		super(entity);
	}

	public List<EIClass> getRangeList() {
		return rangeList;
	}
}
