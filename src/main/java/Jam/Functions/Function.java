package Jam.Functions;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Base of every Jam function: a subclass builds the XML fragment in execute, and getXmlResult
 * wraps it in the shared envelope.
 */
public abstract class Function {

	final static Category CAT = Category.getInstance(Function.class.getName());
	public String[] arguments = null;

	final static String XML_CHAR_START = "&#";
	final static String XML_CHAR_END = ";";

	public Function() {
	}

	public Function(String[] arguments) throws Exception {
		this.arguments = arguments;
	}

	public static String exceptionDetails(Exception e) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos, true);

		e.printStackTrace(pw);

		return baos.toString();
	}

	public abstract String execute(Vector args) throws Exception;

	/**
	 * Returns the trimmed text between the first <tag> and the first </tag>, with &#NNN;
	 * references turned back into characters. Attributes on the start tag or a repeated tag are
	 * not matched.
	 */
	public String getContent(String tag, String xmlData) throws Exception {
		String startTag = new StringBuffer("<").append(tag).append(">")
				.toString();
		String endTag = new StringBuffer("</").append(tag).append(">")
				.toString();

		int start = xmlData.indexOf(startTag);

		if (start == -1) {
			throw new Exception(new StringBuffer(
					"Start tag for ").append(tag).append(" not found")
					.toString());
		}

		start += startTag.length();

		// The end tag is searched from the start of the whole string, not from after the start
		// tag.
		int stop = xmlData.indexOf(endTag);

		if (stop == -1) {
			throw new Exception(new StringBuffer(
					"End tag for ").append(tag).append(" not found")
					.toString());
		}

		StringBuffer sb = new StringBuffer(xmlData.substring(start, stop)
				.trim());

		int refStart = sb.toString().indexOf(XML_CHAR_START);
		int refEnd = -1;
		String digits = "";
		String decoded = "";
		// Each pass searches on from just after the last replacement, so a character produced by
		// one reference is never decoded again.
		while (refStart > -1) { // decode numeric character references

			refEnd = sb.toString().indexOf(XML_CHAR_END, refStart);// find the end
																// of the reference
			digits = sb.substring(refStart + 1, refEnd);// skip the &
			// For "&#60;" the slice between & and ; is "#60", and dropping the # leaves "60",
			// which decodes to '<'.
			digits = digits.substring(1, digits.length());// drop the #

			decoded = " "; // falls back to a space if the code is not numeric
			try {
				decoded = String.valueOf((char) Integer.parseInt(digits));
			} catch (Exception e) {
			}

			// refEnd + 1 takes in the ';' so the whole reference is replaced.
			sb.replace(refStart, refEnd + 1, decoded);// replace the string between
												// refStart & refEnd with decoded

			refStart = sb.toString().indexOf(XML_CHAR_START, refStart + decoded.length()); // seek next
		}

		return sb.toString();
	}

	public String getXmlResult(Vector args) throws Exception {
		String xmlResult = execute(args);

		// The header declares ISO-8859-1, so the fragment from execute has to fit that encoding.
		String header = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";

		return new StringBuffer(header)
				.append("<JAM>")
				.append(xmlResult)
				.append("</JAM>").toString();
	}

	public static void redirectSystemOut(String fileName) {
		// "default" in any case leaves the console streams as they are.
		if (fileName.toLowerCase().equals("default"))
			return;
		try {
			System.out.println(new StringBuffer(
					"Redirecting system output and errors to: ")
					.append(fileName).toString());
			// Autoflush is on so the buffered file sees each println as it happens; output and
			// errors share one file.
			PrintStream systemOut = new PrintStream(new BufferedOutputStream(
					new FileOutputStream(fileName)), true);
			System.setOut(systemOut);
			System.setErr(systemOut);
		} catch (Exception e) {
			CAT.error(exceptionDetails(e));
			e.printStackTrace();
		}
	}
}
