package Jam.Utils;

public class FixedLengthConversion 
{

	/** Fills up a string to the fixed length passed at the end of the string with
	*   space characters.
	*/
  public static String fillString(String s, int finalLength)
  {
  	int len = s.length();
  	if(len > finalLength ) return s.substring(0, finalLength); //cut off extra
  	if(len == finalLength) return s; //exactly right
  	//not long enough, fill up
  	StringBuffer sb = new StringBuffer(s);
  	// Example: ("ab", 4) gives "ab  ". Longer input is cut, so ("abcdef", 4) gives "abcd".
  	for(int i=len; i<finalLength; i++) sb.append(" ");
  	return sb.toString();
  }

  /** Fills up a string to the fixed length passed at the end of the string with
	*  the filler string of characters
	*/
  public static String fillString(String s, int finalLength, String filler)
  {
  	int len = s.length();
  	if(len > finalLength ) return s.substring(0, finalLength); //cut off extra
  	if(len == finalLength) return s; //exactly right
  	//not long enough, fill up
  	StringBuffer sb = new StringBuffer(s);
  	while(sb.length() < finalLength) sb.append(filler);
  	// Example: ("ab", 5, "xy") gives "abxyx". filler must be non-empty, or the loop above never
  	// ends.
  	return sb.substring(0, finalLength); //the last filler may run over
  }
  
  /** Pads a valid numeric string out to a certain size.  Strings that are too
	* big are returned unaffected.
	*/
  public static String paddWithZeros(String s, int finalLength)
  {
  	StringBuffer sb = new StringBuffer(s);
  	while(sb.length() < finalLength) sb.insert(0,"0");
  	return sb.toString();
  }
  
  /**
   * Example: ("00001234", 4) gives "1234". Non-numeric input throws NumberFormatException.
   */
  public static String removeLeadingZeros(String s, int finalLength)
  {
  	//only the last finalLength characters are parsed
  	int iZoned = 0;
  	if(s.length() > finalLength)
  		iZoned = Integer.parseInt(s.substring(s.length() - finalLength, s.length()));
  	else
  		iZoned = Integer.parseInt(s);
  	return String.valueOf(iZoned);
  }
  
}
