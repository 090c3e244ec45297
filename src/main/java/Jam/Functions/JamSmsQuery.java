/*
 * Sends an SMS query for a cell number and transaction to the first of a '|'-separated list of
 * environments and returns the reply wrapped in a doc element. execute parses the arguments into
 * instance fields and getResult builds the request from them, so getResult must run after execute
 * and one instance carries one call's state at a time.
 */
package Jam.Functions;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamSmsQuery extends TrafficFunction {
    
   final static Category CAT = Category.getInstance(JamSmsQuery.class.getName());
   String[] envs = null;
   String smsCellNo = null;
   String smsTrx = null;
   String strEnvs = null;
     
    public JamSmsQuery(String[] args) throws Exception {
	super(args);
    }
    
    /**
     * The execute method accepts a vector and performs the Jam Function for
     * which it has been designed
     */
    public String execute(Vector args) throws Exception {
	
	this.strEnvs = (String)args.elementAt(0);
	
	// StringTokenizer skips empty tokens, so "A||B" yields two environments, not three.
	envs = tokenize(strEnvs,"|");
	
	for (int i=0; i < envs.length; i++) {
		    // Each environment name is padded to nine characters because it is sent as the
		    // fixed-width prefix of the request.
		    while (envs[i].length() < 9) {
			envs[i] += " ";
		    }
	}
	
	this.smsCellNo = (String)args.elementAt(1);
	this.smsTrx  = (String)args.elementAt(2);
	
	String result = getResult();
	return result;
    }
    
    public String getResult() throws Exception {
	long t1 = System.currentTimeMillis();
	String xmlIn = null;
	String xmlOut = null;
	
	StringBuffer sb = new StringBuffer("<?xml  version='1.0'?>");
	sb.append("<doc><TQ-FUNCTION>SMSQRY</TQ-FUNCTION>");
	sb.append(new StringBuffer("<CELL-NO>").append(escapeXml(this.smsCellNo)).append("</CELL-NO>").toString());
	sb.append(new StringBuffer("<TRX>").append(escapeXml(this.smsTrx)).append("</TRX>").toString());
	sb.append("</doc>");
	
	xmlIn = sb.toString();
		
	// only the first environment is queried
	int i = 0;
	// Only envs[0] is used; this check is false only when the environment string held no tokens.
	if (i < envs.length) {
		xmlOut = process(new StringBuffer(envs[i]).append(xmlIn).toString());
	}
	
	// True only for an empty environment list, in which case no request was sent.
	if (i >= envs.length)
		throw new Exception ("SMSQRY return error : CELL-NO not found or Invalid TRX ");
	
	long t2 = System.currentTimeMillis();
		
	CAT.debug(new StringBuffer("Time For TRX = ").append((t2-t1)).toString());
	
	return xmlOut;
	}
    
    public static void main(String[] args) throws Exception {
	String[] initArgs = new String[3];		
	// The three constructor values come from args[0] to args[2] and the query arguments start at
	// args[3], so args[3] is the environment list.
	initArgs[0] = args[0];
	initArgs[1] = args[1];
	initArgs[2] = args[2];
	    
	PropertyConfigurator.configure("configfile.lcf");
	
	Vector vArgs = new Vector();
	for (int i = 3; i < args.length; i++) {
	    vArgs.addElement(args[i]);
	}
	
	TrafficFunction function = new JamSmsQuery(initArgs);
	
	String result = function.getXmlResult(vArgs);
	CAT.info(result);
    }

    private String process(String xmlIn) throws Exception {
	CAT.debug(new StringBuffer("Sending ").append(xmlIn).append(" to ").append(this.trafficServerName).toString());
	String xmlResult = trafficClient.trafficTransaction(xmlIn);
	// The reply is placed inside its own XML declaration and doc element; getXmlResult then wraps
	// this again in the JAM envelope.
	StringBuffer sb = new StringBuffer("<?xml  version='1.0'?><doc>");
	sb.append(xmlResult);
	sb.append("</doc>");
	return sb.toString();
    }
    
    private String[] tokenize(String tStr, String sep) {
	// countTokens sizes the array before reading, so the loop fills every slot exactly once.
	StringTokenizer st = new StringTokenizer(tStr,sep);
	int tokCnt = st.countTokens();
	String[] rArray = new String[tokCnt];
	int i = 0;
	while (st.hasMoreTokens()) {
	    rArray[i] = st.nextToken();
	    i++;
	}
	return rArray;
    }

    private static String escapeXml(String value) {
	if (value == null) {
	    return null;
	}
	StringBuffer sb = new StringBuffer(value.length());
	for (int i = 0; i < value.length(); i++) {
	    char ch = value.charAt(i);
	    if (ch == '&' || ch == '<' || ch == '>') {
		sb.append(XML_CHAR_START).append((int) ch).append(XML_CHAR_END);
	    } else {
		sb.append(ch);
	    }
	}
	return sb.toString();
    }
    
}
