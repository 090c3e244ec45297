/*
 * Tests the Function base class through an anonymous subclass whose execute echoes its first
 * argument. getXmlResult must wrap the fragment in the ISO-8859-1 XML declaration and a JAM
 * element. getContent must trim and decode character references once, and throw when a tag is
 * missing. redirectSystemOut must leave the streams alone for DEFAULT and otherwise send
 * System.out and System.err to the named file.
 */
package Jam.Functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

public class FunctionTest {

	/**
	 * The smallest subclass that lets the inherited methods run; it reads only element 0, so every
	 * args vector passed to it needs at least one element.
	 */
	Function function = new Function() {
		public String execute(Vector args) {
			return "<ECHO>" + args.elementAt(0) + "</ECHO>";
		}
	};

	@Test
	public void xmlResultWrapsTheFragmentInTheJamEnvelope() throws Exception {
		Vector args = new Vector();
		args.addElement("hello");
		assertEquals("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><JAM><ECHO>hello</ECHO></JAM>",
				function.getXmlResult(args));
	}

	@Test
	public void contentDecodesEachReferenceOnce() throws Exception {
		assertEquals("a<b & c", function.getContent("T", "<X><T> a&#60;b &#38; c </T></X>"));
		// "&#38;#60;" decodes to "&#60;" and is not decoded a second time, so decoding is a single
		// pass.
		assertEquals("&#60;", function.getContent("T", "<T>&#38;#60;</T>"));
		// A reference that is not numeric, "&#zz;", is expected to come back as a space, giving "x
		// y".
		assertEquals("x y", function.getContent("T", "<T>x&#zz;y</T>"));
	}

	@Test
	public void contentWithoutItsTagsThrows() {
		for (String xml : new String[] { "<U>1</U>", "<T>1" }) {
			try {
				function.getContent("T", xml);
				fail("no exception for " + xml);
			} catch (Exception e) {
				// Input that has the start tag but no end tag reports the end tag; input with
				// neither tag reports the start tag.
				assertEquals(xml.startsWith("<T>") ? "End tag for T not found" : "Start tag for T not found",
						e.getMessage());
			}
		}
	}

	@Test
	public void redirectSystemOutSendsPrintlnToTheFile() throws Exception {
		PrintStream out = System.out, err = System.err;
		Function.redirectSystemOut("DEFAULT");
		assertSame(out, System.out);
		File file = File.createTempFile("jam", ".log");
		try {
			Function.redirectSystemOut(file.getPath());
			System.out.println("to the file");
			System.err.println("errors too");
		} finally {
			// Restored in finally so that later tests print to the console even if writing to the
			// file fails.
			System.setOut(out);
			System.setErr(err);
		}
		// Both streams land in the one file, with the out line before the err line.
		assertEquals("to the file\nerrors too\n", new String(Files.readAllBytes(file.toPath())));
		file.delete();
	}
}
