// Stand-in for ksoap2's SOAP fault (SoapClient names it org.b.c): thrown by the envelope's a()
// when the answer's body held a soap:Fault.
package org.b;

import java.io.IOException;

public class c extends IOException {
	public c(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
	}
}
