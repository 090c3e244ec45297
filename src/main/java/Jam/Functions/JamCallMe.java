/*
 * Places a call-back request through IVRCybercall and turns its outcome into a message for the
 * caller. The constructor sets the shared base URL and the success text; execute then reads five
 * positional arguments, sends one request and puts the success text in front of the returned
 * reference. Any failure is logged and replaced with a fixed "Service unavailable" reply, so
 * execute does not pass request errors on to its caller.
 */
package Jam.Functions;

import Jam.Functions.Ivr.IVRCybercall;

import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamCallMe extends Function {

    String SUCCESS_MSG = null;
    final static Category CAT = Category.getInstance(JamCallMe.class.getName());

    /**
     * Creates a new instance of JamCallMe
     */
    public JamCallMe(String[] args) throws Exception {

        // BASE_URL is a static field, so the URL from the most recently constructed JamCallMe is
        // the one any later IVRCybercall sees.
        IVRCybercall.BASE_URL = args[0];
        this.SUCCESS_MSG = args[1];

    }

    /**
     * The execute method accepts a vector and performs the Jam Function for
     * which it has been designed
     */
    public String execute(Vector args) throws Exception {
        String practiceNumber = (String) args.elementAt(0);
        String contactNumber = (String) args.elementAt(1);        
        String mdDescription = (String) args.elementAt(2);
        String scheme = (String) args.elementAt(3);
        String memberNumber = (String) args.elementAt(4);
     
        String result = "";
        try {
            // Scheme and member number travel as one value joined by a colon, so "ABC" and "123"
            // become "ABC:123".
            IVRCybercall cbc = new IVRCybercall(contactNumber, mdDescription, practiceNumber, scheme+":"+memberNumber);
            result = SUCCESS_MSG + " Your reference number is: " + cbc.sendData();
        } catch (Exception e) {
            CAT.error(exceptionDetails(e));
            result = "Service unavailable - please try again later";
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        long time1 = System.currentTimeMillis();
        PropertyConfigurator.configure("configfile.lcf");
        Vector vArgs = new Vector();
        // args[0] and args[1] feed the constructor, so the five request values start at args[2].
        for (int i = 2; i < args.length; i++) {
            vArgs.addElement(args[i]);
        }
        JamCallMe callMe = new JamCallMe(args);
        String result = callMe.execute(vArgs);
        CAT.info(result);

        long time2 = System.currentTimeMillis();
        CAT.info(new StringBuffer("Request took ").append((time2 - time1))
                .append(" ms").toString());
    }
}
