/*
 * Checks that MobileSystemStatusToWebService turns "endpoint|method" into a JWS-SYSSTAT request
 * document and passes the reply back unchanged.
 */
package Jam.Transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MobileSystemStatusToWebServiceTest {

	@Test
	public void turnsEndpointAndMethodIntoSystemStatusRequest() throws Exception {
		Transformer transformer = new MobileSystemStatusToWebService();
		// The input is split on '|', with the first part going into ENDPOINT and the second into
		// METHOD.
		assertEquals("<DOC><TQ-FUNCTION>JWS-SYSSTAT</TQ-FUNCTION><ENDPOINT>http://ws.example/status</ENDPOINT>"
				+ "<METHOD>ping</METHOD></DOC>",
				new String(transformer.transformToInput("http://ws.example/status|ping".getBytes())));
		byte[] reply = "<DOC><SST-STATUS>0</SST-STATUS></DOC>".getBytes();
		assertArrayEquals(reply, transformer.transformToOutput(reply));
	}
}
