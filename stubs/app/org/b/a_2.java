// Stand-in for ksoap2's HTTP header pair (SoapClient names it org.b.a_2): built by SoapClient, sent nowhere.
package org.b;

public class a_2 {
	public a_2(String name, String value) {
	}
}
