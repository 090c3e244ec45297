/*
 * Builds a medication request for a member and dependant list, sends it through the traffic client
 * inherited from TrafficFunction and returns the reply unchanged. The scheme is padded into a
 * nine-character prefix ahead of the XML body, the start date is today and the chronic flag picks
 * the MEDS-FLAG value.
 */
package Jam.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamMedication extends TrafficFunction {

    final static Category CAT = Category.getInstance(JamMedication.class.getName());
    final static SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    final static SimpleDateFormat sdf2 = new SimpleDateFormat("MMM yy");

    public JamMedication(String[] args) throws Exception {
        super(args);
    }

    public String execute(Vector args) throws Exception {
	String scheme = (String) args.elementAt(0);
	String memberNumberList = (String) args.elementAt(1);
	String dependantNumberList = (String) args.elementAt(2);
	// Only a case-insensitive "true" selects chronic; any other text, empty included, means false,
	// while a null element throws.
	boolean chronic = ((String) args.elementAt(3)).toUpperCase().equals("TRUE");

	String dataOut = null;
	
	String scheme_id = scheme;
	// Pads to at least nine characters: "ABC" gains six spaces, and a scheme of nine or more
	// characters is left as it is.
	while (scheme_id.length() < 9) {
	    scheme_id = scheme_id + " ";
	}
	
	Calendar c = Calendar.getInstance();
	// sf is the yyyyMMdd format, so today is sent as eight digits, year first.
	String today = sf.format(c.getTime());

	dataOut = scheme_id + "<DOC><TQ-FUNCTION>MEDS</TQ-FUNCTION><M-MEMBER>" +
	    escapeXml(memberNumberList) + "</M-MEMBER>" + "\t<D-DEPEND>" + escapeXml(dependantNumberList) + 
	    "</D-DEPEND><DT-START>" + today + "</DT-START><DT-END>0</DT-END>";

	if (chronic) {
	    dataOut = dataOut + "<MEDS-FLAG>AU</MEDS-FLAG></DOC>";
	} else {
	    dataOut = dataOut + "<MEDS-FLAG>TU</MEDS-FLAG></DOC>";
	}

	String xmlResult = trafficClient.trafficTransaction(dataOut);
	return xmlResult;
    }
    
    public static void main(String[] args) throws Exception {
        String[] initArgs = new String[3];
        // Constructor values come from args[4] to args[6], yet every argument, these included,
        // goes into the vector, of which execute reads only the first four.
        initArgs[0] = args[4];
        initArgs[1] = args[5];
        initArgs[2] = args[6];

        PropertyConfigurator.configure("configfile.lcf");

        Vector vArgs = new Vector();

        for (int i = 0; i < args.length; i++) {
            vArgs.addElement(args[i]);
        }
        TrafficFunction function = new JamMedication(initArgs);

        String result = function.getXmlResult(vArgs);
        Function.CAT.info(result);
    }

    /**
     * Only &, < and > are escaped, as numeric references such as "&#38;"; quotes pass through
     * unchanged. Null stays null and ends up as the text "null" when concatenated.
     */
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
