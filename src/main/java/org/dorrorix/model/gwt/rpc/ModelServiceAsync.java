/*
 * Asynchronous counterpart of ModelService used by GWT RPC on the client: each method takes the
 * same arguments plus an AsyncCallback that receives the server's return value or failure.
 * ClientModelManager obtains an implementation through GWT.create and wraps every call.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEquivalentClass;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

public interface ModelServiceAsync {

	void getVersion(AsyncCallback<String> async);

	void getTopLevelClasses(AsyncCallback<List<EIClass>> async);

	void getNonResourceBaseClasses(AsyncCallback<List<EIClass>> async);

	void getClass(EIURI resourceURI, AsyncCallback<EIClass> async);

	void getSuperClasses(EIURI resourceURI, AsyncCallback<List<EIClass>> async);
	
	void getSubClasses(EIURI resourceURI, AsyncCallback<List<EIClass>> async);

	void getProperties(EIURI resourceURI, AsyncCallback<List<EIProperty>> async);

	void getEquivalentClasses(EIURI entityURI, AsyncCallback<List<EIEquivalentClass>> async);

	/**
	 * ClientModelManager applies the returned list by position, so the nth string belongs to the
	 * nth URI sent.
	 */
	void getClassDefinitions(List<EIURI> resourceURIList, AsyncCallback<List<String>> async);

	void getPropertyDefinitions(List<EIURI> propertyURIList, AsyncCallback<List<String>> async);
	
	void getLabels(EIURI uri, AsyncCallback<List<String>> async);

	void getClassAnnotations(List<EIURI> classURIList, AsyncCallback<List<Set<String>>> callback);

}
