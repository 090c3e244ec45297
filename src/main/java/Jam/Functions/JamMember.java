/*
 * Gathers a member's record, benefits, scheme details and dependants through four traffic
 * transactions and joins the replies into one result. Each request carries the scheme padded to
 * nine characters as a prefix. The member reply comes first because its Z-SCHEME value drives the
 * scheme query; the benefits and dependant queries fall back to a default or an empty section when
 * they fail, while a failure in the member or scheme query ends the call with an exception.
 */
package Jam.Functions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import org.apache.log4j.Category;
import org.apache.log4j.PropertyConfigurator;

public class JamMember extends TrafficFunction {

	final static Category CAT = Category.getInstance(JamMember.class.getName());
	final static SimpleDateFormat sf = new SimpleDateFormat("dd/MM/yyyy");
	final static SimpleDateFormat sdf2 = new SimpleDateFormat("dd MMM yyyy");
	static String memberOut1 = "<DOC><TQ-FUNCTION>MEMBER4</TQ-FUNCTION><V-ACTION>4</V-ACTION><V-APP>W</V-APP><V-TYPE>2</V-TYPE><TQ-TRAN>ALL</TQ-TRAN><TQ-KEY-TYPE>D</TQ-KEY-TYPE>";
	static String depend1 = "<DOC><TQ-FUNCTION>DEPINFO2</TQ-FUNCTION><RRN>0</RRN><CHAIN-POINTER>0</CHAIN-POINTER>";
	public JamMember(String[] args) throws Exception {
		super(args);
	}

	public String execute(Vector args) throws Exception {
		String uId = (String) args.elementAt(0);
		String pwd = (String) args.elementAt(1);
		String scheme = (String) args.elementAt(2);
		String memberNo = (String) args.elementAt(3);

		// Only the user id and password are checked here; a null scheme fails at the padding loop.
		if (uId == null || pwd == null)
			throw new Exception("Invalid userId or passwd");

		String schemeId = scheme;

		while (schemeId.length() < 9) {
			schemeId += " ";
		}

		// The user id is sent twice, as the login id and as the lookup key value.
		String dataOut = schemeId + memberOut1 + "<V-USERID>" + escapeXml(uId) + "</V-USERID>"
				+ "<V-PIN-I>" + escapeXml(pwd) + "</V-PIN-I>"
				+ "<TQ-KEY-VALUE>" + escapeXml(uId) + "</TQ-KEY-VALUE>"
				+ "<M-MEMBER>" + escapeXml(memberNo) + "</M-MEMBER></DOC>";

		String dataRead = null;

		dataRead = trafficClient.trafficTransaction(dataOut);
		// Everything before the first <M-MEMBER> is dropped; if the reply has no such tag, indexOf
		// gives -1 and substring throws.
		int startAt = dataRead.indexOf("<M-MEMBER>");
		dataRead = dataRead.substring(startAt);

		// Benefits information
		String benInfo ="<W-B-LFT>R0.00</W-B-LFT>";

		try {
			SimpleDateFormat sfy = new SimpleDateFormat("yyyy");
			Calendar ca = Calendar.getInstance();
			// The benefits query asks for the current calendar year as four digits.
			String year = sfy.format(ca.getTime());
			String benStr =  schemeId+ "<DOC><TQ-FUNCTION>BENEFITS</TQ-FUNCTION><M-MEM>"+escapeXml(memberNo)+"</M-MEM><B-Y>"+year+"</B-Y></DOC>";
			benInfo = trafficClient.trafficTransaction(benStr);
		} catch (Exception e) {
			// On any failure the benefits section falls back to a zero amount so the rest of the
			// result is still built.
			benInfo ="<W-B-LFT>R0.00</W-B-LFT>";
		}

		// getContent decodes numeric character references in the value, so escapeXml below encodes
		// any &, < or > again before it is sent.
		String z_scheme = getContent("Z-SCHEME", dataRead);
		String schemeQuery = schemeId
				+ "<DOC><TQ-FUNCTION>SCHEME</TQ-FUNCTION><Z-SCHEME>"
				+ escapeXml(z_scheme) + "</Z-SCHEME></DOC>";
		String schemeInfo = trafficClient.trafficTransaction(schemeQuery);

		String depend = schemeId + depend1 + "<M-MEMBER>" + escapeXml(memberNo) + "</M-MEMBER></DOC>";
		String xmlDependants = "";
		
		try {
			xmlDependants = trafficClient.trafficTransaction(depend);
		} catch (Exception e) {
			CAT.debug(Function.exceptionDetails(e));
		}

		return "<JAM_MEMBER>" + dataRead + "</JAM_MEMBER>"
		+		"<JAM_BENIFITS>" + benInfo + "</JAM_BENIFITS>"
		+ "<JAM_SCHEME_INFO>" + schemeInfo + "</JAM_SCHEME_INFO>"
		+ "<JAM_DEPENDANTS>" + xmlDependants + "</JAM_DEPENDANTS>";
	}


	public static void main(String[] args) throws Exception {
		PropertyConfigurator.configure("configfile.lcf");

		String[] initArgs = new String[3];
		initArgs[0] = args[4];
		initArgs[1] = args[5];
		initArgs[2] = args[6];

		Vector vArgs = new Vector();
		for (int i = 0; i < args.length; i++) {
			vArgs.addElement(args[i]);
		}

		TrafficFunction function = new JamMember(initArgs);

		String result = function.getXmlResult(vArgs);
		Function.CAT.info(result);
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
