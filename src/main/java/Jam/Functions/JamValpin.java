package Jam.Functions;

import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamValpin extends TrafficFunction {

    static final Category CAT = Category.getInstance(JamValpin.class.getName());

    /**
     * Fixed request prefix left open: validateUser appends the user fields and the closing </DOC>,
     * so this string must not close the element itself.
     */
    static String dataOut1 = "AMED    <DOC>"
                + "<TQ-FUNCTION>VALPIN</TQ-FUNCTION>"
                + "<V-ACTION>4</V-ACTION>"
                + "<V-APP>W</V-APP>"
                + "<V-TYPE>2</V-TYPE>";

    /**
     * Constructor for the JamValpin object.
     *
     * @param arguments Sets the content of the arguments for this job
     */
    public JamValpin(String[] arguments) throws Exception {
        super(arguments);
    }

    /**
     * Element 0 of prevTaskResult must be the user id and element 1 the PIN, both Strings. Fewer
     * elements throw ArrayIndexOutOfBoundsException, and other types throw ClassCastException.
     */
    public String execute(Vector prevTaskResult) throws Exception {
        String uId = (String) prevTaskResult.elementAt(0);
        String pwd = (String) prevTaskResult.elementAt(1);
        String result = validateUser(uId, pwd);
        return result;
    }

    /**
     * Provides an entry point into the application.
     *
     * @param args The command line arguments
     */
    public static void main(String[] args) throws Exception {
        // Needs at least seven arguments. Positions 4 to 6 (server, port, timeout) go to
        // TrafficFunction, while every argument is passed on in vArgs.
        String[] initArgs = new String[3];
        initArgs[0] = args[4];
        initArgs[1] = args[5];
        initArgs[2] = args[6];

        //Initialise the log4j stuff here.
        PropertyConfigurator.configure("configfile.lcf");

        Vector vArgs = new Vector();
        for (int i = 0; i < args.length; i++) {
            vArgs.addElement(args[i]);
        }

        TrafficFunction function = new JamValpin(initArgs);
        String result = function.getXmlResult(vArgs);
        Function.CAT.info(result);
    }

    String validateUser(String uId, String pwd) throws Exception {
        if (uId != null && pwd != null) {
            String dataOut = dataOut1;
            dataOut += "<V-USERID>" + escapeXml(uId) + "</V-USERID>";
            dataOut += "<V-PIN-I>" + escapeXml(pwd) + "</V-PIN-I>";
            dataOut += "</DOC>";

            // The two transactions run in order; if this one throws, the SERVPROV lookup is never
            // sent.
            String dataRead = trafficClient.trafficTransaction(dataOut);

            //Now get info about this doctor.
            dataOut = "AMED    " + "<DOC>"
                        + "<TQ-FUNCTION>SERVPROV</TQ-FUNCTION>"
                        + "<Z-DOCTOR>" + escapeXml(uId) + "</Z-DOCTOR>"
                        + "</DOC>";
            String dataRead2 = trafficClient.trafficTransaction(dataOut);

            // Both replies are inserted unescaped, so the result only parses if each reply is
            // itself a well-formed XML fragment.
            String result = "<JAM_USER_INFO>" + dataRead + "</JAM_USER_INFO>"
                        + "<JAM_USER_DETAILS>" + dataRead2 + "</JAM_USER_DETAILS>";

            return result;
        } else {
            throw new Exception("Invalid userId or passwd");
        }
    }

    /**
     * Escapes the five XML special characters so user input stays inside its element, e.g. "a<b"
     * becomes "a&lt;b". A null value throws NullPointerException, which is why validateUser checks
     * for null first.
     */
    private static String escapeXml(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
