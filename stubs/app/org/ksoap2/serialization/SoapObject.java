// Stand-in for ksoap2's SOAP request object: the method's namespace and name, and its properties in
// the order they were added.
package org.ksoap2.serialization;

import java.util.LinkedHashMap;

public class SoapObject {
	public final String namespace;
	public final String name;
	public final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public SoapObject addProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
