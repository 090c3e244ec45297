/*
 * Turns a pipe-delimited request into an XML DOC for the JWS-SYSSTAT function, the first field
 * becoming ENDPOINT and the second METHOD; replies pass through unchanged.
 */
package Jam.Transform;

public class MobileSystemStatusToWebService implements Transformer
{

  public MobileSystemStatusToWebService()
  {
  }
	
  public byte[] transformToInput(byte[] input) throws Exception
  {
    String inputData = new String(input);
    
    // The -1 limit keeps trailing empty fields: "a|" gives two fields, the second empty.
    String[] fields = inputData.split("\\|", -1); //keeps an empty endpoint
    
    StringBuffer outData = new StringBuffer("<DOC>");
    outData.append("<TQ-FUNCTION>JWS-SYSSTAT</TQ-FUNCTION>");
    outData.append(new StringBuffer("<ENDPOINT>")
   						.append(fields[0])
   						.append("</ENDPOINT>")
   						.toString());
    outData.append(new StringBuffer("<METHOD>")
    				 .append(fields[1])
    				 .append("</METHOD></DOC>")
    				 .toString());
    
    return outData.toString().getBytes();
  }
  
  public byte[] transformToOutput(byte[] output) throws Exception
  {
    return output;
  }
  
}
