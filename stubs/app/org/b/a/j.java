// Stand-in for ksoap2's SOAP request object (SoapClient names it org.b.a.j): the method's
// namespace and name, and its properties in the order they were added.
package org.b.a;

import java.util.LinkedHashMap;

public class j {
	public final String namespace;
	public final String name;
	public final LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

	public j(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property. */
	public j b(String name, Object value) {
		properties.put(name, value);
		return this;
	}
}
