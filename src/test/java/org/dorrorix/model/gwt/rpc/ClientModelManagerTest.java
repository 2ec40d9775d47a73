/*
 * Each test runs under gwtSetUp's 30-second wait and ends with finishTest inside its last
 * callback, either directly or through assertCached. Calls are chained by nesting one request
 * inside another's callback. Comparing sets of local names keeps assertions independent of server
 * order, and assertSame checks that the manager hands out the very object it stored.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.junit.client.GWTTestCase;

import static org.dorrorix.model.gwt.rpc.ClientModelManager.INSTANCE;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

// Runs ClientModelManager against the module's servlet and the shipped ontology.
// Its caches last across tests, so no test relies on what another loaded.
public class ClientModelManagerTest extends GWTTestCase {

	/**
	 * Class URIs in the tests are this namespace plus a local name; uri() adds it and name()
	 * strips it.
	 */
	private static final String NS = "http://dorrorix.org/ont/core#";

	public String getModuleName() {
		return "org.dorrorix.model.Model";
	}

	protected void gwtSetUp() {
		// Makes each test asynchronous: it fails unless finishTest runs within 30000 ms, so every
		// success path must reach finishTest.
		delayTestFinish(30000);
	}

	private static EIURI uri(String name) {
		return new EIURI(NS + name);
	}

	private static Set<String> set(String... names) {
		return new HashSet<String>(Arrays.asList(names));
	}

	private static String name(EIClass c) {
		// For NS + "Microscope" this yields "Microscope".
		return c.getEntity().getURI().toString().substring(NS.length());
	}

	/**
	 * Returns a set, so server order does not matter and duplicate names collapse.
	 */
	private static Set<String> names(List<EIClass> classes) {
		Set<String> names = new HashSet<String>();
		for (EIClass c : classes) { names.add(name(c)); }
		return names;
	}

	// Finishes the test if the cached class of that name is the expected instance.
	private void assertCached(final String name, final EIClass expected) {
		INSTANCE.getClass(uri(name), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				// assertSame compares identity, so this passes only if getClass returns the stored
				// object rather than an equal copy.
				assertSame(expected, resource);
				finishTest();
			}
		});
	}

	public void testGetVersion() {
		INSTANCE.getVersion(new ClientModelManager.VersionCallback() {
			public void onSuccess(String version) {
				assertEquals("1.2.0", version);
				finishTest();
			}
		});
	}

	// A second call is answered from the cache, with the classes that getClass hands out.
	public void testGetTopLevelClasses() {
		INSTANCE.getTopLevelClasses(new ClientModelManager.TopLevelClassesCallback() {
			public void onSuccess(final List<EIClass> first) {
				// The set comparison ignores order, so first.get(0) may be either class.
				assertEquals(set("Resource", "Instrument"), names(first));
				INSTANCE.getTopLevelClasses(new ClientModelManager.TopLevelClassesCallback() {
					public void onSuccess(List<EIClass> second) {
						// The second call must return the identical list object.
						assertSame(first, second);
						assertCached(name(first.get(0)), first.get(0));
					}
				});
			}
		});
	}

	public void testGetNonResourceClasses() {
		INSTANCE.getNonResourceClasses(new ClientModelManager.NonResourceBaseClassesCallback() {
			public void onSuccess(List<EIClass> classes) {
				assertEquals(set("Organization", "Laboratory"), names(classes));
				finishTest();
			}
		});
	}

	public void testGetClass() {
		INSTANCE.getClass(uri("Microscope"), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				assertEquals(uri("Microscope"), resource.getEntity().getURI());
				// Microscope has a superclass and properties, the latter counted through its
				// ancestors.
				assertTrue(resource.hasSuperClass() && resource.hasProperty());
				assertFalse(resource.hasSubClass() || resource.hasEquivalentClass());
				finishTest();
			}
		});
	}

	public void testGetSubClasses() {
		INSTANCE.getClass(uri("Resource"), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				// The callback receives the class with its subclass list filled.
				INSTANCE.getSubClasses(resource, new ClientModelManager.SubClassCallback() {
					public void onSuccess(EIClass resource) {
						assertEquals(set("Instrument"), names(resource.getSubClasses()));
						// Instrument is the only subclass, so get(0) is that instance.
						assertCached("Instrument", resource.getSubClasses().get(0));
					}
				});
			}
		});
	}

	public void testGetSuperClasses() {
		INSTANCE.getSuperClasses(uri("Microscope"), new ClientModelManager.SuperClassesCallback() {
			public void onSuccess(EIClass resource) {
				// The callback receives the starting class, with its chain linked through
				// getSuperClass.
				EIClass root = resource.getSuperClass().getSuperClass();
				assertEquals("Instrument", name(resource.getSuperClass()));
				assertEquals("Resource", name(root));
				// The chain ends at a class whose hasSuperClass is false.
				assertFalse(root.hasSuperClass());
				finishTest();
			}
		});
	}

	// Microscope's chain is partly filled once Instrument's is, and is linked to the cached instances.
	public void testGetSuperClassesOnPartlyFilledChain() {
		INSTANCE.getSuperClasses(uri("Instrument"), new ClientModelManager.SuperClassesCallback() {
			public void onSuccess(final EIClass instrument) {
				INSTANCE.getClass(uri("Microscope"), new ClientModelManager.ClassCallback() {
					public void onSuccess(EIClass resource) {
						INSTANCE.getSuperClasses(resource, new ClientModelManager.SuperClassesCallback() {
							public void onSuccess(EIClass resource) {
								// Microscope's superclass must be the Instrument instance from the
								// first call, not a new one.
								assertSame(instrument, resource.getSuperClass());
								assertCached("Resource", instrument.getSuperClass());
							}
						});
					}
				});
			}
		});
	}

	// The range classes are the cached instances.
	public void testGetProperties() {
		INSTANCE.getClass(uri("Microscope"), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				INSTANCE.getProperties(resource, new ClientModelManager.PropertyCallback() {
					public void onSuccess(EIClass resource) {
						List<EIProperty> properties = resource.getProperties();
						assertEquals(2, properties.size());
						// The order of the two properties is not fixed, so instanceof picks index
						// 0 or 1. 1 - indexOf then gives the other index: object at 0 means the
						// plain property is at 1.
						EIProperty object = properties.get(properties.get(0) instanceof EIObjectProperty ? 0 : 1);
						assertEquals(uri("manufacturer"), object.getEntity().getURI());
						assertFalse(properties.get(1 - properties.indexOf(object)) instanceof EIObjectProperty);
						// manufacturer's first range class must be the cached Organization.
						assertCached("Organization", ((EIObjectProperty)object).getRangeList().get(0));
					}
				});
			}
		});
	}

	// The equivalent classes are the cached instances.
	public void testGetEquivalentClasses() {
		INSTANCE.getClass(uri("Laboratory"), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				INSTANCE.getEquivalentClasses(resource, new ClientModelManager.EquivalentClassCallback() {
					public void onSuccess(EIClass resource) {
						// Laboratory has one equivalence whose members are Organization and
						// Resource; the blank node of the intersection is not among them.
						List<EIClass> members = resource.getEquivalentClasses().get(0).getEquivalentTo();
						assertEquals(1, resource.getEquivalentClasses().size());
						assertEquals(set("Organization", "Resource"), names(members));
						assertCached(name(members.get(0)), members.get(0));
					}
				});
			}
		});
	}

	public void testGetClassDefinitions() {
		INSTANCE.getNonResourceClasses(new ClientModelManager.NonResourceBaseClassesCallback() {
			public void onSuccess(List<EIClass> classes) {
				INSTANCE.getClassDefinitions(classes, new ClientModelManager.ClassDefinitionCallback() {
					public void onSuccess(List<EIClass> classes) {
						for (EIClass c : classes) {
							// Laboratory has no definition, so its expected value is null.
							assertEquals(name(c).equals("Organization") ? "A group of people with a purpose." : null, c.getDefinition());
						}
						finishTest();
					}
				});
			}
		});
	}

	public void testGetPropertyDefinitions() {
		INSTANCE.getClass(uri("Microscope"), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass resource) {
				INSTANCE.getProperties(resource, new ClientModelManager.PropertyCallback() {
					public void onSuccess(EIClass resource) {
						INSTANCE.getPropertyDefinitions(resource.getProperties(), new ClientModelManager.PropertyDefinitionCallback() {
							public void onSuccess(List<EIProperty> properties) {
								for (EIProperty p : properties) {
									// Only manufacturer is expected to have a definition; the
									// other property's definition must be null.
									boolean defined = p.getEntity().getURI().equals(uri("manufacturer"));
									assertEquals(defined ? "The organization that made the instrument." : null, p.getDefinition());
								}
								finishTest();
							}
						});
					}
				});
			}
		});
	}

	public void testGetClassAnnotations() {
		INSTANCE.getTopLevelClasses(new ClientModelManager.TopLevelClassesCallback() {
			public void onSuccess(List<EIClass> classes) {
				INSTANCE.getClassAnnotations(classes, new ClientModelManager.ClassAnnotationsCallback() {
					public void onSuccess(List<EIClass> classes) {
						for (EIClass c : classes) {
							// Each top-level class must belong to exactly this one group.
							assertEquals(set("http://dorrorix.org/ont/app#ClassGroup_TopLevel"), c.getAnnotations());
						}
						finishTest();
					}
				});
			}
		});
	}

	public void testGetLabels() {
		INSTANCE.getLabels(uri("Microscope"), new ClientModelManager.LabelsCallback() {
			// LabelsCallback also receives the URI that was asked for.
			public void onSuccess(EIURI uri, List<String> labels) {
				assertEquals(uri("Microscope"), uri);
				// Converting to a set ignores label order.
				assertEquals(set("microscope", "light microscope"), new HashSet<String>(labels));
				finishTest();
			}
		});
	}

	// The servlet's failure for an unknown class reaches the caller, through getClass too.
	public void testUnknownClassFailsWithLoggedException() {
		// Unicorn is not a class of the ontology.
		INSTANCE.getSuperClasses(uri("Unicorn"), new ClientModelManager.SuperClassesCallback() {
			public void onFailure(Throwable caught) {
				assertTrue(caught instanceof LoggedException);
				finishTest();
			}

			public void onSuccess(EIClass resource) {
				// Reaching success at all fails the test.
				fail();
			}
		});
	}
}
