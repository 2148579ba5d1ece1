package org.b;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SOAP fault (SoapClient names it org.b.c): thrown by the envelope's a()
 * when the answer's body held a soap:Fault.
 */
public class c extends IOException {
	public final String faultcode;
	public final String faultstring;

	public c(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
