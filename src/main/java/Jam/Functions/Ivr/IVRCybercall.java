/*
 * Strips a phone number down to its digits, posts it with a name, surname and member number as
 * form fields to the URL in BASE_URL, and reads a transaction ID out of a hidden input in the HTML
 * reply. BASE_URL is static and shared by all instances, so it must be set before sendData runs;
 * main sets it from args[4] first. The constructor rejects a number that has no digits or does not
 * fit in a long.
 */
package Jam.Functions.Ivr;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class IVRCybercall {
	
	static final Category CAT = Category.getInstance(IVRCybercall.class.getName());
	
	public static String BASE_URL = null;
	
	/**
	 * The ID value is unquoted in the reply, so it runs from the end of this marker up to the next
	 * '>'.
	 */
	static final String SEARCH_START = "<INPUT TYPE=\"HIDDEN\" NAME=txtTranID value=";
	static final String SEARCH_END = ">";
	
	private String telNo;
	private String name;
	private String surname;
	private String memberNum;
	
	
	public IVRCybercall(String telNo, String name, String surname, String memberNum) throws Exception {
		this.telNo = parse(telNo);
		// The parsed value is discarded and the call only validates. For example, "(012) 345-6789"
		// becomes "0123456789" and passes, while "abc" becomes "" and throws
		// NumberFormatException.
		Long.parseLong(this.telNo);
		this.name = name;
		this.surname = surname;
		this.memberNum = memberNum;
	}
	
	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("configfile.lcf");
		BASE_URL = args[4];	
		IVRCybercall cbc = new IVRCybercall(args[0],
											args[1],
											args[2],
											args[3]);
		System.out.println("trx ID = " + cbc.sendData());
	}
	
	/**
	 * Keeps only ASCII digits in their order, so an input with no digits returns an empty string.
	 */
	public String parse(String telno) {
		StringBuffer sb = new StringBuffer(telno.length());
		char[] chArr = telno.toCharArray();
		for(int i=0; i<chArr.length; i++) {
			if(chArr[i]>='0' && chArr[i]<='9') {
				sb.append(chArr[i]);
			}
		}
		return sb.toString();
	}
	
	public String sendData() throws Exception {
		HttpPost hp = new HttpPost(BASE_URL);
		hp.addParm("a006MSG_attrSERVICE","117");
		hp.addParm("a007MSG_attrMEDIATYPE","9438208");
		hp.addParm("a008MSG_attrDIRECTION","MSG_propMediaDirectionInbound");
		hp.addParm("aaaaMSG_attrURLARRAY","");
		hp.addParm("a009MSG_attrFORMID","1");
		hp.addParm("SiteName","Media Server");
		hp.addParm("a002MSG_attrDELIVERYTIME","a0");		
		hp.addParm("log"," Submit ");
		hp.addParm("a001MSG_attrPHONENUMBER",telNo);
		hp.addParm("a003MSG_attrUSERFIELDARRAY",name);
		hp.addParm("a004MSG_attrUSERFIELDARRAY",surname);
		hp.addParm("a005MSG_attrUSERFIELDARRAY",memberNum);
		
		String ret = hp.doRequest();
		// Any status other than 200 is raised as an exception before the body is read.
		if(hp.getStatus()!=200) {
			throw new Exception("IVR Request status is " + hp.getStatus());
		}
		
		int pos = ret.indexOf(SEARCH_START);
		String trxID = "";
		if(pos>-1) {
			// For a reply containing "...value=AB12>", the substring starts after the marker and
			// ends at the '>' at or after pos, giving "AB12".
			trxID = ret.substring(pos + SEARCH_START.length(),ret.indexOf(SEARCH_END, pos));
		} else {
			throw new Exception("IVR - no transaction code for request");
		}
		return trxID;
	}
	
}
