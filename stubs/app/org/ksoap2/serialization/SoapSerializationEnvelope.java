// Stand-in for ksoap2's SOAP 1.1 serialization envelope.
// Field bodyOut is the body sent, field dotNet asks for .NET style (method element and its properties
// in the method's namespace); getResponse() returns the text of the answer's XxxResult element, or
// throws SoapFault when the answer was a soap:Fault.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.ksoap2.SoapFault;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public Object bodyOut;
	public boolean dotNet;
	private Object response;
	private SoapFault fault;

	public SoapSerializationEnvelope(int version) {
	}

	/** Sets the body to send. */
	public void setOutputSoapObject(Object body) {
		bodyOut = body;
	}

	/** The answer: the text of the method's Result element. */
	public Object getResponse() throws SoapFault {
		if (fault != null)
			throw fault;
		return response;
	}

	/** The request document for bodyOut. */
	public String toXml() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		String prefix = dotNet ? "" : "n0:";
		sb.append('<').append(prefix).append(request.name)
				.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (Map.Entry<String, Object> p : request.properties.entrySet()) {
			sb.append('<').append(p.getKey()).append('>');
			if (p.getValue() != null)
				sb.append(escape(p.getValue().toString()));
			sb.append("</").append(p.getKey()).append('>');
		}
		sb.append("</").append(prefix).append(request.name).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Reads an answer document: the Result text, or the fault. */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Bad SOAP answer", e);
		}
		Element body = child(root, "Body");
		Element first = body == null ? null : child(body, null);
		if (first == null)
			throw new IOException("SOAP answer without body");
		if ("Fault".equals(first.getLocalName())) {
			Element code = child(first, "faultcode"), text = child(first, "faultstring");
			fault = new SoapFault(code == null ? "" : code.getTextContent(), text == null ? "" : text.getTextContent());
			return;
		}
		Element result = null;
		for (Node n = first.getFirstChild(); n != null && result == null; n = n.getNextSibling())
			if (n instanceof Element && n.getLocalName().endsWith("Result"))
				result = (Element) n;
		response = result == null ? null : result.getTextContent();
	}

	private static Element child(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
