package org.dalvibex.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.dalvibex.json.JSONObject;
import org.dalvibex.json.parser.JSONParser;
import org.dalvibex.json.parser.ParseException;

/**
 * Base class for calling URLs on the DIHQ server.
 * <p>
 * Use the doGet() and doPost() calls to perform GET or POST methods on the remote server.
 * Just instantiate the class and call setDebug(true) if you want some debug output.
 * <p>
 * If a non-200 return code is detected, a RestClientHTTPException will be thrown. Hopefully
 * the exception message will contain an indication of what went wrong. You can also use the
 * getReturnCode() call to determine the return code.
 * <p>
 * Both doGet() and doPost() take a map of key-value parameters. For doGet() they are sent as
 * URL parameters. For a doPost(), the doPost(URL,Map) call is the primary one; the map is sent
 * as the POST body. Sending additional URL parameters with doPost(URL,Map,Map) is optional.
 */
public class RestClient
{
	boolean debug = false;

	private String action = "";	// action being performed (for exceptions)
	private int    rc     = -1; // return code from the last call

	StringBuffer output = null;

	/**
	 * Initializes the class with no debug
	 */
	public RestClient()
	{
		;
	}

	/**
	 * Initializes the class to enable/disable debugging
	 * 
	 * @param d	TRUE if debug output should be printed
	 */
	public RestClient(boolean d)
	{
		setDebug(d);
	}


	////////////////////////////////////////////////////////////////////////////////
	// Sets debuggong status
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Enables or disables debug output
	 * 
	 * @param d	TRUE to enable debugging, FALSE to disable
	 */
	public void setDebug(boolean d)
	{
		debug = d;
	}


	////////////////////////////////////////////////////////////////////////////////
	// Returns the previous action string
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Returns the "last action", which is a mostly-human readable indicator of what this class
	 * did last. Commonly, it's used in attempt to give better exception messages.
	 * 
	 * @return	STring describing current or previous action
	 */
	public String getAction()
	{
		return action;
	}

	////////////////////////////////////////////////////////////////////////////////
	// Returns the HTTP return code from the previous GET/POST request
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return the HTTP return code from the previous GET or POST call
	 * 
	 * @return	HTTP return code, or -1 if there hasn't been one yet 
	 */
	public int getReturnCode()
	{
		return rc;
	}


