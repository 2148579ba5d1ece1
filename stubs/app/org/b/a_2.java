// Stand-in for ksoap2's HTTP header pair (SoapClient names it org.b.a_2): a name and a value that
// the transport org.b.b.b sends with the request.
package org.b;

public class a_2 {
	public final String name;
	public final String value;

	public a_2(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
