/*
 * Serves each model service call from one in-memory Jena model, parsed from the Turtle resource
 * when the servlet is created. Public methods turn an EIURI into a Resource with resource(), query
 * triples, and map the results through toClass, which builds the four has-flags from the same
 * helpers that produce the lists. Blank nodes are dropped by named() wherever classes are
 * returned. The superclass chain follows only the first named rdfs:subClassOf object at each step.
 * Batch methods return one entry per input URI, in input order.
 */
package org.dorrorix.model.gwt.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.Property;
import org.apache.jena.rdf.model.RDFList;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.apache.jena.vocabulary.SKOS;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.LoggedException;
import org.dorrorix.model.gwt.rpc.ModelService;

// Answers the model service from the ontology shipped beside this class, read once with Jena.
public class ModelServiceImpl extends RemoteServiceServlet implements ModelService {

	/**
	 * Namespace of the application terms: the inClassGroup predicate and the ClassGroup_ names are
	 * appended to it.
	 */
	private static final String APP = "http://dorrorix.org/ont/app#";

	/**
	 * The resource name is resolved against this class's package, and the base URI is null. A
	 * field initializer runs per servlet instance, so a parse failure makes construction fail.
	 */
	private final Model model = ModelFactory.createDefaultModel().read(
			ModelServiceImpl.class.getResourceAsStream("ontology.ttl"), null, "TTL");
	/**
	 * Predicate that tags a class with its group; group() queries it by object, and
	 * getClassAnnotations queries it by subject.
	 */
	private final Property inClassGroup = model.createProperty(APP + "inClassGroup");

	public String getVersion() throws LoggedException {
		// Takes the first subject typed owl:Ontology and returns its owl:versionInfo as a plain
		// string.
		return model.listSubjectsWithProperty(RDF.type, OWL.Ontology).next().getProperty(OWL.versionInfo).getString();
	}

	public List<EIClass> getTopLevelClasses() throws LoggedException {
		return group("ClassGroup_TopLevel");
	}

	public List<EIClass> getNonResourceBaseClasses() throws LoggedException {
		return group("ClassGroup_NonResourceBase");
	}

	public EIClass getClass(EIURI resourceURI) throws LoggedException {
		Resource r = resource(resourceURI);
		// Passes only for resources explicitly typed owl:Class. createResource adds no triples, so
		// an unknown URI also fails here. The message goes to the servlet log before the exception
		// reaches the client.
		if (!model.contains(r, RDF.type, OWL.Class)) {
			log("Not a class of the ontology: " + resourceURI);
			throw new LoggedException("Not a class of the ontology: " + resourceURI);
		}
		return toClass(r);
	}

	// Nearest first, up to the root.
	public List<EIClass> getSuperClasses(EIURI resourceURI) throws LoggedException {
		List<EIClass> list = new ArrayList<EIClass>();
		// For C subClassOf B subClassOf A, starting at C gives [B, A]. A root class gives an empty
		// list.
		for (Resource r = superClass(resource(resourceURI)); r != null; r = superClass(r)) {
			list.add(toClass(r));
		}
		return list;
	}

	public List<EIClass> getSubClasses(EIURI resourceURI) throws LoggedException {
		// Only direct subclasses are returned, and classes() drops any blank-node subjects.
		return classes(subClasses(resource(resourceURI)));
	}

	public List<EIProperty> getProperties(EIURI resourceURI) throws LoggedException {
		List<EIProperty> list = new ArrayList<EIProperty>();
		// Includes properties inherited through the superclass chain, since properties() walks up
		// from the class.
		for (Resource p : properties(resource(resourceURI))) {
			EIEntity entity = new EIEntity(new EIURI(p.getURI()));
			// Only a property explicitly typed owl:ObjectProperty gets ranges; every other
			// property becomes a plain EIProperty. Definitions are left unset here and are filled
			// by getPropertyDefinitions.
			if (p.hasProperty(RDF.type, OWL.ObjectProperty)) {
				EIObjectProperty op = new EIObjectProperty(entity);
				// Blank-node ranges are dropped by classes(), so only named range classes are
				// kept.
				op.getRangeList().addAll(classes(objects(p, RDFS.range)));
				list.add(op);
			} else {
				list.add(new EIProperty(entity));
			}
		}
		return list;
	}

