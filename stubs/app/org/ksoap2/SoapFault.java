// Stand-in for ksoap2's SOAP fault: thrown by the envelope's getResponse() when the answer's body
// held a soap:Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
	}
}
