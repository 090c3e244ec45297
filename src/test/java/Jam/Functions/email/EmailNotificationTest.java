package Jam.Functions.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/** EmailNotification against GreenMail on 127.0.0.1:25; the SMS mailbox is set by the build. */
public class EmailNotificationTest {

	@Rule
	public final GreenMailRule greenMail = new GreenMailRule(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

	@Test
	public void mailGoesToEachValidAddressAndSkipsAnInvalidOne() throws Exception {
		// The trailing true goes with an HTML body, so the single message's content type must
		// start with text/html.
		new EmailNotification("ann@a.example", "", "", "jam@scheme.example", "Html", "<b>paid</b>", "127.0.0.1", true)
				.execute("");
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		assertTrue(greenMail.getReceivedMessages()[0].getContentType().startsWith("text/html"));
		// Purged so that the next wait for four messages counts only the second send.
		greenMail.purgeEmailFromAllMailboxes();

		// Addresses in one field are split on ';', and "bad@" is dropped while the rest are still
		// sent. The third argument gets its copy without appearing in TO or CC, so the recipients
		// are ann, bob, cid and dee.
		new EmailNotification("ann@a.example;bad@;bob@b.example", "cid@c.example", "dee@d.example",
				"jam@scheme.example", "Claim paid", "Your claim was paid.", "127.0.0.1").execute("");
		// GreenMail keeps one copy per recipient, so four recipients mean four received messages.
		assertTrue(greenMail.waitForIncomingEmail(5000, 4));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(4, received.length);
		for (MimeMessage message : received) {
			assertEquals("Claim paid", message.getSubject());
			assertEquals("Your claim was paid.", GreenMailUtil.getBody(message));
			assertEquals("jam@scheme.example", message.getFrom()[0].toString());
		}
		// TO lists only the valid addresses, in the order given.
		assertEquals("ann@a.example, bob@b.example", InternetAddress.toString(received[0].getRecipients(Message.RecipientType.TO)));
		assertEquals("cid@c.example", InternetAddress.toString(received[0].getRecipients(Message.RecipientType.CC)));
	}

	@Test
	public void cellNumberGoesToTheSmsMailbox() throws Exception {
		// With a cell number as the recipient, the mail goes to the SMS mailbox with the number as
		// subject and "subject:message" as body.
		new EmailNotification("0821234567", "", "", "jam@scheme.example", "Claim paid", "R350.00", "127.0.0.1").execute("");
		assertTrue(greenMail.waitForIncomingEmail(5000, 1));
		MimeMessage sms = greenMail.getReceivedMessagesForDomain("sms.example")[0];
		assertEquals("0821234567", sms.getSubject());
		assertEquals("Claim paid:R350.00", GreenMailUtil.getBody(sms));
	}

	@Test
	public void noRecipientsThrows() throws Exception {
		try {
			// Empty to, cc and bcc fields give this exact message instead of a send.
			new EmailNotification("", "", "", "jam@scheme.example", "s", "m", "127.0.0.1").execute("");
			fail("sent without recipients");
		} catch (Exception e) {
			assertEquals("No emails send - no Recipients", e.getMessage());
		}
	}

	@Test
	public void aLoneValidUnsentAddressIsReported() throws Exception {
		EmailNotification mail = new EmailNotification("ann@a.example", "", "", "", "s", "m", "127.0.0.1");
		// Calls the handler directly with a SendFailedException whose valid-unsent list holds one
		// address. That address alone, with no separator, must end up in strValidUnsent.
		mail.handleMessagingException(new SendFailedException("not sent", null, null,
				new Address[] { new InternetAddress("ann@a.example") }, null));
		assertEquals("ann@a.example", mail.strValidUnsent.toString());
	}
}
