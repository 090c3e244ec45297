package Jam.Functions.Ivr;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form parameters, in the order they were added, to a URL and returns the response body.
 */
public class HttpPost {
	
	/**
	 * Set only by the constructor; addParm and doRequest can run again on the same instance.
	 */
	private String url;
	private StringBuffer parms = new StringBuffer();
	/**
	 * Stays -1 until doRequest has read a response code.
	 */
	private int status = -1;
	
	public HttpPost(String url) {
		this.url = url;
	}
	
	public void addParm(String name, String value) throws Exception {
		// '&' goes only between pairs, so the body never starts with one.
		if(parms.length() > 0) {
			parms.append("&");
		}
		// Encoding name and value keeps an '&' or '=' inside them from splitting the pair.
		parms.append(URLEncoder.encode(name, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
	}
	
	/**
	 * The body is returned whatever the status; a status other than 200 is read from the error
	 * stream and is left to the caller to check with getStatus.
	 */
	public String doRequest() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		byte[] body = parms.toString().getBytes("UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();
		
		status = conn.getResponseCode();
		// getErrorStream can give null when the server sent no body, hence the check below.
		InputStream in = status == 200 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream response = new ByteArrayOutputStream();
		if(in != null) {
			byte[] chunk = new byte[4096];
			int bytesRead;
			while((bytesRead = in.read(chunk)) > 0) {
				response.write(chunk, 0, bytesRead);
			}
			in.close();
		}
		conn.disconnect();
		return response.toString("UTF-8");
	}
	
	public int getStatus() {
		return status;
	}
}
