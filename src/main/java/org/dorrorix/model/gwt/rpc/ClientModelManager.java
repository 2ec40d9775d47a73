/*
 * Client-side singleton in front of the model RPC service that keeps one shared EIClass instance
 * per URI, so data loaded onto a class is seen by every holder of it. The top-level and
 * non-resource class lists are kept after the first fetch. Subclasses, superclasses, properties
 * and equivalent classes are stored on the EIClass objects themselves and fetched only when the
 * class says it has them but they are still null. Cache hits still answer through DeferredCommand,
 * so callers always get their result asynchronously, as with a real RPC. Version, definitions,
 * annotations and labels go to the server on every call.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.DeferredCommand;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

public class ClientModelManager {
	
	/**
	 * Single shared instance; the private constructor stops others being made, so every caller
	 * uses the same cache.
	 */
	public static final ClientModelManager INSTANCE = new ClientModelManager();

	/**
	 * GWT.create returns the generated RPC proxy that implements ModelServiceAsync for
	 * ModelService.
	 */
	private static final ModelServiceAsync modelService = GWT.create(ModelService.class);
	
	// Institution list caches.
	private List<EIEntity> listInstitutions = null;
	
	// Class list caches.
	private List<EIClass> listTopLevelClasses = null;
	private List<EIClass> listNonResourceClasses = null;
	
	/**
	 * Canonical instance per URI, filled only through getCachedClass; nothing in this class
	 * removes entries.
	 */
	private final HashMap<EIURI, EIClass> mapIdToClass = new HashMap<EIURI, EIClass>();

	private ClientModelManager() {
	}

	public void getVersion(final VersionCallback callback) {
		modelService.getVersion(new AsyncCallback<String>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(String result) {
				callback.onSuccess(result);
			}
		});
	}
	
	public void getTopLevelClasses(final TopLevelClassesCallback callback) {
		if (this.listTopLevelClasses != null) {
			// The cached list is delivered on a deferred command, so the callback runs after this
			// method returns, matching the timing of the RPC branch.
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(listTopLevelClasses);
				}
			});
		} else {
			modelService.getTopLevelClasses(new AsyncCallback<List<EIClass>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(List<EIClass> result) {
					// Each returned class is swapped for the instance already known for its URI,
					// so the cached list shares objects with subclass, superclass and property
					// data.
					List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
					for (EIClass c : result) {
						cacheResults.add(getCachedClass(c));
					}
					listTopLevelClasses = cacheResults;
					callback.onSuccess(listTopLevelClasses);
				}
			});
		}
	}
	
	public void getNonResourceClasses(final NonResourceBaseClassesCallback callback) {
		if (this.listNonResourceClasses != null) {
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(listNonResourceClasses);
				}
			});
		} else {
			modelService.getNonResourceBaseClasses(new AsyncCallback<List<EIClass>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(List<EIClass> result) {
					List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
					for (EIClass c : result) {
						cacheResults.add(getCachedClass(c));
					}
					listNonResourceClasses = cacheResults;
					callback.onSuccess(listNonResourceClasses);
				}
			});
		}
	}
	
	public void getClass(final EIURI id, final ClassCallback callback) {
		// containsKey is used because a hit must also work when the stored value is the only
		// reference callers hold.
		if (mapIdToClass.containsKey(id)) {
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(mapIdToClass.get(id));
				}
			});
		} else {
			modelService.getClass(id, new AsyncCallback<EIClass>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(EIClass result) {
					// getCachedClass also records a class not seen before, so the next request for
					// this URI is answered from the map.
					callback.onSuccess(getCachedClass(result));
				}
			});
		}
	}
	
	public void getSubClasses(final EIClass resource, final SubClassCallback callback) {
		// Fetches only when the class reports subclasses and none are loaded yet; a class with no
		// subclasses, or with them already set, is returned unchanged.
		if (resource.hasSubClass() && resource.getSubClasses() == null) {
			modelService.getSubClasses(resource.getEntity().getURI(), new AsyncCallback<List<EIClass>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(List<EIClass> result) {
					List<EIClass> cacheResults = new ArrayList<EIClass>(result.size());
					for (EIClass c : result) {
						cacheResults.add(getCachedClass(c));
					}
					resource.setSubClasses(cacheResults);
					callback.onSuccess(resource);
				}
			});
		} else {
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(resource);
				}
			});
		}
	}
	
	public void getSuperClasses(EIURI resourceURI, final SuperClassesCallback callback) {
		// A class already in the map skips the getClass round trip and goes straight to the
		// superclass walk.
		final EIClass resourceClass = mapIdToClass.get(resourceURI);
		if (resourceClass != null) {
			getSuperClasses(resourceClass, callback);
		} else {
			getClass(resourceURI, new ClassCallback() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(EIClass result) {
					// The result from getClass is already canonical, so getCachedClass here
					// returns the same object.
					getSuperClasses(getCachedClass(result), callback);
				}
			});
		}
	}

	/**
	 * Walks up the loaded superclass chain to the first class that claims a parent but has none
	 * set, and asks the server only for that class's ancestors. Example: A has parent B loaded,
	 * and B reports a parent but getSuperClass is null, so the loop stops at B and B's
	 * superclasses are fetched; if the walk reaches a class with no parent, the chain is complete
	 * and no call is made.
	 */
	public void getSuperClasses(final EIClass resource, final SuperClassesCallback callback) {
		// Find bottom node that either DON'T have a super class OR
		// hasn't populated it's super class.
		EIClass needsSuperClass = resource;
		while (needsSuperClass != null) {
			// null means it does not have a parent.
			if (!needsSuperClass.hasSuperClass()) {
				needsSuperClass = null;
			} else {
				// Leaves the loop with needsSuperClass pointing at the first class whose parent is
				// still unloaded.
				if (needsSuperClass.getSuperClass() == null) break;
				needsSuperClass = needsSuperClass.getSuperClass();
			}
		}
		
		if (needsSuperClass == null) {
			// We already have all the superclasses populated.
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(resource);
				}
			});
		} else {
			// Populate the remaining superclasses.
			final EIClass targetClass = needsSuperClass;
			modelService.getSuperClasses(targetClass.getEntity().getURI(), new AsyncCallback<List<EIClass>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				// The result is linked in list order, each entry as the parent of the one before
				// it. Example: for B and the result [C, D], B's superclass becomes C and C's
				// becomes D.
				public void onSuccess(List<EIClass> result) {
					EIClass cacheChild = targetClass;
					for (EIClass parent : result) {
						EIClass cacheParent = getCachedClass(parent);
						cacheChild.setSuperClass(cacheParent);
						cacheChild = cacheParent;
					}
					// The original resource is returned, not the class where loading began, so
					// callers get the bottom of the chain.
					callback.onSuccess(resource);
				}
			});
		}
	}
	
	
	public void getProperties(final EIClass resource, final PropertyCallback callback) {
		// Same lazy rule as subclasses: fetch only when properties are reported but not yet
		// loaded.
		if (resource.hasProperty() && resource.getProperties() == null) {
			modelService.getProperties(resource.getEntity().getURI(), new AsyncCallback<List<EIProperty>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(List<EIProperty> result) {
					// Range classes of object properties are made canonical before the list is
					// stored on the class.
					resource.setProperties(getCachedProperties(result));
					callback.onSuccess(resource);
				}
			});
		} else {
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(resource);
				}
			});
		}
		
	}
	
	public void getEquivalentClasses(final EIClass resource, final EquivalentClassCallback callback) {
		if (resource.hasEquivalentClass() && resource.getEquivalentClasses() == null) {
			modelService.getEquivalentClasses(resource.getEntity().getURI(), 
					new AsyncCallback<List<EIEquivalentClass>>() {
				public void onFailure(Throwable caught) {
					callback.onFailure(caught);
				}

				public void onSuccess(
						List<EIEquivalentClass> result) {
					// The equivalent-to classes inside each entry are made canonical before being
					// stored.
					resource.setEquivalentClasses(getCachedEquivalents(result));
					callback.onSuccess(resource);
				}
			});
		} else {
			DeferredCommand.addCommand(new Command() {
				public void execute() {
					callback.onSuccess(resource);
				}
			});
		}
	}
	
	public void getClassDefinitions(final List<EIClass> classList, final ClassDefinitionCallback callback) {
		// URIs are sent in the order of classList so the returned definitions can be matched back
		// by position.
		ArrayList<EIURI> classURIList = new ArrayList<EIURI>(classList.size());
		for (EIClass clazz : classList) { classURIList.add(clazz.getEntity().getURI()); }
		modelService.getClassDefinitions(classURIList, new AsyncCallback<List<String>>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(List<String> result) {
				int index = 0;
				// The nth definition is set on the nth class in classList, and the same list is
				// handed to the callback.
				for (EIClass clazz : classList) { clazz.setDefinition(result.get(index++)); }
				callback.onSuccess(classList);
			}
		});
	}
	
	public void getPropertyDefinitions(final List<EIProperty> propertyList, final PropertyDefinitionCallback callback) {
		ArrayList<EIURI> propURIList = new ArrayList<EIURI>(propertyList.size());
		for (EIProperty prop : propertyList) { propURIList.add(prop.getEntity().getURI()); }
		modelService.getPropertyDefinitions(propURIList, new AsyncCallback<List<String>>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(List<String> result) {
				int index = 0;
				// Definitions are matched to properties by position, as for classes.
				for (EIProperty prop : propertyList) { prop.setDefinition(result.get(index++)); }
				callback.onSuccess(propertyList);
			}
		});
	}
	
	public void getClassAnnotations(final List<EIClass> classList, final ClassAnnotationsCallback callback) {
		ArrayList<EIURI> classURIList = new ArrayList<EIURI>(classList.size());
		for (EIClass clazz : classList) { classURIList.add(clazz.getEntity().getURI()); }
		modelService.getClassAnnotations(classURIList, new AsyncCallback<List<Set<String>>>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(List<Set<String>> result) {
				int index = 0;
				// The nth annotation set goes to the nth class, in the order the URIs were sent.
				for (EIClass clazz : classList) { clazz.setAnnotations(result.get(index++)); }
				callback.onSuccess(classList);
			}
		});
	}
	
	public void getLabels(final EIURI uri, final LabelsCallback callback) {
		modelService.getLabels(uri, new AsyncCallback<List<String>>() {
			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}

			public void onSuccess(List<String> result) {
				// The URI is passed back with the labels so one callback can serve several
				// requests and tell them apart.
				callback.onSuccess(uri, result);
			}
		});		
	}

	// Replaces the range classes of object properties with their cached instances.
	private List<EIProperty> getCachedProperties(List<EIProperty> propList) {
		// The range lists are rewritten in place, so the same list object is returned with
		// canonical classes inside.
		for (EIProperty p : propList) {
			if (p instanceof EIObjectProperty) {
				EIObjectProperty op = (EIObjectProperty)p;
				List<EIClass> cList = op.getRangeList();
				for (int i = 0; i < cList.size(); i++) {
					cList.set(i, getCachedClass(cList.get(i)));
				}
			}
		}
		return propList;
	}
	
	// Replaces the equivalent classes with their cached instances.
	private List<EIEquivalentClass> getCachedEquivalents(List<EIEquivalentClass> equivList) {
		for (EIEquivalentClass e : equivList) {
			List<EIClass> cList = e.getEquivalentTo();
			for (int i = 0; i < cList.size(); i++) {
				cList.set(i, getCachedClass(cList.get(i)));
			}
		}
		return equivList;
	}
	
	/**
	 * The first instance seen for a URI becomes canonical; a later copy with the same URI is
	 * dropped and the stored one is returned instead.
	 */
	private EIClass getCachedClass(EIClass c) {
		if (mapIdToClass.containsKey(c.getEntity().getURI())) {
			return mapIdToClass.get(c.getEntity().getURI());
		} else {
			mapIdToClass.put(c.getEntity().getURI(), c);
			return c;
		}
	}

	// A failed call reaches the callback's onFailure, or else GWT's uncaught exception handler.
	public interface FailureCallback {
		default void onFailure(Throwable caught) {
			GWT.reportUncaughtException(caught);
		}
	}

	public interface VersionCallback extends FailureCallback {
		void onSuccess(String version);
	}
	
	public interface TopLevelClassesCallback extends FailureCallback {
		void onSuccess(List<EIClass> classes);
	}
	
	public interface NonResourceBaseClassesCallback extends FailureCallback {
		void onSuccess(List<EIClass> classes);
	}
	
	public interface ClassCallback extends FailureCallback {
		void onSuccess(EIClass resource);
	}
	
	public interface SubClassCallback extends FailureCallback {
		void onSuccess(EIClass resource);
	}
	
	public interface SuperClassesCallback extends FailureCallback {
		void onSuccess(EIClass resource);
	}
	
	public interface PropertyCallback extends FailureCallback {
		void onSuccess(EIClass resource);
	}
	
	public interface EquivalentClassCallback extends FailureCallback {
		void onSuccess(EIClass resource);
	}
	
	public interface ClassDefinitionCallback extends FailureCallback {
		void onSuccess(List<EIClass> classes);
	}
	
	public interface PropertyDefinitionCallback extends FailureCallback {
		void onSuccess(List<EIProperty> properties);
	}
	
	public interface ClassAnnotationsCallback extends FailureCallback {
		void onSuccess(List<EIClass> classes);
	}
	
	public interface LabelsCallback extends FailureCallback {
		void onSuccess(EIURI uri, List<String> labels);
	}
	
}
