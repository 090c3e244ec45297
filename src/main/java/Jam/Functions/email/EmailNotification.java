/*
 * Builds and sends one message over SMTP with JavaMail. The constructor stores the recipients and
 * content. execute rewrites a cell-number recipient into an SMS mailbox, resolves to, cc and bcc
 * through the BaseEmail helpers, and sends. The only failure that execute throws is when all
 * recipients are empty; send errors are logged, and the input string is returned unchanged.
 */
package Jam.Functions.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class EmailNotification extends BaseEmail {

	static String msgText = "This is a message body.\nHere's the second line.";

	String to="";
	String from= defaultFromEmail;
	String host= defaultMailServer;
	String subject="";
	String message="";
	/**
	 * Only the string "true", ignoring case, turns on mail.debug and session debug output.
	 */
	String debug="false";
	String bcc="";
	String cc="";
	
	boolean htmlMessage=false;

	static final String className = EmailNotification.class.getName();
	
	static final Category CAT = Category.getInstance(className);
    
	public EmailNotification(String to,
            					String cc,
								String bcc,
            					String from,
            					String subject,
            					String message,
            					String host){
	    			this.host = host;
	    			this.to = to;
	    			this.cc = cc;
	    			this.bcc = bcc;
	    			// A sender without '@' is ignored and the default sender is kept; a null
	    			// sender throws NullPointerException.
	    			if(from.indexOf("@")!=-1) {
	    				this.from = from;
	    			}
	    			this.subject = subject;
	    			this.message = message;
	}
	
	public EmailNotification(String to,
        					String cc,
							String bcc,
        					String from,
        					String subject,
        					String message,
        					String host,
        					boolean htmlMessage){
				this(to,cc,bcc,from,subject,message,host);
				this.htmlMessage = htmlMessage;
	}
	
	public String execute(String prevTaskResult)
	throws Exception {
		// All three fields are compared with "", so a null recipient field throws
		// NullPointerException here.
		if(to.equals("") && cc.equals("") && bcc.equals("")) {
			throw new Exception("No emails send - no Recipients");
		} 
		
		// A cell number is sent to the SMS mailbox with the number as subject
		if(to.startsWith("0")) {
			String previousTo = to;
			// Either mailbox is null when its system property is unset.
			if (useFreeSms)
				to = freeSMSMailbox;
			else
				to = defaultSMSMailbox;
			
			// Fields are rewritten in place. With to "0123", subject "Hi" and message "Test", the
			// mail goes to the mailbox with subject "0123" and body "Hi:Test".
			message = subject + ":" + message;
			subject = previousTo;	
		}

		// create some properties and get the default Session
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		if(Boolean.valueOf(debug).booleanValue()) {
			props.put("mail.debug", debug);
		}
		Session session = Session.getDefaultInstance(props, null);
		session.setDebug(Boolean.valueOf(debug).booleanValue());
	
		try {
			// create a message
			Message msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// getEMailAddresses returns null for an empty field, and JavaMail's setRecipients
			// removes that header when given null.
			InternetAddress[] address = getEMailAddresses(to);
			
			msg.setRecipients(Message.RecipientType.TO, address);
			
			address = getEMailAddresses(cc);
			msg.setRecipients(Message.RecipientType.CC,address);
			
			address = getEMailAddresses(bcc);
			msg.setRecipients(Message.RecipientType.BCC,address);
			
			msg.setSubject(subject);
			msg.setSentDate(new Date());
			
			if(htmlMessage){
				msg.setContent(message, "text/html");
			}else{
				msg.setText(message);					
			}

			Transport.send(msg);	
		}
		catch (MessagingException mex) {
			// The handler fills the shared address fields and logs them; nothing propagates to the
			// caller.
			handleMessagingException(mex);
		}
		catch (Exception ex) {		
			CAT.error(ex.toString());	
		}
		return prevTaskResult;
	}

	/**
	 * Needs seven arguments, with the SMTP host at args[6]; the message is always sent as plain
	 * text.
	 */
	public static void main(String[] args)
	throws Exception{
		//Initialise the log4j stuff here.
		PropertyConfigurator.configure( "configfile.lcf" );
		EmailNotification emailNotification = new EmailNotification(args[0],
																	args[1],
																	args[2],
																	args[3],
																	args[4],
																	args[5],
																	args[6]);

		emailNotification.execute("");
	}
	
	private static void usage() {
		System.out.println("usage: java EmailNotification <to> <cc> <bcc> <from> <subject> <message>");
	}
}
