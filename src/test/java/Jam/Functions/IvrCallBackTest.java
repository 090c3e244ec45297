/*
 * Runs IVRCybercall and JamCallMe against the IVR server from stubs/IvrServer.java, started once
 * for the class on a free port, and against a local HTTP server that always answers 400.
 * IVRCybercall.BASE_URL is a static, so each test sets it itself before calling sendData rather
 * than relying on test order.
 */
package Jam.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import Jam.Stub;
import Jam.Functions.Ivr.IVRCybercall;

/** IVRCybercall and JamCallMe against the IVR media server stand-in. */
public class IvrCallBackTest {

	static Stub server;
	static String url;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port "0" makes the server take a free port, which Stub reads from the server's first
		// output line.
		server = new Stub("IvrServer.java", "0");
		url = "http://127.0.0.1:" + server.port + "/callback";
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void callBackGetsANewTransactionIdEachTime() throws Exception {
		IVRCybercall.BASE_URL = url;
		// The first number carries brackets, a space and a dash, yet it is expected to be accepted
		// like the plain one. The server increments its counter on every accepted POST, so two
		// calls get two different ids.
		String first = new IVRCybercall("(082) 123-4567", "John", "Dube", "12345678").sendData();
		String second = new IVRCybercall("0821234567", "John", "Dube", "12345678").sendData();
		assertTrue(first, first.matches("\\d+"));
		assertNotEquals(first, second);
		try {
			// With no digits at all the constructor itself throws NumberFormatException, before
			// any request is sent.
			new IVRCybercall("no digits", "John", "Dube", "12345678");
			fail("a telephone number without digits was taken");
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void statusOtherThan200Fails() throws Exception {
		HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		refusing.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws java.io.IOException {
				exchange.getRequestBody().readAllBytes();
				// The length of 3 matches "bad". sendData must reject the status with "IVR Request
				// status is 400" rather than return the body.
				exchange.sendResponseHeaders(400, 3);
				OutputStream out = exchange.getResponseBody();
				out.write("bad".getBytes());
				out.close();
			}
		});
		refusing.start();
		try {
			// The context "/" matches every path, so the bare root URL reaches the handler.
			IVRCybercall.BASE_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
			new IVRCybercall("0821234567", "John", "Dube", "12345678").sendData();
			fail("status 400 was taken");
		} catch (Exception e) {
			assertEquals("IVR Request status is 400", e.getMessage());
		} finally {
			refusing.stop(0);
		}
	}

	@Test
	public void callMeAnswersWithAReferenceNumber() throws Exception {
		Vector request = new Vector(Arrays.asList("0123456", "0821234567", "Dr Smith", "AMED", "12345678"));
		// The init array gives the server URL and the text placed before the reference number in
		// the reply.
		String result = new JamCallMe(new String[] { url, "Thank you." }).getXmlResult(request);
		assertTrue(result, result.matches(".*<JAM>Thank you\\. Your reference number is: \\d+</JAM>"));
		request.set(1, "no number");
		// Replacing the second argument with text that has no digits makes execute return the
		// service-unavailable message instead of throwing.
		assertEquals("Service unavailable - please try again later", new JamCallMe(new String[] { url, "Thank you." }).execute(request));
	}
}