	////////////////////////////////////////////////////////////////////////////////
	// Gets the result of the last GET
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * The last GET output. After a doGet() call, this will return
	 * the payload response (typically in JSON).  In the event of a non-200 HTTP
	 * return code, an exception will be thrown. However, the fully qualified payload
	 * returned from that URL can still be retrieved via this call.
	 * 
	 * @return	Last response
	 */
	public String getOutput()
	{
		if (output == null)
			return null;
		else
			return output.toString();
	}

	
	/**
	 * Overloads doGet(URL,Map), supplying a null application parameter map
	 * 
	 * @param url	URL to perform the GET on
	 * 
	 * @return		Results from the GET (usually in JSON)
	 * @throws		Exception
	 */
	public String doGet(URL url) throws Exception
	{
		return doGet(url, null);
	}


	
	////////////////////////////////////////////////////////////////////////////////
	// Performs a GET method on a URL and returns the payload
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Performs a GET method request using the passed URL and a set of key-value parameter pairs,
	 * which are appended to the URL as query parameters.
	 * It would look something like this:<br>
	 * <pre>
	 *  {@code
     *      String output = null;
     *      RestClient rc = null;
     *      try {
     *         rc = new RestClient();
     *         Hashtable<String,String> ht2 = new Hashtable<String,String>();
     *         output = rc.doGet(new URL("http://dev.service.example/mycall/param1"), ht2);
	 *         System.out.println(output);
     *      }
     *      catch (Exception e) {
     *         if (e instanceof RestClientHTTPException) {
     *         		System.out.println("Return code: " + rc.getReturnCode());
     *         }
     *         e.printStackTrace();
     *      }
     *  }
	 * </pre>
	 * 
	 * @param url		URL to perform the GET on
	 * @param params 	Map containing the key-value pairs (optional)
	 * @return 			Response payload (JSON) from remote server
	 * @throws Exception 
	 */
	public String doGet(URL url, Map<String,String> params) throws Exception
	{
		output = new StringBuffer();
		action = "setting up URL";

		url = applyQuery(url, params);

		if (debug)
			System.out.println("doGet: url: " + url.toString());

		// Call the server
		action = "opening connection to DIHQ";
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setRequestMethod("GET");
		conn.setRequestProperty("Host",url.getHost());
		conn.setRequestProperty("Accept","*/*");    
		conn.setRequestProperty("User-Agent","Mozilla/5.0 Java/1.7.0_45");

		action = "setting up input stream";
		BufferedReader br = null;
		rc = conn.getResponseCode();
		if (rc < HttpURLConnection.HTTP_BAD_REQUEST)
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		else	// We know if it succeeded at this level
			br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
		action = "reading data from DIHQ";
		String outputLine;
		while ((outputLine = br.readLine()) != null)
		{
			output.append(outputLine);
		}

		conn.disconnect();

		action = "evaluating response from DIHQ";

		boolean wasSuccessful = (rc == HttpURLConnection.HTTP_CREATED || rc == HttpURLConnection.HTTP_OK);
		// Check if the output contains a { or [ character; if it doesnet wrap it in something to JSONify it
		if ((output.indexOf("{") == -1) && (output.indexOf("[") == -1))
		{
			output = new StringBuffer(String.format("{\"status\":\"%s\",\"result\":\"%s\"}", (wasSuccessful ? "success" : "failure"), JSONObject.escape(output.toString())));
		}

		if (rc != HttpURLConnection.HTTP_OK)
		{
			// Extract the part of the error (server-side issue should be in JSON)
			String message = "Unknown error";
			JSONParser jp = new JSONParser();
			JSONObject joutput = null;
			try {
				joutput = (JSONObject)jp.parse(output.toString());
				if (joutput.containsKey("error"))
					message = (String)joutput.get("error");
				else if (joutput.containsKey("message"))
					message = (String)joutput.get("message");
				else if (joutput.containsKey("result"))
					message = (String)joutput.get("result");
			} catch (ParseException e) {
				message = output.toString();
			}
			throw new RestClientHTTPException(rc, message, output.toString());
		}

		return output.toString();
	}



	////////////////////////////////////////////////////////////////////////////////
	// Overload of doPost() when no GET parameters will be included
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Performs a POST method request using the passed URL and a set of key-value parameter pairs
	 * 
	 * @param url			URL to perform the POST on
	 * @param postData		Map containing the key-value pairs
	 * @return 				Response payload from remote server
	 * @throws IOException 
	 * @throws RestClientHTTPException 
	 */
	public String doPost(URL url, Map<String,String> postData) throws IOException, RestClientHTTPException
	{
		return doPost(url, postData, null);
	}

