package Jam.Traffic;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

/**
*  This class acts as a socket client that sends messages derived from TQ 
*  procedures over a TCP/IP socket.
*/
public class TrafficClient 
{
	
	String configFile = "logConfigfile.lcf";  //name of logging config file
	/**
	 * Length prefixes are ASCII decimal digits, left-padded with '0' to nine bytes, e.g. 42 is
	 * sent as "000000042", so at most 999999999 bytes fit.
	 */
	static final int HEADER_LENGTH = 9; 
	static final String ping = "000000000";
	public String server = null;
	public int port = 0;
	public long autoTimeout = -1;
	long lastTimeAccessed = System.currentTimeMillis();
	Socket socket = null;
	DataOutputStream out = null; 
	DataInputStream in = null;
	long queueLength = 0;

  /** Opens the connection to the given server and port.
  */
  public TrafficClient(String server, int port, long autoTimeout) throws Exception
  {
    this.server = server;
    this.port = port;
    this.autoTimeout = autoTimeout;

    //open socket, input and outout streams
    socket = new Socket(server, port);
    out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
  }

  /** This method will clean up any resource associated with a connection
  */
  void closeUp()
  {
    try {in.close();} catch(Exception e2){}
    try {out.close();} catch(Exception e2){}
    try {socket.close();} catch(Exception e2){}
  }

  /** This method does the RPC protocol and returns the result.
  *@param command, the command to send
  *@return value returned by the server
  */
  public byte[] doHP_XML_RPC(String command) throws Exception
  {
    // The header counts the encoded bytes, not the chars, so a multi-byte character is counted
    // correctly in the platform default charset.
    return doHP_XML_RPC(command.getBytes());
  }
  
  /**
   * Frame: nine-digit length header plus body out, then nine-digit length header plus body back.
   */
  public byte[] doHP_XML_RPC(byte[] bCommand) throws Exception
  {
    // Any failure closes all three streams, including a non-numeric reply header rejected by
    // Integer.parseInt. Nothing reopens them, so later calls on this instance fail.
    try{
      byte[] dataRead = null;
      //write the command to the socket
      byte[] dataLength = setupHeader(bCommand.length);
      // Stamped before the write, so it records the attempt even when the write fails.
      lastTimeAccessed = System.currentTimeMillis();
      out.write(dataLength, 0, dataLength.length);
      out.write(bCommand, 0, bCommand.length);
      out.flush();
      //read the response length from the response stream, 1st 9 bytes w/preceeding zeroes
      byte[] dataReadLength = readData(HEADER_LENGTH);
    
      //determin how many chars were sent in the reply
      int bytesToRead = Integer.parseInt(new String(dataReadLength));

      //get the response
      dataRead = readData(bytesToRead);
      return dataRead;
    }
    catch(Exception e) 
    {
      closeUp();
      // Only the cause's text is kept; its type and stack trace are dropped.
      throw new Exception(e.toString());
    }
  }

  /** this method does the MK XML RPC protocol and returns the result
  *@param bCommand, the command to send
  *@return value returned by server
  */
  public byte[] doMK_HP_XML_RPC(byte[] bCommand) throws Exception
  {
    // Same nine-digit request header as doHP_XML_RPC.
    try{
      byte[] dataRead = null;
      
      // set up the rpc header
      byte[] dataLength = setupHeader(bCommand.length);
      lastTimeAccessed = System.currentTimeMillis();
      
      //write the command to the socket
      out.write(dataLength, 0, dataLength.length);
      // The reply header read below is only four digits (HEADER_LENGTH - 5), so replies on this
      // path are limited to 9999 bytes.
      out.write(bCommand, 0, bCommand.length);
      out.flush();
      
      //read the response length from the response stream, 1st 4 bytes w/preceeding zeroes
      byte[] dataReadLength = readData(HEADER_LENGTH - 5);
    
      //determin how many chars were sent in the reply
      int bytesToRead = Integer.parseInt(new String(dataReadLength));

      //get the response
      dataRead = readData(bytesToRead);
      
      return dataRead;
    }
    catch(Exception e) 
    {
      closeUp();
      throw new Exception(e.toString());
    }
  }
  
  /**
  *  Retrieves data that is between XML tags.  For example, if you pass
  *  the string <DOC><SST-STATUS>2</SST-STATUS></DOC> and you ask for the 
  *  content of <SST-STATUS>, then the ouput of this method will be
  *  the number 2.
  */
  public String getContent(String tag, String xmlData) throws Exception
  {
  	// Only the first start tag and the first end tag are used. An end tag before the start tag
  	// makes substring throw StringIndexOutOfBoundsException.
  	String startTag = new StringBuffer("<").append(tag).append(">").toString();
    String endTag = new StringBuffer("</").append(tag).append(">").toString();
    int iStart = xmlData.indexOf(startTag);
    if(iStart == -1)
      throw new Exception(new StringBuffer("Start tag for ")
      											.append(tag)
      											.append(" not found")
      											.append(", dataRead = ")
      											.append(xmlData)
      											.toString());
    iStart += startTag.length();
    int iStop = xmlData.indexOf(endTag);
    if(iStop == -1)
      throw new Exception(new StringBuffer("End tag for ")
      											.append(tag).append(" not found")
      											.append(", dataRead = ")
      											.append(xmlData)
      											.toString());
    return xmlData.substring(iStart, iStop).trim();
  }