	// One per equivalent class: that named class, or the named classes of an intersection or union.
	public List<EIEquivalentClass> getEquivalentClasses(EIURI entityURI) throws LoggedException {
		List<EIEquivalentClass> list = new ArrayList<EIEquivalentClass>();
		// For an equivalent blank node with intersectionOf (A B), members becomes [blank, A, B],
		// and classes() keeps A and B. For a named equivalent class X, members is just [X].
		for (RDFNode n : objects(resource(entityURI), OWL.equivalentClass)) {
			List<RDFNode> members = new ArrayList<RDFNode>();
			members.add(n);
			for (Property op : new Property[] { OWL.intersectionOf, OWL.unionOf }) {
				// Returns null when the node has no such list, so only the operator actually
				// present adds operands.
				Resource operands = n.asResource().getPropertyResourceValue(op);
				if (operands != null) members.addAll(operands.as(RDFList.class).asJavaList());
			}
			EIEquivalentClass e = new EIEquivalentClass();
			e.getEquivalentTo().addAll(classes(members));
			list.add(e);
		}
		return list;
	}

	public List<String> getClassDefinitions(List<EIURI> resourceURIList) throws LoggedException {
		return definitions(resourceURIList);
	}

	public List<String> getPropertyDefinitions(List<EIURI> propertyURIList) throws LoggedException {
		return definitions(propertyURIList);
	}

	public List<String> getLabels(EIURI resourceURI) throws LoggedException {
		List<String> list = new ArrayList<String>();
		// Every rdfs:label is returned, in any language, in the order Jena lists them.
		for (RDFNode n : objects(resource(resourceURI), RDFS.label)) { list.add(n.asLiteral().getString()); }
		return list;
	}

	public List<Set<String>> getClassAnnotations(List<EIURI> resourceURIList) throws LoggedException {
		List<Set<String>> list = new ArrayList<Set<String>>();
		for (EIURI uri : resourceURIList) {
			Set<String> groups = new HashSet<String>();
			// An entry is an empty set when the class has no group.
			for (RDFNode n : objects(resource(uri), inClassGroup)) { groups.add(n.asResource().getURI()); }
			list.add(groups);
		}
		return list;
	}

	private List<String> definitions(List<EIURI> uriList) {
		List<String> list = new ArrayList<String>();
		for (EIURI uri : uriList) {
			// Entries for URIs without skos:definition stay null, so positions still match the
			// input list.
			Statement s = resource(uri).getProperty(SKOS.definition);
			list.add(s == null ? null : s.getString());
		}
		return list;
	}

	private List<EIClass> group(String name) {
		// Lists every subject tagged with that group, then keeps only named ones.
		return classes(model.listSubjectsWithProperty(inClassGroup, model.createResource(APP + name)).toList());
	}

	private EIClass toClass(Resource r) {
		// hasSubClass counts only named direct subclasses, and hasProperty includes inherited
		// properties. hasEquivalentClass is true for any owl:equivalentClass triple, including one
		// to a blank node.
		return new EIClass(new EIEntity(new EIURI(r.getURI())), !named(subClasses(r)).isEmpty(),
				superClass(r) != null, !properties(r).isEmpty(), r.hasProperty(OWL.equivalentClass));
	}

	private List<EIClass> classes(List<? extends RDFNode> nodes) {
		List<EIClass> list = new ArrayList<EIClass>();
		for (Resource r : named(nodes)) { list.add(toClass(r)); }
		return list;
	}

	private List<Resource> named(List<? extends RDFNode> nodes) {
		List<Resource> list = new ArrayList<Resource>();
		for (RDFNode n : nodes) {
			// isURIResource is false for both blank nodes and literals, so both are skipped.
			if (n.isURIResource()) list.add(n.asResource());
		}
		return list;
	}

	private Resource superClass(Resource r) {
		// With several named superclasses, the first in Jena's listing order is taken and the rest
		// are ignored.
		List<Resource> supers = named(objects(r, RDFS.subClassOf));
		return supers.isEmpty() ? null : supers.get(0);
	}

	private List<Resource> subClasses(Resource r) {
		return model.listSubjectsWithProperty(RDFS.subClassOf, r).toList();
	}

	// The properties whose domain is the class or one of its superclasses.
	private List<Resource> properties(Resource c) {
		List<Resource> list = new ArrayList<Resource>();
		// Starts at the class itself and then climbs the chain. A property whose domain names two
		// classes in the chain is added once for each of them.
		for (Resource r = c; r != null; r = superClass(r)) {
			list.addAll(model.listSubjectsWithProperty(RDFS.domain, r).toList());
		}
		return list;
	}

	private List<RDFNode> objects(Resource r, Property p) {
		// An unknown resource simply yields an empty list.
		return model.listObjectsOfProperty(r, p).toList();
	}

	private Resource resource(EIURI uri) {
		// The resource is only created for querying; the model gains no triples from it.
		return model.createResource(uri.toString());
	}
}
