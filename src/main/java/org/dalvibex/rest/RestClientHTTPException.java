package org.dalvibex.rest;

import org.dalvibex.json.JSONObject;
import org.dalvibex.json.parser.JSONParser;
import org.dalvibex.json.parser.ParseException;

/**
 * Carries the HTTP status and the raw payload of a failed call. When possible it also holds the
 * payload parsed as JSON.
 */
public class RestClientHTTPException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int statusCode = 0;
	private String payloadRaw = null;
	JSONObject payload = null;

	////////////////////////////////////////////////////////////////////////////////
	// Structured error for a error return 
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Shorthand enabling an RestClientHTTPException to be thrown, taking advantage of knowing
	 * the payload is NULL.
	 * 
	 * @param c			HTTP Status code
	 * @param message	Text message indicating error
	 */
	public RestClientHTTPException(int c, String message)
	{
		this(c, message, null);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Structured error for a error return 
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * Generate a structured exception response, allowing retrieval of the HTTP status code and
	 * the JSON structured payload.
	 * @param c	 		HTTP Status code
	 * @param message	Text message indicating error
	 * @param pr		Raw JSON payload from DIHQ 
	 */
	public RestClientHTTPException(int c, String message, String pr)
	{
		super(message);
		statusCode = c;
		payloadRaw = pr;
		// The payload stays null when no raw payload was given or when it does not parse, so
		// callers of getPayload() must check for null.
		if (payloadRaw != null)
		{
			JSONParser jp = new JSONParser();
			try {
				payload = (JSONObject)jp.parse(payloadRaw);
			} catch (ParseException e) {
				payload = null;
			}
		}
	}

	public int getStatusCode()
	{
		// 0 only if the caller passed 0; RestClient always passes the received code.
		return statusCode;
	}

	public JSONObject getPayload()
	{
		return payload;
	}
}
