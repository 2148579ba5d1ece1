// Stand-in for ksoap2's HTTP header pair: a name and a value that the transport HttpTransportSE
// sends with the request.
package org.ksoap2;

public class HeaderProperty {
	public final String name;
	public final String value;

	public HeaderProperty(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
