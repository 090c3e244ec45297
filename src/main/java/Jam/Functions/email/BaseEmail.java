/*
 * Shared helpers for mail senders. They turn ';'-separated email addresses or cell numbers into
 * InternetAddress arrays, recording any address that is rejected, and unpack a chained
 * MessagingException into invalid, valid-unsent and valid-sent address lists. The static defaults
 * are read once from system properties when the class loads. The instance fields hold the result
 * of one send. Each one is set only while still null, so the first SendFailedException in the
 * chain that supplies it wins. EmailNotification calls getEMailAddresses while building a message
 * and handleMessagingException when sending fails.
 */
package Jam.Functions.email;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Category;

abstract class BaseEmail {
	
	static String defaultMailServer = null;
	/**
	 * System.getProperty gives null when the property is not set, and the same holds for
	 * freeSMSMailbox.
	 */
	static String defaultSMSMailbox = System.getProperty("defaultSMSMailbox");
	static String freeSMSMailbox = System.getProperty("freeSMSMailbox");
	static String defaultFromEmail = "noreply@sender.example";
	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
	 */
	static boolean useFreeSms = Boolean.getBoolean("useFreeSms");
	
	Address[] validUnsent=null;
	Address[] invalid=null;
	Address[] validSent=null;
	/**
	 * Created on the first rejected address and added to for each later one.
	 */
	List invalidAddress=null;
	StringBuffer strValidUnsent=null;
	
    static final Category CAT = Category.getInstance(BaseEmail.class.getName());
    
    /**
     * Logs the given message as an error.
     */
    static void alert(String msg) {
    	CAT.error(msg);
    }
     
    /**
     * Converts the given email address or cell number into an InternetAddress.
     * Invalid addresses are recorded in invalidAddress.
     *
     * @param emailAddr the email address or cell number
     * @exception Exception if the address is not valid
     * @return the InternetAddress for the given address
     */
	InternetAddress getEMailAddress(String emailAddr) throws Exception {

		InternetAddress ia = null;
		if(validEmailAddress(emailAddr)){
			ia = new InternetAddress(emailAddr);
			return ia;
		}
		if(invalidAddress == null){
			invalidAddress=new ArrayList();
		}
		invalidAddress.add(emailAddr);
		// The address is recorded before the throw, so callers can catch the exception and skip
		// the entry while keeping the record.
		throw new Exception("Invalid email address: " + emailAddr);
	
	}
    
    /**
	 * To make InternetAddresses from ";" separated email addresses/cell numbers.
     *
     * @return array of InternetAddresses, or null if none were given
	 *
     */
	InternetAddress[] getEMailAddresses(String to) throws Exception {
			
	    	int tokens;
	    	Vector tempInternetAddresses = new Vector();
	    	String emailAddr = "";
			InternetAddress tAddress;
			InternetAddress[] address = null;
			// A null or empty list leaves address null.
			if (to != null && !to.equals("")) {
				if((to.indexOf(";")==-1)) {
					try {
						tAddress = getEMailAddress(to);						
						address = new InternetAddress[1];
						address[0] = tAddress;
	
					} catch (Exception e) {
						
						if(!(to.equals(""))) {
							CAT.error("Invalid email address: "+to);
						}
					}
				} else {
					// StringTokenizer skips empty pieces, so "a@x;;b@y" yields two tokens, each
					// trimmed before it is checked.
					StringTokenizer st = new StringTokenizer(to,";");
					tokens = st.countTokens();
					for(int i=0;i<tokens && st.hasMoreTokens();i++) {
						
						emailAddr = ((String) st.nextElement()).trim();
						try {
							tAddress = getEMailAddress(emailAddr);						
							tempInternetAddresses.addElement(tAddress);
						} catch (Exception e) {
							
							CAT.error("Invalid email address: "+emailAddr);
						}
					}
					// Sized to the accepted addresses only. "a@x;bad;b@y" gives two entries, and a
					// list where every address fails gives a zero-length array rather than null.
					address = new InternetAddress[tempInternetAddresses.size()];
					
					if(tempInternetAddresses.size() != 0) {
						for(int j=0;j<address.length;j++) {
							address[j] = (InternetAddress) tempInternetAddresses.elementAt(j);						
						}
					} else {
						return address;
					}
				}
			}
			
		return address;
	
	}
	
