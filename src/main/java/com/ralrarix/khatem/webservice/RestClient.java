/*
 * Builds a query string with addParam, sends it with execute and exposes the body through
 * getResponse. One instance serves one call, since the query only grows and response keeps the
 * last body read.
 */
package com.ralrarix.khatem.webservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Makes one request to a URL with URL-encoded query parameters and keeps the body of the answer.
 */
public class RestClient {

	public enum RequestMethod {
		GET
	}

	private String url;
	private StringBuilder query = new StringBuilder();
	private String response;

	public RestClient(String url) {
		this.url = url;
	}

	public void addParam(String name, String value) {
		// The first parameter starts the query with ?, later ones with &, so a=1 then b=null gives
		// ?a=1&b=; null values are sent as empty.
		query.append(query.length() == 0 ? "?" : "&");
		try {
			query.append(URLEncoder.encode(name, "UTF-8")).append("=")
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the request; the body, read in UTF-8, is then given by getResponse. An error status
	 * keeps the error body, and a connection failure throws and leaves the response null.
	 */
	public void execute(RequestMethod method, int connectTimeout, int readTimeout) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
		try {
			connection.setRequestMethod(method.name());
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			// Codes of 400 and above read the error stream, so getResponse can hold an error body,
			// and this class gives no way to tell the two apart.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			if (in == null) {
				// With no stream the method returns early and response keeps its earlier value,
				// null on a first call.
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				body.write(buffer, 0, length);
			}
			in.close();
			response = body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public String getResponse() {
		return response;
	}
}
