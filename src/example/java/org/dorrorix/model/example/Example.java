/*
 * Loads two values from the model service in sequence and shows each as a label on the page's root
 * panel. The top-level class request starts only inside the version callback, so the version label
 * always comes first, and each class appears as the text of its URI.
 */
package org.dorrorix.model.example;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.gwt.rpc.ClientModelManager;

// The library's example: shows the ontology's version, then its top-level classes.
public class Example implements EntryPoint {

	public void onModuleLoad() {
		ClientModelManager.INSTANCE.getVersion(new ClientModelManager.VersionCallback() {
			public void onSuccess(String version) {
				RootPanel.get().add(new Label("Version " + version));
				ClientModelManager.INSTANCE.getTopLevelClasses(new ClientModelManager.TopLevelClassesCallback() {
					public void onSuccess(List<EIClass> classes) {
						for (EIClass c : classes) { RootPanel.get().add(new Label(c.getEntity().getURI().toString())); }
					}
				});
			}
		});
	}
}
