/*
 * Tests the app's SOAP layer in three ways. It checks how RequestParams orders keys and handles
 * nulls. It checks the exact request SoapManager sends to a local HTTP server. It checks that a
 * fault from the stub server reaches the failure callback. The send helper turns the callback into
 * a blocking call by polling a one-slot array that either callback fills.
 */
package com.zs.net.soap;

import com.sun.net.httpserver.HttpServer;
import com.zs.stubserver.StubServer;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static com.zs.login.LoginFragmentTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** RequestParams, the SOAP envelope SoapManager sends and a soap:Fault answer. */
@RunWith(RobolectricTestRunner.class)
public class SoapTest {

    /** Sends through the app's SoapManager; returns the Result text, or the failure. */
    private static Object send(String url, String method, RequestParams params) {
        // A one-element array lets the anonymous callback store a result; a captured local
        // variable could not be reassigned.
        Object[] answer = new Object[1];
        // This namespace is the one the envelope test expects in both the SOAPAction header and
        // the method element.
        SoapManager.getInstance(RuntimeEnvironment.getApplication()).send(url, "http://tempuri.org/", method, params,
                new SoapClient.SoapCallback() {
                    public void onSuccess(SoapSerializationEnvelope envelope) throws SoapFault {
                        answer[0] = envelope.getResponse();
                    }

                    public void onFailure(Exception e) {
                        answer[0] = e;
                    }
                });
        // Polls until either callback has filled the slot.
        await(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void requestParamsDropNullsAndKeepOrder() {
        RequestParams params = new RequestParams();
        params.put("z", 1);
        // A null key and a null value are both dropped, and the rest keep insertion order, z
        // before a.
        params.put(null, 2);
        params.put("b", null);
        params.put("a", "x");
        assertEquals("[z, a]", params.getParams().keySet().toString());
    }

    @Test
    public void envelopeSent() throws Exception {
        String[] got = new String[2];
        // Port 0 lets the system choose a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The handler stores the SOAPAction header and the raw body so they can be checked
            // after the call returns.
            got[0] = exchange.getRequestHeaders().getFirst("SOAPAction");
            got[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply nests emailLoginResult inside emailLoginResponse; send returns that
            // element's text.
            byte[] out = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<emailLoginResponse xmlns=\"http://tempuri.org/\"><emailLoginResult>{\"respon\":\"OK\"}"
                    + "</emailLoginResult></emailLoginResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // The declared length must equal the bytes written next.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            RequestParams params = new RequestParams();
            params.put("Email", "a@b.cn");
            // The password holds <, & and > to show the body escapes them.
            params.put("pwd", "p<&>1");
            Object answer = send("http://127.0.0.1:" + server.getAddress().getPort() + "/Service.asmx", "emailLogin", params);
            assertEquals("{\"respon\":\"OK\"}", answer);
        } finally {
            // Stopped in finally so a failing assertion does not leave the server bound.
            server.stop(0);
        }
        // SOAPAction is the namespace followed by the method name, in double quotes.
        assertEquals("\"http://tempuri.org/emailLogin\"", got[0]);
        // contains rather than equals, so text around the envelope, such as an XML declaration,
        // does not fail the check.
        assertTrue(got[1], got[1].contains("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<emailLogin xmlns=\"http://tempuri.org/\"><Email>a@b.cn</Email><pwd>p&lt;&amp;&gt;1</pwd></emailLogin>"
                + "</soap:Body></soap:Envelope>"));
    }

    @Test
    public void faultReachesOnFailure() throws Exception {
        // StubServer.start returns the stub's base URL, and an unknown method comes back as a
        // soap:Fault.
        Object answer = send(StubServer.start() + "/Service.asmx", "noSuchMethod", new RequestParams());
        assertTrue(String.valueOf(answer), answer instanceof SoapFault);
        assertTrue(((SoapFault) answer).getMessage().contains("noSuchMethod"));
    }
}
