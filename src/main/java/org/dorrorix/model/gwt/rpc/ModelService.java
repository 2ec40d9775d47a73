package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * GWT RPC interface served at the module base URL plus "model". Methods taking a URI list return
 * one entry per URI in the same order, because ClientModelManager pairs replies with requests by
 * index.
 */
@RemoteServiceRelativePath("model")
public interface ModelService extends RemoteService {
	
	/**
	 * An exception thrown here reaches the client through the callback's onFailure.
	 */
	String getVersion() throws LoggedException;
	
	// Cached on CLIENT
	List<EIClass> getTopLevelClasses() throws LoggedException;
	
	// Cached on CLIENT
	List<EIClass> getNonResourceBaseClasses() throws LoggedException;
	
	// Cached on CLIENT
	EIClass getClass(EIURI resourceURI) throws LoggedException;
	
	// Cached on CLIENT
	List<EIClass> getSuperClasses(EIURI resourceURI) throws LoggedException;

	// Cached on CLIENT
	List<EIClass> getSubClasses(EIURI resourceURI) throws LoggedException;

	// Cached on CLIENT
	List<EIProperty> getProperties(EIURI resourceURI) throws LoggedException;

	// Cached on CLIENT
	List<EIEquivalentClass> getEquivalentClasses(EIURI entityURI) throws LoggedException;

	// NOT cached
	List<String> getClassDefinitions(List<EIURI> resourceURIList) throws LoggedException;
	
	// NOT cached
	List<String> getPropertyDefinitions(List<EIURI> propertyURIList) throws LoggedException;
	
	// NOT cached
	List<String> getLabels(EIURI resourceURI) throws LoggedException;
	
	// NOT cached
	List<Set<String>> getClassAnnotations(List<EIURI> resourceURIList) throws LoggedException;

}
