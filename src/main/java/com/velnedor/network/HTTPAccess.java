/*
 * Builds each URL from the host fixed at construction plus a suffix and an optional query, then
 * sends a GET with the configured timeouts. On a 200 reply it buffers the whole body as text.
 * submit and receive share responseText, so receive must follow the matching submit. Every submit
 * resets the result fields first and disconnects the connection before it returns.
 */
package com.velnedor.network;

import com.velnedor.commonutils.commoninterface.MessageInterface;
import com.velnedor.network.interfacedef.CommonNetworkInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

/**
 * One HTTP GET at a time to http://host + urlSuffix [+ "?" + query]. submit leaves 52000 in
 * messageID when the server answered 200, else a MessageInterface connection code (42001 for a
 * bad URL); receive then hands out the response body.
 */
public class HTTPAccess implements CommonNetworkInterface, MessageInterface
{
	public static final int HTTP_REQUEST_SUCCESS = 52000;

	private String host;
	/**
	 * Milliseconds, 0 until set, which HttpURLConnection treats as no timeout.
	 */
	private int connectionTimeout;
	private int readTimeout;

	/**
	 * null after any submit that did not get a 200 reply.
	 */
	private String responseText;
	private int messageID;
	private String exceptionMessage;

	/**
	 * @param host	IP or name, optionally with ":port"
	 */
	public HTTPAccess(String host)
	{
		this.host = host;
	}

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public void submit(String urlSuffix, String query)
	{
		HttpURLConnection connection = null;
		responseText = null;
		exceptionMessage = null;

		try
		{
			String url = HTTP_PROTOCOL + host + urlSuffix;
			if (query != null && query.length() > 0)
				url += PARAMETER_LIST_STARTER + query;

			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(HTTP_GET);
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(readTimeout);

			// getResponseCode sends the request, so connection and read errors surface here as the
			// exceptions caught below.
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
			{
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int length;
				while ((length = in.read(buffer)) != -1)
					out.write(buffer, 0, length);
				in.close();
				// Decoded as UTF-8 whatever charset the response declares.
				responseText = out.toString("UTF-8");
				messageID = HTTP_REQUEST_SUCCESS;
			}
			else
			{
				// Any status other than 200, including other 2xx codes, gives HTTP_BAD_REQUEST;
				// for example, a 404 becomes "HTTP response code 404".
				messageID = HTTP_BAD_REQUEST;
				exceptionMessage = "HTTP response code " + responseCode;
			}
		}
		catch (MalformedURLException | IllegalArgumentException e)
		{
			messageID = URL_FORMAT_ERROR;
			exceptionMessage = e.getMessage();
		}
		catch (UnknownHostException e)
		{
			messageID = UNKNOWN_HOST_EXCEPTION;
			exceptionMessage = e.getMessage();
		}
		catch (SocketTimeoutException e)
		{
			messageID = SOCKET_TIMEOUT_EXCEPTION;
			exceptionMessage = e.getMessage();
		}
		catch (ConnectException e)
		{
			messageID = CONNECTION_FAILURE;
			exceptionMessage = e.getMessage();
		}
		catch (SocketException e)
		{
			messageID = SOCKET_EXCEPTION;
			exceptionMessage = e.getMessage();
		}
		catch (IOException e)
		{
			messageID = IO_EXCEPTION;
			exceptionMessage = e.getMessage();
		}
		finally
		{
			// Runs on every path, so each submit leaves no connection open.
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Clears resultList and puts the whole body of the last successful submit into it as one item.
	 */
	public void receive(List<String> resultList)
	{
		// If the last submit failed, the list gets a single null item, so callers check
		// getMessageID first.
		resultList.clear();
		resultList.add(responseText);
	}

	@Override
	public int getMessageID()
	{
		return messageID;
	}

	@Override
	public String getExceptionMessage()
	{
		return exceptionMessage;
	}
}
