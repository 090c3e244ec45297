/*
 * Splits text into tokens, treating each delimiter character as a separator; empty tokens between
 * adjacent delimiters are dropped.
 */
package Jam.Utils;

import java.util.StringTokenizer;

public class StringUtils {

	public static String[] tokenizeString(String input, String delimiter)
	{
		StringTokenizer st = new StringTokenizer(input, delimiter);
		String[] strTokens = new String[st.countTokens()];
		int i = 0;
		while(st.hasMoreTokens())
		{
			strTokens[i++] = st.nextToken();
		}
		
		return strTokens;
	}
	
}