	/**
	 * Performs a POST method request using the passed URL and a set of key-value parameter
	 * pairs, along with a second set of k-v pairs to be passed to the server as GET parameters
	 * 
	 * @param url			URL to perform the POST on
	 * @param postData		Map containing POST key-value pairs
	 * @param getData		Map containing GET key-value pairs
	 * @return 				Response payload from remote server
	 * @throws IOException 
	 * @throws RestClientHTTPException 
	 */
	public String doPost(URL url, Map<String,String> postData, Map<String,String> getData) throws IOException, RestClientHTTPException
	{
		StringBuffer output = null;
		action = "setting up URL";

		if (getData != null)
			url = applyQuery(url, getData);

		// Encode input parameters
		action = "encoding data";
		String content = formUrlEncode(postData);

		if (debug)
		{
			System.out.println("doPost: url: " + url.toString());
			System.out.println("doPost: content: " + content);
		}

		// Call the server
		action = "opening connection to DIHQ";
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
		conn.setRequestProperty("Host",url.getHost());
		conn.setRequestProperty("Content-Length",String.valueOf(content.length()));    
		conn.setRequestProperty("Accept","*/*");    
		conn.setRequestProperty("User-Agent","Mozilla/5.0 Java/1.7.0_45");

		action = "setting up output stream";
		OutputStream os = conn.getOutputStream();

		action = "sending data to DIHQ";
		os.write(content.getBytes());
		os.flush();
		action = "setting up input stream";
		BufferedReader br = null;
		rc = conn.getResponseCode();
		if (rc < HttpURLConnection.HTTP_BAD_REQUEST)
			br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		else	// We know if it succeeded at this level
			br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));	
		action = "reading data from DIHQ";
		String outputLine;
		output = new StringBuffer();
		while ((outputLine = br.readLine()) != null)
		{
			output.append(outputLine);
		}

		conn.disconnect();

		action = "evaluating response from DIHQ";
		boolean wasSuccessful = (rc == HttpURLConnection.HTTP_CREATED || rc == HttpURLConnection.HTTP_OK);
		// Check if the output contains a { or [ character; if it doesnet wrap it in something to JSONify it
		if ((output.indexOf("{") == -1) && (output.indexOf("[") == -1))
		{
			output = new StringBuffer(String.format("{\"status\":\"%s\",\"message\":\"%s\"}", (wasSuccessful ? "success" : "failure"), JSONObject.escape(output.toString())));
		}

		if (!wasSuccessful)
		{
			// Extract the part of the error (server-side issue should be in JSON)
			String message = "Unknown error";
			JSONParser jp = new JSONParser();
			try {
				JSONObject joutput = (JSONObject)jp.parse(output.toString());
				if (joutput.containsKey("error"))
					message = (String)joutput.get("error");
				else if (joutput.containsKey("message"))
					message = (String)joutput.get("message");
				else if (joutput.containsKey("result"))
					message = (String)joutput.get("result");
			} catch (ParseException e) {
				message = output.toString();
			}
			throw new RestClientHTTPException(conn.getResponseCode(), message, output.toString());
		}
		else
			return output.toString();
	}


	////////////////////////////////////////////////////////////////////////////////
	// Prepares the URL for use
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Internal method to apply URL parameters to a URL
	 * 
	 * @throws MalformedURLException
	 */
	private URL applyQuery(URL url, Map<String,String> params) throws MalformedURLException
	{
		if (params != null)
			url = new URL(url.toString() + "?" + formUrlEncode(params));
		return url;
	}


	////////////////////////////////////////////////////////////////////////////////
	// Form URL encodes the parameters for a POST/GET method
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Applies HTTP URL-safe encoding to the passed Map
	 * 
	 * @param data	Map of keys/values to encode
	 * @return		URL encoded Map
	 */
	private String formUrlEncode(Map<String,String> data)
	{
		StringBuffer output = new StringBuffer();
		int i = 0;
		
		TreeMap<String,String> tdata = new TreeMap<String,String>(data);
		for (Iterator<String> it = tdata.keySet().iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			if (i > 0)
				output.append('&');
			i++;
			try {
				output.append(URLEncoder.encode(key, "UTF-8"));
				output.append("=");
				output.append(URLEncoder.encode(data.get(key), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return output.toString();
	}


	////////////////////////////////////////////////////////////////////////////////
	// Tester
	////////////////////////////////////////////////////////////////////////////////
	public static void main(String args[])
	{
		RestClient rc = new RestClient();

		Hashtable<String,String> ht = new Hashtable<String,String>();
		ht.put("key1", "value1");
		ht.put("key2", "value2");
		ht.put("key3", "value3");
		System.out.println(rc.formUrlEncode(ht));

		String output = null;
		try {
			Hashtable<String,String> ht2 = new Hashtable<String,String>();
			ht2.put("email", "user@mail.example");
			ht2.put("passwd", "PASSWORD_PLACEHOLDER");
			ht2.put("format", "json");
			output = rc.doPost(new URL("http://dev.score.example/score.php/admin/score_entry/login"), ht2);
			System.out.println(output);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
