/*
 * Sends an SMS query that identifies the caller by member number, cell number and PIN, together
 * with a transaction, to the first environment of a '|'-separated list and returns the wrapped
 * reply. execute stores its five positional arguments in instance fields, then getResult builds
 * the request from those fields, so getResult depends on execute having run first, and overlapping
 * calls on one instance would overwrite each other's values.
 */
package Jam.Functions;

import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamSmsQueryPinAndUid extends TrafficFunction {

    final static Category CAT = Category.getInstance(JamSmsQueryPinAndUid.class.getName());
    String[] envs = null;
    String smsCellNo = null;
    String smsTrx = null;
    String strEnvs = null;
    String smsMemberNo = null;
    String smsPin = null;

    /**
     * Creates a new instance of JamSmsQueryPinAndUid
     */
    public JamSmsQueryPinAndUid(String[] args) throws Exception {
       super(args);
    }

    /**
     * The execute method accepts a vector and performs the Jam Function for
     * which it has been designed
     */
    public String execute(Vector args) throws Exception {

        this.strEnvs = (String) args.elementAt(0);

        // Empty tokens are skipped, so a string of only separators gives an empty array, which
        // later makes getResult throw.
        envs = tokenize(strEnvs, "|");

        for (int i = 0; i < envs.length; i++) {
            // Pads each name to nine characters: "PRD" becomes "PRD" plus six spaces, used as the
            // request prefix.
            while (envs[i].length() < 9) {
                envs[i] += " ";
            }
        }

        // Argument order is environments, cell number, transaction, member number, PIN; a vector
        // with fewer than five elements throws before any request is sent.
        this.smsCellNo = (String) args.elementAt(1);
        this.smsTrx = (String) args.elementAt(2);
        this.smsMemberNo = (String) args.elementAt(3);
        this.smsPin = (String) args.elementAt(4);


        String result = getResult();
        return result;
    }

    public String getResult() throws Exception {
        long t1 = System.currentTimeMillis();
        String xmlIn = null;
        String xmlOut = null;

        StringBuffer sb = new StringBuffer("<?xml  version='1.0'?>");
        sb.append("<doc><TQ-FUNCTION>SMSQRY</TQ-FUNCTION>");
        // Each value is escaped so an &, < or > in the input cannot end an element early; a null
        // value is written as the text "null".
        sb.append(new StringBuffer("<MEMBER>").append(escapeXml(this.smsMemberNo)).append("</MEMBER>").toString());
        sb.append(new StringBuffer("<CELL-NO>").append(escapeXml(this.smsCellNo)).append("</CELL-NO>").toString());
        sb.append(new StringBuffer("<PIN>").append(escapeXml(this.smsPin)).append("</PIN>").toString());
        sb.append(new StringBuffer("<TRX>").append(escapeXml(this.smsTrx)).append("</TRX>").toString());
        sb.append("</doc>");

        xmlIn = sb.toString();

        // only the first environment is queried
        int i = 0;
        // Only the first environment is tried; envs[0] is the prefix and the request XML follows
        // it directly.
        if (i < envs.length) {
            xmlOut = process((new StringBuffer(envs[i]).append(xmlIn)).toString());
        }

        // True only when no environment was supplied, as i stays 0.
        if (i >= envs.length)

            throw new Exception("SMSQRY return error : CELL-NO not found or Invalid TRX ");

        long t2 = System.currentTimeMillis();

        CAT.debug(new StringBuffer("Time For TRX = ").append((t2 - t1)).toString());

        return xmlOut;
    }

    public static void main(String[] args) throws Exception {
        String[] initArgs = new String[3];
        // args[0] to args[2] become constructor values, and the query vector starts at args[3].
        initArgs[0] = args[0];
        initArgs[1] = args[1];
        initArgs[2] = args[2];

        PropertyConfigurator.configure("configfile.lcf");

        Vector vArgs = new Vector();
        for (int i = 3; i < args.length; i++) {
            vArgs.addElement(args[i]);
        }

        TrafficFunction function = new JamSmsQueryPinAndUid(initArgs);

        String result = function.getXmlResult(vArgs);
        CAT.info(result);
    }

    private String process(String xmlIn) throws Exception {
        // trafficServerName and trafficClient come from TrafficFunction.
        CAT.debug(new StringBuffer("Sending ").append(xmlIn).append(" to ").append(this.trafficServerName).toString());
        String xmlResult = trafficClient.trafficTransaction(xmlIn);
        // Wrapping adds an XML declaration and a doc root around the reply, which getXmlResult
        // later nests inside JAM.
        StringBuffer sb = new StringBuffer("<?xml  version='1.0'?><doc>");
        sb.append(xmlResult);
        sb.append("</doc>");
        return sb.toString();
    }

    private String[] tokenize(String tStr, String sep) {
        StringTokenizer st = new StringTokenizer(tStr, sep);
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
