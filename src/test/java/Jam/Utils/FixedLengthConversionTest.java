/*
 * Checks the fixed-length helpers. fillString cuts a value or pads it to a length with spaces or a
 * given filler. The zero helpers pad with leading zeros or strip them.
 */
package Jam.Utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FixedLengthConversionTest {

	@Test
	public void fillStringCutsKeepsOrFills() {
		assertEquals("ABC", FixedLengthConversion.fillString("ABCDE", 3));
		assertEquals("ABC", FixedLengthConversion.fillString("ABC", 3));
		assertEquals("AB   ", FixedLengthConversion.fillString("AB", 5));
		assertEquals("ABC", FixedLengthConversion.fillString("ABCDE", 3, "*"));
		assertEquals("ABC", FixedLengthConversion.fillString("ABC", 3, "*"));
		assertEquals("AB***", FixedLengthConversion.fillString("AB", 5, "*"));
		// A filler longer than one character is repeated and then cut: three places of "-=" give
		// "-=-".
		assertEquals("AB-=-", FixedLengthConversion.fillString("AB", 5, "-="));
	}

	@Test
	public void zerosArePaddedAndRemoved() {
		assertEquals("00042", FixedLengthConversion.paddWithZeros("42", 5));
		// A value longer than the length is kept whole, not cut.
		assertEquals("123456", FixedLengthConversion.paddWithZeros("123456", 5));
		// With length 5, "00042" loses its three leading zeros.
		assertEquals("42", FixedLengthConversion.removeLeadingZeros("00042", 5));
		// only the last finalLength characters count
		assertEquals("7", FixedLengthConversion.removeLeadingZeros("9900007", 5));
	}
}
