/*
 * Tests TrafficClient two ways. One test runs end to end against the traffic server from
 * stubs/TrafficServer.java, started on a free port and stopped in finally. The other uses a
 * hand-written socket peer that checks the framing byte by byte. It shows the first request going
 * out with a nine-digit length, while replies are read with four-digit lengths and data is written
 * with none.
 */
package Jam.Traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import Jam.Stub;

public class TrafficClientTest {

	@Test
	public void rawRequestIsAnsweredAndAnErrorStatusThrows() throws Exception {
		Stub server = new Stub("TrafficServer.java", "0", "stubs/traffic-data.txt");
		try {
			TrafficClient client = new TrafficClient("127.0.0.1", Integer.parseInt(server.port), 30000);
			// The client adds the length header. The text before the first '<' is the scheme
			// prefix, and the server matches on Z-DOCTOR.
			String reply = client.trafficTransaction(
					"AMED     <DOC><TQ-FUNCTION>SERVPROV</TQ-FUNCTION><Z-DOCTOR>DR001</Z-DOCTOR></DOC>");
			assertEquals("Dr A Smith", client.getContent("Z-NAME", reply));
			try {
				// An unknown provider makes the server reply with SST-STATUS 1, which
				// trafficTransaction turns into an exception carrying the server's message.
				client.trafficTransaction("AMED     <DOC><TQ-FUNCTION>SERVPROV</TQ-FUNCTION><Z-DOCTOR>DR999</Z-DOCTOR></DOC>");
				fail("no error for an unknown provider");
			} catch (Exception e) {
				assertEquals("Error: 1, message = SERVPROV not found for Z-DOCTOR=DR999", e.getMessage());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void mkExchangeReadsFourDigitLengths() throws Exception {
		// Bound to loopback with a backlog of one, since exactly one client connection is
		// expected.
		final ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final String[] received = new String[2];
		Thread answering = new Thread() {
			public void run() {
				try (Socket socket = peer.accept()) {
					DataInputStream in = new DataInputStream(socket.getInputStream());
					OutputStream out = socket.getOutputStream();
					// 14 bytes: the nine-digit length "000000005" followed by the five bytes of
					// "HELLO".
					byte[] request = new byte[14];
					in.readFully(request);
					received[0] = new String(request);
					out.write("0005READY".getBytes());
					byte[] data = new byte[4];
					in.readFully(data);
					received[1] = new String(data);
					out.write("0008GOT DATA".getBytes());
					// This reply claims 10 bytes but carries 5, and then the socket closes, so the
					// client's read comes up short.
					out.write("0010short".getBytes());
				} catch (Exception e) {
				}
			}
		};
		answering.start();
		TrafficClient client = new TrafficClient("127.0.0.1", peer.getLocalPort(), 30000);
		// The returned bytes are the five that "0005" announced.
		assertEquals("READY", new String(client.doMK_HP_XML_RPC("HELLO".getBytes())));
		// The peer reads exactly four bytes and gets "DATA", so writeMK__DATA sends no length
		// header.
		client.writeMK__DATA("DATA".getBytes());
		assertEquals("GOT DATA", new String(client.getMK__DATA()));
		try {
			client.getMK__DATA();
			fail("a short reply was taken");
		} catch (Exception e) {
			// The message ends with the count read and the count expected: 5 of 10.
			assertTrue(e.getMessage(), e.getMessage().endsWith("Socket read error: read 5 io 10 bytes from socket"));
		}
		// Joined before checking received, so that the peer's writes to the array are complete and
		// visible here.
		answering.join();
		peer.close();
		assertEquals("000000005HELLO", received[0]);
		assertEquals("DATA", received[1]);
	}
}