	void handleMessagingException(MessagingException mex){
		
		CAT.error("\n--Exception handling in EmailNotification.java");
		mex.printStackTrace();
	
		Exception ex = mex;
		// Walks the getNextException chain and stops at null or at a cause that is not a
		// MessagingException.
		do {
			if (ex instanceof SendFailedException) {
	    	    SendFailedException sfex = (SendFailedException)ex;
	    	    
	    	    // Invalid addresses
	    	    if(invalid == null) {
		    	    invalid = sfex.getInvalidAddresses();
		    	    if (invalid != null) {
						CAT.error("    ** Invalid Addresses");
						for (int i = 0; i < invalid.length; i++)
			    	    	CAT.error("         " + invalid[i]);					
					}
				}
	    	    
	    	   // Valid Unsent addresses
	    	    if(validUnsent == null){
					validUnsent = sfex.getValidUnsentAddresses();
					
					// The list is logged, and strValidUnsent built, when there is any address.
					// deleteCharAt drops the trailing ';', e.g. "a@x;b@y;"
					// becomes "a@x;b@y".
					if (validUnsent != null && validUnsent.length > 0) {
			    	    CAT.error("    ** ValidUnsent Addresses");
		               strValidUnsent = new StringBuffer();
			    	    for (int i = 0; i < validUnsent.length; i++){
			    	    	strValidUnsent.append(validUnsent[i]+";");
				    	    CAT.error("         "+validUnsent[i]);
			    	    }
			    	    strValidUnsent.deleteCharAt(strValidUnsent.length()-1);
			    	    CAT.error(strValidUnsent.toString());
	    	    	}
	    	    }
	    	    // Valid sent addresses
	    	    if(validSent == null){
					validSent = sfex.getValidSentAddresses();
					if (validSent != null) {
			    	    CAT.error("    ** ValidSent Addresses");
			    	    for (int i = 0; i < validSent.length; i++)
			    	    	CAT.error("         "+validSent[i]);
			    	}
	    	    }
	    	    
	    	   
			}
			if (ex instanceof MessagingException)
	    	    ex = ((MessagingException)ex).getNextException();
			else
	    	    ex = null;
		} while (ex != null);

	}
	
	/**
	 * Checks run in order and the first match decides. An empty string is rejected. More than one
	 * piece after splitting on ',', '#', '!' or space is rejected. A leading '0' is accepted as a
	 * cell number before any '@' check. After that, the string must contain an '@' with something
	 * following it. Only the first '.' is compared with the first '@', so "a.@x" and "a@.x" fail.
	 */
	static boolean validEmailAddress(String emailAddr) {
		StringTokenizer st = new StringTokenizer(emailAddr, ",#! ");
		if (emailAddr.length() == 0)
		{
		   return false;
		}
		else if (st.countTokens() > 1)
		{
		   alert ( emailAddr + ": Your email has an invalid character in it");
		   return false;
		}		
		else if (emailAddr.startsWith("0")) {// If its a cell number -pass on to default inbox
			alert (emailAddr + ": SMS");
			return true;
		}
		else if ( emailAddr.indexOf("@")==-1 )
		{
		   alert ( emailAddr + ": Your email must have a '@'.");
		   return false;
		}
		else if ( emailAddr.length() == emailAddr.indexOf("@") + 1 )
		{
		   alert (emailAddr + ": Your email must have a domain name after the '@'.");
		   return false;
		}
		else if ( emailAddr.indexOf("@") == emailAddr.indexOf(".") + 1)
		{
		   alert (emailAddr + ": Invalid .@");
		   return false;
		} 
		else if ( emailAddr.indexOf("@") == emailAddr.indexOf(".") - 1)
		{
		   alert (emailAddr + ": Invalid @.");
		   return false;
		} 

		return true;
	}
}