  /** this method reads the data responding to the previous command
  **/
  public byte[] getMK__DATA() throws Exception
  {
    // Sends nothing. It only reads one reply framed with a four-digit length header.
    byte[] dataRead = null;
    
    try
    {
      //read the response length from the response stream, 1st 4 bytes w/preceeding zeroes
      byte[] dataReadLength = readData(HEADER_LENGTH - 5);
    
      //determin how many chars were sent in the reply
      int bytesToRead = Integer.parseInt(new String(dataReadLength));
      
      //get the response
      dataRead = readData(bytesToRead);
      
      return dataRead;
      
    } catch(Exception e) {
      closeUp();
      throw new Exception(e.toString());
    }
    
  }

  /** Tester Method for Traffic API, called from the command line.  The syntax for this 
  *  method is "java Jam.Traffic.TrafficClient server port-num timeout xml-string".
  *@param args
  */
  public static void main(String[] args) throws Exception 
  {
    // Arguments are server, port, timeout and the XML string. The timeout is parsed as an int and
    // widened to long.
    TrafficClient trafficClient = new TrafficClient(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]));

    String dataRead = trafficClient.trafficTransaction(args[3]);
    System.out.println(dataRead);
  }

  //read the response
  byte[] readData(int contentLength) throws Exception
  {
    // Integer.parseInt accepts a leading '-', so a signed header can reach here.
    if(contentLength < 0) {
      throw new Exception(new StringBuffer("Socket read error: invalid length ")
      																.append(contentLength)
      																.append(" from socket").toString());
    }
    int bytesRead = 0, bytesReadTotal = 0;
    //collect the response as it arrives
    int chunkSize = Math.min(contentLength, 8192);
    ByteArrayOutputStream response = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];

    //read the response from the socket
    while (bytesReadTotal < contentLength
           && (bytesRead = in.read(chunk, 0, Math.min(chunk.length, contentLength - bytesReadTotal))) > 0) {
      response.write(chunk, 0, bytesRead);
      bytesReadTotal += bytesRead;
    }

    // The peer closed the connection before the announced length arrived.
    if(bytesReadTotal != contentLength) {
      throw new Exception(new StringBuffer("Socket read error: read ")
      																.append(bytesReadTotal)
      																.append(" io ")
      																.append(contentLength)
      																.append(" bytes from socket").toString());
    }

    return response.toByteArray();
  }

  //This method will make sure that the RPC header is of the correct length.
  static byte[] setupHeader(int dataLength) throws Exception
  {
    // Example: 1234 becomes "000001234".
    byte[] baLength = new byte[HEADER_LENGTH];
    String lengthStr = String.valueOf(dataLength);
    byte[] dArray = lengthStr.getBytes();
    // A ten-digit int such as 2147483647 does not fit and is rejected.
    if (dArray.length > HEADER_LENGTH) {
      throw new Exception("RPC Header to small for command string");
    }
    else {
      int start = baLength.length - dArray.length;
      for (int i=0; i<start; i++) {
        baLength[i] = (byte)0x30; //making it zero character -- not just null
      }
      System.arraycopy(dArray, 0, baLength, start, dArray.length);
    }
    return baLength;
  }

  /** Always reports the socket as usable.
  **/
  public boolean socketOk()
  {
  	return true;
  }

	/** Simply returns the string in the passed in tag
	*/
  public String taggedString(String tag, String data)
	{
		StringBuffer taggedSb = new StringBuffer();
		taggedSb.append(new StringBuffer("<").append(tag).append(">").toString());
		taggedSb.append(data);
		taggedSb.append(new StringBuffer("</").append(tag).append(">").toString());
		return taggedSb.toString();
	}

	/** Sends the command and throws if the reply carries a non-zero SST-STATUS.
	*/
  public String trafficTransaction(String command) throws Exception
  {
    byte[] dataRead = doHP_XML_RPC(command);
    String strDataRead = new String(dataRead);
    String errCode = getContent("SST-STATUS", strDataRead);
    
    // A non-numeric status throws NumberFormatException without closing the connection.
    int iErrCode = Integer.parseInt(errCode);
    
    if(iErrCode != 0) 
    {
      String message = "no message defined";
      // A missing SST-MESSAGE keeps the default text instead of masking the status error.
      try {
        message = getContent("SST-MESSAGE", strDataRead);
      }
      catch(Exception ex) {}
      throw new Exception(new StringBuffer("Error: ")
      																	.append(iErrCode)
      																	.append(", message = ")
      																	.append(message)
      																	.toString());
    }
    return strDataRead;
  }
  
  /**
  * This method lets you send data without an XML RPC header concatenated to the
  * front of the data.
  */
  public void writeMK__DATA(byte[] bCommand) throws Exception
  {
    // Bytes go out raw with no length header. A failure closes the connection.
    try {
      out.write(bCommand, 0, bCommand.length);
      out.flush();
    }
    catch(Exception e) 
    {
      closeUp();
      throw new Exception(e.toString());
    }
  }
  
}
