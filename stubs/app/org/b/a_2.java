package org.b;

/**
 * Stand-in for ksoap2's HTTP header pair (SoapClient names it org.b.a_2): a name and a value.
 */
public class a_2 {
	public final String name;
	public final String value;

	public a_2(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
