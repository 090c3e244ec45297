/*
 * Runs each traffic function's getXmlResult against the traffic server from
 * stubs/TrafficServer.java, loaded with stubs/traffic-data.txt, and checks the fragments inside
 * the JAM envelope. The server answers from the first record whose TQ-FUNCTION and match fields
 * equal the request's. An unmatched request gets a non-zero SST-STATUS, and the functions turn its
 * message into the exception text that assertFails compares. Every function is built with the same
 * init array.
 */
package Jam.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Jam.Stub;

/** The traffic functions, each joined as its main joins it, against the traffic server stand-in. */
public class TrafficFunctionsTest {

	static Stub server;
	static String[] init;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new Stub("TrafficServer.java", "0", "stubs/traffic-data.txt");
		// Host, port and 30000, all as strings, the form the functions' constructors take.
		init = new String[] { "127.0.0.1", server.port, "30000" };
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	static Vector args(String... values) {
		return new Vector(Arrays.asList(values));
	}

	/**
	 * Any exception passes only when its message equals the expected text exactly; a call that
	 * returns normally fails the test.
	 */
	static void assertFails(String message, Function function, Vector args) {
		try {
			function.getXmlResult(args);
			fail("no error, expected " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void valpinValidatesThePinAndFetchesTheProvider() throws Exception {
		// After the user and PIN, the arguments repeat host, port and 30000. The reply holds both
		// the PIN check and the provider's details.
		String result = new JamValpin(init).getXmlResult(args("DR001", "1234", "", "", "127.0.0.1", server.port, "30000"));
		assertTrue(result, result.contains("<JAM><JAM_USER_INFO><DOC><SST-STATUS>0</SST-STATUS><V-USERID>DR001</V-USERID>"));
		assertTrue(result, result.contains("<JAM_USER_DETAILS><DOC><SST-STATUS>0</SST-STATUS><Z-DOCTOR>DR001</Z-DOCTOR><Z-NAME>Dr A Smith</Z-NAME>"));
		// A wrong PIN matches no VALPIN record, so the server's not-found message, listing the
		// fields it compared, becomes the exception text.
		assertFails("Error: 1, message = VALPIN not found for V-USERID=DR001 V-PIN-I=9999", new JamValpin(init),
				args("DR001", "9999", "", "", "127.0.0.1", server.port, "30000"));
	}

	@Test
	public void memberDetailsBenefitsSchemeAndDependantsInOneReply() throws Exception {
		// One call yields the member, benefits, scheme and dependants sections, each in its own
		// tag under JAM.
		String result = new JamMember(init).getXmlResult(args("DR001", "1234", "AMED", "12345678"));
		assertTrue(result, result.contains("<JAM_MEMBER><M-MEMBER>12345678</M-MEMBER><M-NAME>John Dube</M-NAME>"));
		assertTrue(result, result.contains("<JAM_BENIFITS><DOC><SST-STATUS>0</SST-STATUS><W-B-LFT>R12500.00</W-B-LFT>"));
		assertTrue(result, result.contains("<JAM_SCHEME_INFO><DOC><SST-STATUS>0</SST-STATUS><Z-SCHEME>AMEDPLUS</Z-SCHEME>"));
		assertTrue(result, result.contains("<JAM_DEPENDANTS><DOC><SST-STATUS>0</SST-STATUS><D-DEPEND>01</D-DEPEND>"));
	}

	@Test
	public void memberWithoutBenefitsOrDependantsStillGetsAReply() throws Exception {
		// For this member there is no benefit record. The benefits section falls back to R0.00
		// with no DOC, and the dependants section is empty, yet the scheme description still comes
		// through.
		String result = new JamMember(init).getXmlResult(args("DR001", "1234", "AMED", "87654321"));
		assertTrue(result, result.contains("<JAM_BENIFITS><W-B-LFT>R0.00</W-B-LFT></JAM_BENIFITS>"));
		assertTrue(result, result.contains("<Z-DESC>Amed Plus Option</Z-DESC>"));
		assertTrue(result, result.endsWith("<JAM_DEPENDANTS></JAM_DEPENDANTS></JAM>"));
		// With PIN 0000 the MEMBER4 lookup fails, and that failure throws instead of giving a
		// partial reply.
		assertFails("Error: 1, message = MEMBER4 not found for V-USERID=DR001 V-PIN-I=0000 M-MEMBER=87654321",
				new JamMember(init), args("DR001", "0000", "AMED", "87654321"));
	}

	@Test
	public void medicationChronicOrNot() throws Exception {
		// The fourth argument picks the list: upper-case TRUE gives the chronic medication, and
		// lower-case false gives the other list.
		String chronic = new JamMedication(init).getXmlResult(args("AMED", "12345678", "00", "TRUE"));
		assertTrue(chronic, chronic.contains("<MED-NAME>Metformin 500mg</MED-NAME>"));
		String acute = new JamMedication(init).getXmlResult(args("AMED", "12345678", "00", "false"));
		assertTrue(acute, acute.contains("<DOC><SST-STATUS>0</SST-STATUS><MED-NAME>Amoxicillin 250mg</MED-NAME></DOC>"));
	}

	@Test
	public void smsQueriesAreWrappedInDoc() throws Exception {
		// The scheme argument holds codes split by '|'. The reply wraps the server's DOC in an
		// extra XML declaration and a doc element, all inside JAM.
		String result = new JamSmsQuery(init).getXmlResult(args("AMED|OTHER", "0821234567", "TX1001"));
		assertTrue(result, result.contains("<JAM><?xml  version='1.0'?><doc><DOC><SST-STATUS>0</SST-STATUS><CELL-NO>0821234567</CELL-NO>"));
		result = new JamSmsQueryPinAndUid(init).getXmlResult(args("AMED", "0831234567", "TX2002", "12345678", "4321"));
		assertTrue(result, result.contains("<SMS-TEXT>Claim TX2002 for 12345678 pending</SMS-TEXT></DOC></doc></JAM>"));
		// With "|" alone as the scheme argument, both SMS functions fail with the same SMSQRY
		// message, trailing space included.
		assertFails("SMSQRY return error : CELL-NO not found or Invalid TRX ", new JamSmsQuery(init),
				args("|", "0821234567", "TX1001"));
		assertFails("SMSQRY return error : CELL-NO not found or Invalid TRX ", new JamSmsQueryPinAndUid(init),
				args("|", "0831234567", "TX2002", "12345678", "4321"));
	}
}
