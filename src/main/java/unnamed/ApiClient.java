package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.pki.CertificateException;

public final class ApiClient {
	// Connection states
	private static final int SETUP = 1;
	private static final int ERROR = 2;
	private static final int DISCONNECTING = 3;
	
	// Header names
	private static final String CONTENT_TYPE = "Content-type";
	private static final String USER_AGENT = "User-Agent";
	private static final String CONTENT_LANGUAGE = "Content-Language";
	private static final String CONTENT_LENGTH = "Content-Length";
	
	/**
	 * While true, one sendHttpRequest call owns the shared connection and stream fields. It is
	 * static, but the wait and notify calls use this instance's monitor, so the two line up only
	 * because getInstance hands out a single instance.
	 */
	private static boolean locked = false;
	private static ApiClient instance = null;
	/**
	 * Nothing shown changes this from true, so the constructor never pings.
	 */
	private static boolean ready = true;
	/**
	 * This caches the value returned by get/request/info for all instances.
	 */
	private static String requestInfo = null;
	private String baseUrl = null;
	private String subscriberId = null;
	
	// Communications Members
	public HttpConnection connection = null;
	/**
	 * These fields are public and hold the streams of the sendHttpRequest call in progress, so
	 * closeStreams on another thread can close them.
	 */
	public OutputStream outputStream = null;
	public InputStream inputStream = null;
	public InputStreamReader reader = null;
	public StringBuffer responseBody = null;
	/**
	 * The state is 0 until the first request. Each send sets SETUP, closeStreams sets
	 * DISCONNECTING, and failures set ERROR unless it is already DISCONNECTING.
	 */
	private int state = 0;
	
	public ApiClient() {
	}
	
	/**
	 * Constructor.
	 * 
	 * @param baseUrl
	 * @param subscriberId
	 */
	private ApiClient(String baseUrl, String subscriberId) {
		this.baseUrl = baseUrl;
		this.subscriberId = subscriberId;
		if (!ready) {
			this.ping();
		}
	}
	
	/**
	 * Gets the shared client instance, creating it on first use.
	 * 
	 * @param baseUrl
	 * @param subscriberId
	 * @return ApiClient
	 */
	public static synchronized ApiClient getInstance(String baseUrl, String subscriberId) throws RuntimeException {
		// The arguments matter only on the first call. Later calls return the existing instance
		// whatever values they pass.
		if (instance == null) {
			instance = new ApiClient(baseUrl, subscriberId);
		}
		return instance;
	}
	
	/** Gets the current connection state. */
	public final int getState() {
		return state;
	}
	
	/** Build the API URL with the base parameters */
	private StringBuffer buildUrl(String method) {
		// The query is already started, so callers append "&key=value" pairs. For example, method
		// "ping" gives "<base>/ping?subscriberId=<id>&application=msmtest&websiteId=mobile".
		return new StringBuffer(baseUrl + "/" + method + "?subscriberId=" + subscriberId + "&application=msmtest"
				+ "&websiteId=mobile");
	}
	
	/** Drops the query string, which may carry credentials, before a URI is logged. */
	private static String withoutQuery(String uri) {
		if (uri == null) {
			return null;
		}
		// For example, "a/b?password=x" becomes "a/b". A null input returns null.
		int query = uri.indexOf('?');
		return query >= 0 ? uri.substring(0, query) : uri;
	}
	
	/**
	 *  Closes all open streams
	 */
	public final void closeStreams() {
		// If a request is being set up, mark it as disconnecting
		if (state == ApiClient.SETUP) {
			state = ApiClient.DISCONNECTING;
		}
		
		// Now close all streams in an attempt to free us as well.
		try {
			if (inputStream != null) {
				Logger.log("Closing InputStream");
				inputStream.close();
				inputStream = null;
			}
			
			if (reader != null) {
				Logger.log("Closing InputStreamReader");
				reader.close();
				reader = null;
			}
			
			if (outputStream != null) {
				Logger.log("Closing OutputStream");
				outputStream.close();
				outputStream = null;
			}
			
			if (connection != null) {
				Logger.log("Closing Connection");
				connection.close();
				connection = null;
			}
		} catch (IOException ie) {
			ie.printStackTrace();
		}
	}
	
	/**
	 * Sends an API request to the passed URL and parses the XML response
	 * 
	 * @param uri
	 * @param handler
	 */
	private void sendRequest(String uri, ElementHandler handler) {
		// The POST is sent with no body and the return value is ignored. Results reach the caller
		// only through the handler.
		sendHttpRequest(uri, null, handler);
	}
	
	/**
	 * Method that opens a connection, sends the request, and then either
	 * parses the XML response with the handler or reads it as a string.
	 * 
	 * @param uri
	 * @param request
	 * @param handler
	 * @return the response body, or null if the request was cancelled or failed
	 */
	private synchronized StringBuffer sendHttpRequest(String uri, String request, ElementHandler handler)
			throws RuntimeException {
		// This is the only send path that serialises callers, through the static locked flag and
		// wait/notify on this instance. It shares the stream fields with closeStreams. The query
		// is stripped from the log because it carries the password; the request body is logged in
		// full.
		Logger.log("Thread " + Thread.currentThread().getName() + " sending: uri[" + withoutQuery(uri) + "] request["
				+ request + "]");
		
		// Note that we are in SETUP Phase
		state = ApiClient.SETUP;
		
		// Now - create the connection, DataOutputStream, and DataInputStream
		while (locked) {
			// There is already another connection going on
			try {
				Logger.log("makeHttpRequest --> Thread " + Thread.currentThread().getName() + " is going to wait");
				// wait() releases this instance's monitor so the owning thread can enter its
				// finally block and call notify(). The surrounding while loop re-checks locked
				// after every wake-up, because another waiter may have taken the lock first. An
				// interrupt is only logged, and the loop goes on waiting.
				wait();
			} catch (InterruptedException ie) {
				Logger.log("makeHttpRequest --> Thread " + Thread.currentThread().getName() + " IE:[" + ie.toString()
						+ "]");
				ie.printStackTrace();
			}
		}
		
		// Fake a mutex - lock this method for other threads
		locked = true;
		// Clearing the previous result keeps a cancelled or failed call from handing back the last
		// response.
		responseBody = null;
		
		// The lock and the monitor are both held from here on. While the spin below waits for
		// AppController.isPlayerVisible(), every other sendHttpRequest caller stays blocked at
		// method entry or in wait().
		Logger.log("makeHttpRequest locked by Thread: " + Thread.currentThread().getName());
		
		// We are now in single-thread, synchronized mode.
		// Here we will verify that the visible flag of the back widget is set.
		// If not, we are in the background and should not perform a network
		// command until launched into the foreground
		
		while (!AppController.isPlayerVisible()) {
			// Just wait
			Thread.yield();
		}
		
		// If we made it here, then we are in the foreground. Verify that
		// we should still be running and then set up the network connection.
		// It is possible that while we were waiting to understand the foreground
		// state, the
		// user canceled some operation. If so, we should not continue with this
		// request.
		
		if (state != ApiClient.SETUP) {
			// This is a cancellation seen after the wait: closeStreams has replaced SETUP with
			// DISCONNECTING. The lock is released and one waiter is woken before returning null,
			// because the finally block below is not reached on this path.
			locked = false;
			notify();
			return null;
		}
		
		// Outer try catch here for any SSL Errors which are
		// formatted slightly differently.
		try {
			// The inner catch takes every Exception raised in this block, CertificateException and
			// IOException included. So the outer handlers below only see exceptions thrown by the
			// close calls in the finally block.
			try {
				Logger.log("Opening connection... : " + Thread.currentThread().getName());
				// READ_WRITE is needed because an output stream may be opened for the body.
				connection = (HttpConnection) Connector.open(uri, Connector.READ_WRITE);
				Logger.log("connection open and in SETUP state");
				
				// Set the headers
				connection.setRequestProperty(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=ISO-8859-1");
				// HttpConnection accepts request properties and the method only in its setup
				// state. That state ends once the output stream is opened or the response code is
				// requested, so these calls must come first.
				connection.setRequestProperty(USER_AGENT, "Profile/MIDP-2.0 Configuration/CLDC-1.1");
				connection.setRequestProperty(CONTENT_LANGUAGE, "en-US");
				
				// Set the method and check the request to see if we need to add
				// more headers.
				connection.setRequestMethod(HttpsConnection.POST);
				// The method is POST even with no body, unlike the other send methods, which fall
				// back to GET.
				if (!Utils.isEmpty(request)) {
					// Set the content length
					connection.setRequestProperty(CONTENT_LENGTH, String.valueOf(request.length()));
					
					Logger.log("antes de abrir el outputstream : " + Thread.currentThread().getName());
					// Content-Length above counts chars while the write sends getBytes() bytes.
					// The two agree only while every char encodes to one byte, as in "a=1&b=2": 7
					// chars and 7 bytes.
					outputStream = connection.openOutputStream();
					Logger.log("despues de abrir el outputstream");
					
					// Now send the request
					outputStream.write(request.getBytes(), 0, request.length());
				}
				
				/* open the input stream and read off the response */
				Logger.log("Requesting Response code...");
				// The request is actually sent here. The output stream was never flushed or
				// closed, so the response-code call pushes out the body.
				int respCode = connection.getResponseCode();
				if (respCode == HttpsConnection.HTTP_OK) {
					// process the headers
					Logger.log("Response OK: Opening InputStream...");
					inputStream = connection.openInputStream();
					
					// Now read the response from the InputStream as specified by
					// the mediatype
					Logger.log("InputStream open; starting to process response");
					byte data[] = null;
					// getLength() is -1 when the server sends no Content-Length. Both -1 and 0
					// take the read-to-end branch below.
					int len = (int) connection.getLength();
					
					// XML mode leaves responseBody null, so a call with a handler always returns
					// null. Callers read the result from the handler's own fields instead.
					if (handler != null) {
						// XML Mode
						Logger.log("XML Mode: Processing response");
						// The reader decodes with the platform's default encoding.
						reader = new InputStreamReader(inputStream);
						
						// Create an instance of the parser, tell it what to
						// do and start it.
						XmlParser xp = new XmlParser(handler, reader);
						xp.parse();
						
						Logger.log("XML Mode: Finished Processing response");
					} else {
						// String Mode here
						// Check the content length for a -1 as it will cause
						// breakage
						Logger.log("String Mode: Processing response");
						if (len > 0) {
							Logger.log("String Mode: len non-zero [" + len + "]");
							responseBody = new StringBuffer(len);
							
							data = new byte[len];
							int actual = 0;
							int bytesread = 0;
							int bytesleft = len;
							
							while (true) {
								// read may return fewer bytes than asked. For example, with len
								// 100 it may return 60 and then 40, and the loop stops when
								// bytesread reaches 100. If the stream ends early, the bytes not
								// yet read stay zero in data and are still part of the string
								// built below.
								actual = inputStream.read(data, bytesread, bytesleft);
								
								if (actual == -1) {
									break;
								}
								
								bytesread += actual;
								bytesleft -= actual;
								
								if (bytesread == len) {
									break;
								}
							}
							
							responseBody.append(new String(data));
							
						} else {
							Logger.log("String Mode: len zero [" + len + "]");
							// The capacity of 42 is only a starting size; the buffer grows as
							// needed. Each byte becomes one char, with no charset decoding.
							responseBody = new StringBuffer(42);
							int chr;
							while ((chr = inputStream.read()) != -1) {
								responseBody.append((char) chr);
							}
						}
						Logger.log("String Mode: Finished Processing response [" + responseBody.toString() + "]");
						
					}
					
				} else {
					
					// got something other than an HTTP_OK
					Logger.log("Recieved Response Code [" + respCode + "]");
					
					// process the contents of the error message
					inputStream = connection.openInputStream();
					// The body of a non-OK response is kept too, so a non-null return from this
					// method does not mean HTTP_OK. Callers that test for non-null count a
					// readable error body as success.
					responseBody = new StringBuffer();
					int chr;
					while ((chr = inputStream.read()) != -1) {
						responseBody.append((char) chr);
					}
					
					Logger.log("Recieved Response Code [" + respCode + "]" + " - Message = " + responseBody.toString());
				}
				
			} catch (Exception e) {
				Logger.log("Exception " + e.toString());
				// A cancel from closeStreams stays DISCONNECTING, so callers can tell it apart
				// from a failure.
				if (state != ApiClient.DISCONNECTING) {
					state = ApiClient.ERROR;
				}
				responseBody = null;
			} finally {
				// Clean up in anycase
				// Now close all streams in an attempt to free us as well.
				if (inputStream != null) {
					// Each field is set to null after closing, so a later closeStreams from
					// another thread will not close it again.
					Logger.log("Closing InputStream");
					inputStream.close();
					inputStream = null;
				}
				
				if (reader != null) {
					Logger.log("Closing InputStreamReader");
					reader.close();
					reader = null;
				}
				
				if (outputStream != null) {
					Logger.log("Closing OutputStream");
					outputStream.close();
					outputStream = null;
				}
				
				if (connection != null) {
					Logger.log("Closing Connection");
					connection.close();
					connection = null;
				}
				
				Runtime rt = Runtime.getRuntime();
				Logger.log(
						"Done with Northwind request: Total mem [" + rt.totalMemory() + "] free [" + rt.freeMemory()
								+ "]");
				
				// Unlock and notify waiting threads that we have finished
				locked = false;
				Logger.log("makeHttpRequest Unlocked by Thread: " + Thread.currentThread().getName());
				// This wakes one waiting thread; it finds locked false when it re-checks in its
				// loop. The flag is cleared in this finally block, so every path that took the
				// lock releases it.
				notify();
				Logger.log("makeHttpRequest notify called by Thread: " + Thread.currentThread().getName());
			}
			
		} catch (CertificateException ce) {
			if (state != ApiClient.DISCONNECTING) {
				state = ApiClient.ERROR;
			}
			// This can only come from a close in the finally block, and it is rethrown unchecked.
			String msg = "Certificate Exception recieved - reason[" + ce.getReason() + "] message ["
					+ ce.getMessage() + "] issuer [" + ce.getCertificate().getIssuer() + "]";
			Logger.logException(msg, ce);
			throw new RuntimeException(msg);
		} catch (IOException ioe) {
			if (state != ApiClient.DISCONNECTING) {
				state = ApiClient.ERROR;
			}
			
			String msg = "IOE[" + ioe.getMessage() + "]";
			Logger.logException(msg, ioe);
			locked = false;
		} catch (Exception e) {
			Logger.log("Exception in makeHttpRequest: " + e.toString());
		}
		
		// The return is null in XML mode, after a cancellation, and after any failure in the
		// request itself.
		return responseBody;
	}
	
	/**
	 * Method that opens a connection, sends the request, and then reads
	 * the response as a string.
	 * 
	 * @param uri
	 * @param request
	 * @return the response body, or null if none was read or the request failed
	 */
	private String sendBasicRequest(String uri, String request) throws RuntimeException {
		// The streams here are locals and no lock is taken, so calls may overlap with each other
		// and with sendHttpRequest. Only the shared state field is touched. A non-OK response or
		// any failure while sending yields null. An exception from the final close calls becomes a
		// RuntimeException.
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		StringBuffer responseBuf = null;
		
		// Note that we are in SETUP Phase
		state = ApiClient.SETUP;
		
		Logger.log("Thread " + Thread.currentThread().getName() + " sending: uri[" + withoutQuery(uri) + "] request["
				+ request + "]");
		
		while (!AppController.isPlayerVisible()) {
			// Just wait
			Thread.yield();
		}
		
		// Outer try catch here for any SSL Errors which are
		// formatted slightly differently.
		try {
			try {
				Logger.log("Opening connection...");
				connection = (HttpConnection) Connector.open(uri, Connector.READ_WRITE);
				Logger.log("connection open and in SETUP state");
				
				// Set the headers
				connection.setRequestProperty(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=ISO-8859-1");
				connection.setRequestProperty(USER_AGENT, "Profile/MIDP-2.0 Configuration/CLDC-1.1");
				connection.setRequestProperty(CONTENT_LANGUAGE, "en-US");
				
				// Set the method and check the request to see if we need to add
				// more headers.
				if (!Utils.isEmpty(request)) {
					connection.setRequestMethod(HttpsConnection.POST);
					// Set the content length
					connection.setRequestProperty(CONTENT_LENGTH, String.valueOf(request.length()));
					
					Logger.log("antes de abrir el outputstream");
					outputStream = connection.openOutputStream();
					Logger.log("despues de abrir el outputstream");
					
					// Now send the request
					outputStream.write(request.getBytes());
					
					// The stream is flushed and closed before the response code is asked for, and
					// set to null so the finally block skips it. A request without a body goes out
					// as GET.
					outputStream.flush();
					outputStream.close();
					outputStream = null;
				} else {
					connection.setRequestMethod(HttpsConnection.GET);
				}
				
				/* open the input stream and read off the response */
				int respCode = connection.getResponseCode();
				// With any other status responseBuf stays null, so only HTTP_OK can produce a
				// non-null result.
				if (respCode == HttpsConnection.HTTP_OK) {
					// process the headers
					Logger.log("Response OK: Opening InputStream...");
					inputStream = connection.openInputStream();
					
					// Now read the response from the InputStream as specified by
					// the mediatype
					Logger.log("InputStream open; starting to process response");
					byte data[] = null;
					int len = (int) connection.getLength();
					
					// String Mode here
					// Check the content length for a -1 as it will cause
					// breakage
					Logger.log("String Mode: Processing response");
					if (len > 0) {
						Logger.log("String Mode: len non-zero [" + len + "]");
						responseBuf = new StringBuffer(len);
						
						data = new byte[len];
						int actual = 0;
						int bytesread = 0;
						int bytesleft = len;
						
						while (true) {
							actual = inputStream.read(data, bytesread, bytesleft);
							
							if (actual == -1) {
								break;
							}
							
							bytesread += actual;
							bytesleft -= actual;
							
							if (bytesread == len) {
								break;
							}
						}
						
						responseBuf.append(new String(data));
						
					} else {
						Logger.log("String Mode: len zero [" + len + "]");
						responseBuf = new StringBuffer(42);
						int chr;
						while ((chr = inputStream.read()) != -1) {
							responseBuf.append((char) chr);
						}
					}
					
				} else {
					
					// got something other than an HTTP_OK
					Logger.log("Recieved Response Code [" + respCode + "]");
				}
				
			} catch (Exception e) {
				Logger.log("makeBasicHttpRequest exception = " + e.toString());
				responseBuf = null;
			} finally {
				// Clean up in anycase
				// Now close all streams in an attempt to free us as well.
				if (inputStream != null) {
					Logger.log("Closing InputStream");
					inputStream.close();
				}
				
				if (connection != null) {
					Logger.log("Closing Connection");
					connection.close();
				}
				
				if (outputStream != null) {
					Logger.log("Closing OutputStream");
					outputStream.close();
				}
				
				Runtime rt = Runtime.getRuntime();
				Logger.log(
						"Done with Northwind request: Total mem [" + rt.totalMemory() + "] free [" + rt.freeMemory()
								+ "]");
			}
			
		} catch (CertificateException ce) {
			String msg = "Certificate Exception recieved - reason[" + ce.getReason() + "] message ["
					+ ce.getMessage() + "] issuer [" + ce.getCertificate().getIssuer() + "]";
			Logger.logException(msg, ce);
			throw new RuntimeException(msg);
		} catch (IOException ioe) {
			
			String msg = "IOE[" + ioe.getMessage() + "]";
			Logger.logException(msg, ioe);
			throw new RuntimeException(msg);
		}
		
		return responseBuf == null ? null : responseBuf.toString();
	}
	
	/**
	 * Method that opens a connection with a plain form content type, sends
	 * the request, and then reads the response as a string.
	 * 
	 * @param uri
	 * @param request
	 * @return the response body
	 */
	private String sendPlainRequest(String uri, String request) throws RuntimeException {
		// There is no inner catch here. Any IOException, including one from reading the response,
		// becomes a RuntimeException, while other exceptions pass straight through. Both status
		// branches fill responseBuf, so a completed call always returns a string, error bodies
		// included.
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		StringBuffer responseBuf = null;
		
		// Note that we are in SETUP Phase
		state = ApiClient.SETUP;
		
		Logger.log("Thread " + Thread.currentThread().getName() + " sending: uri[" + withoutQuery(uri) + "] request["
				+ request + "]");
		
		while (!AppController.isPlayerVisible()) {
			// Just wait
			Thread.yield();
		}
		
		// Outer try catch here for any SSL Errors which are
		// formatted slightly differently.
		try {
			try {
				Logger.log("Opening connection...");
				connection = (HttpConnection) Connector.open(uri, Connector.READ_WRITE);
				Logger.log("connection open and in SETUP state");
				
				// Set the headers
				connection.setRequestProperty(CONTENT_TYPE, "application/x-www-form-urlencoded");
				
				// Set the method and check the request to see if we need to add
				// more headers.
				if (!Utils.isEmpty(request)) {
					connection.setRequestMethod(HttpsConnection.POST);
					// Set the content length
					connection.setRequestProperty(CONTENT_LENGTH, String.valueOf(request.length()));
					
					Logger.log("antes de abrir el outputstream");
					outputStream = connection.openOutputStream();
					Logger.log("despues de abrir el outputstream");
					
					// Now send the request
					outputStream.write(request.getBytes());
					
					outputStream.flush();
					outputStream.close();
					outputStream = null;
				} else {
					connection.setRequestMethod(HttpsConnection.GET);
				}
				
				/* open the input stream and read off the response */
				int respCode = connection.getResponseCode();
				if (respCode == HttpsConnection.HTTP_OK) {
					// process the headers
					Logger.log("Response OK: Opening InputStream...");
					inputStream = connection.openInputStream();
					
					// Now read the response from the InputStream as specified by
					// the mediatype
					Logger.log("InputStream open; starting to process response");
					byte data[] = null;
					int len = (int) connection.getLength();
					
					// String Mode here
					// Check the content length for a -1 as it will cause
					// breakage
					Logger.log("String Mode: Processing response");
					if (len > 0) {
						Logger.log("String Mode: len non-zero [" + len + "]");
						responseBuf = new StringBuffer(len);
						
						data = new byte[len];
						int actual = 0;
						int bytesread = 0;
						int bytesleft = len;
						
						while (true) {
							actual = inputStream.read(data, bytesread, bytesleft);
							
							if (actual == -1) {
								break;
							}
							
							bytesread += actual;
							bytesleft -= actual;
							
							if (bytesread == len) {
								break;
							}
						}
						
						responseBuf.append(new String(data));
						
					} else {
						Logger.log("String Mode: len zero [" + len + "]");
						responseBuf = new StringBuffer(42);
						int chr;
						while ((chr = inputStream.read()) != -1) {
							responseBuf.append((char) chr);
						}
					}
					
				} else {
					
					// got something other than an HTTP_OK
					Logger.log("Recieved Response Code [" + respCode + "]");
					
					// process the contents of the error message
					inputStream = connection.openInputStream();
					responseBuf = new StringBuffer();
					int chr;
					while ((chr = inputStream.read()) != -1) {
						responseBuf.append((char) chr);
					}
				}
				
			} finally {
				// Clean up in anycase
				// Now close all streams in an attempt to free us as well.
				if (inputStream != null) {
					Logger.log("Closing InputStream");
					inputStream.close();
				}
				
				if (connection != null) {
					Logger.log("Closing Connection");
					connection.close();
				}
				
				if (outputStream != null) {
					Logger.log("Closing OutputStream");
					outputStream.close();
				}
				
				Runtime rt = Runtime.getRuntime();
				Logger.log(
						"Done with Northwind request: Total mem [" + rt.totalMemory() + "] free [" + rt.freeMemory()
								+ "]");
			}
			
		} catch (CertificateException ce) {
			String msg = "Certificate Exception recieved - reason[" + ce.getReason() + "] message ["
					+ ce.getMessage() + "] issuer [" + ce.getCertificate().getIssuer() + "]";
			Logger.logException(msg, ce);
			throw new RuntimeException(msg);
		} catch (IOException ioe) {
			
			String msg = "IOE[" + ioe.getMessage() + "]";
			Logger.logException(msg, ioe);
			throw new RuntimeException(msg);
		}
		
		// Every path that reaches this line has assigned responseBuf in one of the two status
		// branches.
		return responseBuf.toString();
	}
	
	/**
	 * Method that opens a connection with XML accept and optional basic
	 * authorization headers, sends the request, and then reads the response
	 * as a string.
	 * 
	 * @param uri
	 * @param request
	 * @param auth
	 * @return the response body, or null if none was read or the request failed
	 */
	private String sendAuthRequest(String uri, String request, String auth) throws RuntimeException {
		// Failures are only logged, never thrown, and the result is null unless the status was
		// HTTP_OK.
		HttpConnection connection = null;
		InputStream inputStream = null;
		OutputStream outputStream = null;
		StringBuffer responseBuf = null;
		
		// Note that we are in SETUP Phase
		state = ApiClient.SETUP;
		
		Logger.log("Thread " + Thread.currentThread().getName() + " sending: uri[" + withoutQuery(uri) + "] request["
				+ request + "]");
		
		while (!AppController.isPlayerVisible()) {
			// Just wait
			Thread.yield();
		}
		
		// Outer try catch here for any SSL Errors which are
		// formatted slightly differently.
		try {
			try {
				Logger.log("Opening connection...");
				connection = (HttpConnection) Connector.open(uri, Connector.READ_WRITE);
				Logger.log("connection open and in SETUP state");
				
				// Set the headers
				connection.setRequestProperty(CONTENT_TYPE, "application/x-www-form-urlencoded;charset=ISO-8859-1");
				connection.setRequestProperty(USER_AGENT, "Profile/MIDP-2.0 Configuration/CLDC-1.1");
				connection.setRequestProperty(CONTENT_LANGUAGE, "en-US");
				connection.setRequestProperty("Accept", "application/xml");
				
				// Set the method and check the request to see if we need to add
				// more headers.
				if (!Utils.isEmpty(request)) {
					// The Authorization header has to be set here, before the output stream is
					// opened. The GET branch sets it separately for the same reason.
					if (auth != null) {
						connection.setRequestProperty("Authorization", "Basic " + auth);
					}
					connection.setRequestMethod(HttpsConnection.POST);
					// Set the content length
					connection.setRequestProperty(CONTENT_LENGTH, String.valueOf(request.length()));
					
					Logger.log("antes de abrir el outputstream");
					outputStream = connection.openOutputStream();
					Logger.log("despues de abrir el outputstream");
					
					// Now send the request
					outputStream.write(request.getBytes());
					
					outputStream.flush();
					outputStream.close();
					outputStream = null;
				} else {
					if (auth != null) {
						connection.setRequestProperty("Authorization", "Basic " + auth);
					}
					connection.setRequestMethod(HttpsConnection.GET);
				}
				
				/* open the input stream and read off the response */
				int respCode = connection.getResponseCode();
				if (respCode == HttpsConnection.HTTP_OK) {
					// process the headers
					Logger.log("Response OK: Opening InputStream...");
					inputStream = connection.openInputStream();
					
					// Now read the response from the InputStream as specified by
					// the mediatype
					Logger.log("InputStream open; starting to process response");
					byte data[] = null;
					int len = (int) connection.getLength();
					
					// String Mode here
					// Check the content length for a -1 as it will cause
					// breakage
					Logger.log("String Mode: Processing response");
					if (len > 0) {
						Logger.log("String Mode: len non-zero [" + len + "]");
						responseBuf = new StringBuffer(len);
						
						data = new byte[len];
						int actual = 0;
						int bytesread = 0;
						int bytesleft = len;
						
						while (true) {
							actual = inputStream.read(data, bytesread, bytesleft);
							
							if (actual == -1) {
								break;
							}
							
							bytesread += actual;
							bytesleft -= actual;
							
							if (bytesread == len) {
								break;
							}
						}
						
						responseBuf.append(new String(data));
						
					} else {
						Logger.log("String Mode: len zero [" + len + "]");
						responseBuf = new StringBuffer(42);
						int chr;
						while ((chr = inputStream.read()) != -1) {
							responseBuf.append((char) chr);
						}
					}
					
				} else {
					
					// got something other than an HTTP_OK
					Logger.log("Recieved Response Code [" + respCode + "]");
				}
				
			} catch (Exception e) {
				Logger.log(e.getMessage());
				responseBuf = null;
			} finally {
				// Clean up in anycase
				// Now close all streams in an attempt to free us as well.
				if (inputStream != null) {
					Logger.log("Closing InputStream");
					inputStream.close();
				}
				
				if (connection != null) {
					Logger.log("Closing Connection");
					connection.close();
				}
				
				if (outputStream != null) {
					Logger.log("Closing OutputStream");
					outputStream.close();
				}
				
				Runtime rt = Runtime.getRuntime();
				Logger.log(
						"Done with Northwind request: Total mem [" + rt.totalMemory() + "] free [" + rt.freeMemory()
								+ "]");
			}
			
		} catch (CertificateException ce) {
			Logger.log(ce.getMessage());
		} catch (IOException ioe) {
			
			Logger.log(ioe.getMessage());
		}
		
		return responseBuf == null ? null : responseBuf.toString();
	}
	
	/** Pings the API */
	private boolean ping() {
		// With no handler the response is read as a string and then dropped. The method returns
		// true whatever happened.
		sendRequest(buildUrl("ping").toString(), null);
		return true;
	}
	
	/**
	 * Gets the track recommendations for the given track.
	 * 
	 * @param track
	 * @return
	 */
	public final Vector getTrackRecommendations(StoredTrack track, int num, int skip) {
		Vector tracks = new Vector(1);
		tracks.addElement(track);
		return recommendTracks(tracks, num, skip);
	}
	
	/** Gets the track recommendations for the given tracks. */
	private Vector recommendTracks(Vector tracks, int max, int skip) {
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("recommend/tracks");
		
		// Process all of the track and append them to the url
		for (int i = 0; i < tracks.size(); i++) {
			
			// Get the current track
			StoredTrack trk = (StoredTrack) tracks.elementAt(i);
			
			// A track with an id is sent as &id. Otherwise it is sent as an encoded
			// "album|artist|name" key, for example "A|B|C". Each track adds its own repeated
			// parameter.
			if (trk.trackId > 0) {
				
				// This track has a track id so it is easier to lookup.
				url.append("&id=").append(trk.trackId);
				
			} else {
				
				// Build the track key and join it into the list.
				String key = trk.album + "|" + trk.artist + "|" + trk.name;
				
				// Now url-encode the line returned.
				url.append("&name=").append(Utils.urlEncode(key));
			}
		}
		
		// Now add the other fields
		url.append("&max=").append(max);
		url.append("&skip=").append(skip);
		
		// set up the XML handler for the response
		TrackXmlParser parser = new TrackXmlParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		return parser.tracks;
	}
	
	/**
	 * Gets the artist recommendations for the given artist.
	 * 
	 * @param artist
	 * @return
	 */
	public final Vector getArtistRecommendations(Artist artist, int num, int skip) {
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("recommend/artists");
		if (artist.id > 0) {
			url.append("&id=").append(artist.id);
		} else {
			url.append("&name=");
			url.append(Utils.urlEncode(artist.name));
		}
		
		// Now add the other fields
		url.append("&max=").append(num);
		url.append("&skip=").append(skip);
		
		// set up the XML handler for the response
		ArtistParser parser = new ArtistParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		return parser.artists;
	}
	
	public final User validateUser(String username, String password) {
		User user = null;
		
		StringBuffer url = buildUrl("user/validate");
		
		// A login containing '@' is sent as username, otherwise as an alias. This endpoint and
		// lookup/users use "alias", while the user endpoints below use "loginAlias".
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&alias=" + Utils.urlEncode(username));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		
		UserXmlHandler parser = new UserXmlHandler();
		sendRequest(url.toString(), parser);
		
		if (parser.users.size() > 0) {
			user = (User) parser.users.elementAt(0);
		}
		
		return user;
	}
	
	public final Vector getUserRelations(String username, String password, int count, int offset) {
		
		Vector profiles = null;
		
		StringBuffer url = this.buildUrl("user/relations/list");
		
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(username));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&num=" + count);
		url.append("&skip=" + offset);
		
		// Request extra data
		url.append("&showAffinity=true");
		
		ProfileParser parser = new ProfileParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		profiles = parser.profiles;
		
		return profiles;
	}
	
	/** Updates the user data on the given Vector of users. */
	private boolean updateUserData(Vector users) {
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("lookup/users");
		
		for (int i = 0; i < users.size(); i++) {
			
			// Get the current user
			User user = (User) users.elementAt(i);
			
			// Add this user's id to the url
			url.append("&id=").append(user.id);
		}
		
		// set up the XML handler for the response
		UserXmlHandler parser = new UserXmlHandler();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		Logger.log("Started Updating user data");
		
		// Local and response users are matched by position, so the server must answer in request
		// order. Entries past the shorter of the two lists are left as they are. The caller's
		// Vector is changed in place.
		for (int i = 0; i < users.size() && i < parser.users.size(); i++) {
			
			Logger.logLine(i + "...", false);
			
			// Get the local user.
			User localUser = (User) users.elementAt(i);
			
			// Get the response user.
			User responseUser = (User) parser.users.elementAt(i);
			
			// Merge the user data (ratings, last played, and add date).
			responseUser.rating = localUser.rating;
			// Only rating, lastPlayed and added survive from the local copy. Every other field
			// comes from the server's user.
			responseUser.lastPlayed = localUser.lastPlayed;
			responseUser.added = localUser.added;
			
			// Set the local user's data.
			users.setElementAt(responseUser, i);
		}
		
		return true;
		
	}
	
	public final User lookupUser(String username) {
		User user = null;
		
		StringBuffer url = buildUrl("lookup/users");
		
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&alias=" + Utils.urlEncode(username));
		}
		
		UserXmlHandler parser = new UserXmlHandler();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		if (parser.users != null && parser.users.size() > 0) {
			user = (User) parser.users.elementAt(0);
		}
		
		return user;
	}
	
	public final boolean addUserRelation(String username, String password, User user) {
		boolean result = false;
		
		StringBuffer url = buildUrl("user/relations/add");
		
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(username));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&category=" + Utils.urlEncode("Influences"));
		url.append("&id=" + user.id);
		
		StringBuffer response = sendHttpRequest(url.toString(), null, null);
		if (response != null) {
			result = true;
		}
		
		return result;
	}
	
	public final boolean deleteUserRelation(String username, String password, User user) {
		boolean result = false;
		
		StringBuffer url = buildUrl("user/relations/delete");
		
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(username));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&id=" + user.id);
		
		StringBuffer response = sendHttpRequest(url.toString(), null, null);
		if (response != null) {
			result = true;
		}
		
		return result;
	}
	
	public final Vector getUserListeningHistory(User user) {
		
		Vector playEvents = null;
		
		StringBuffer url = buildUrl("listening/history/user");
		
		url.append("&id=" + user.id);
		url.append("&lookupTracks=true");
		url.append("&showStatus=true");
		url.append("&num=" + ApplicationData.pageSize);
		
		// set up the XML handler for the response
		PlayHistoryParser parser = new PlayHistoryParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		playEvents = parser.plays;
		
		return playEvents;
		
	}
	
	public final Vector lookupTracks(Vector tracks) {
		Logger.log("lookupTracks Entry");
		
		// Start building the URL to call.
		StringBuffer url = this.buildUrl("lookup/tracks");
		
		// Process all of the track and append them to the url
		for (int i = 0; i < tracks.size(); i++) {
			
			// Get the current track
			StoredTrack trk = (StoredTrack) tracks.elementAt(i);
			
			// Add this track's id to the url
			url.append("&id=").append(trk.trackId);
		}
		
		// set up the XML handler for the response
		TrackXmlParser parser = new TrackXmlParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		// This matches by position as updateUserData does, but it replaces the local objects
		// instead of merging into them. Only serverTime and endTime are carried over. For the
		// first min(sizes) entries, parser.tracks ends up holding the same objects as tracks.
		for (int i = 0; i < tracks.size() && i < parser.tracks.size(); i++) {
			
			// Get the local track.
			StoredTrack trk = (StoredTrack) tracks.elementAt(i);
			
			// Get the response track.
			StoredTrack track = (StoredTrack) parser.tracks.elementAt(i);
			
			// Keep the local data on the response track.
			track.serverTime = trk.serverTime;
			track.endTime = trk.endTime;
			
			// Replace the local track.
			tracks.setElementAt(track, i);
		}
		
		Logger.log("lookupTracks Returning size[" + parser.tracks.size() + "]");
		
		return parser.tracks;
	}
	
	public final boolean resolveTracks(String username, String password, Vector tracks) {
		Logger.log("resolveTracks Entry");
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/match/tracks");
		StringBuffer list = new StringBuffer();
		
		if (username.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(username));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(username));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		StoredTrack trk = null;
		
		// Process all of the track and append them to the url
		for (int i = 0; i < tracks.size(); i++) {
			
			trk = (StoredTrack) tracks.elementAt(i);
			
			// Check the fields
			String album = trk.album.equals(MediaItem.unknownName) ? " " : trk.album;
			// An unknown album or artist becomes a single space, so the key still has three
			// fields. For example, an unknown artist gives "Album| |Title" before encoding.
			String artist = trk.artist.equals(MediaItem.unknownName) ? " " : trk.artist;
			
			// Only the first pair has no leading '&', so the posted body reads "name=..&name=..".
			if (i == 0) {
				list.append("name=" + Utils.urlEncode(album + "|" + artist + "|" + trk.name));
			} else {
				list.append("&name=" + Utils.urlEncode(album + "|" + artist + "|" + trk.name));
			}
		}
		
		String content = list.toString();
		
		// set up the XML handler for the response
		TrackXmlParser parser = new TrackXmlParser();
		
		// Send the request and wait for the XML response
		sendHttpRequest(url.toString(), content, parser);
		
		// Merge the server data
		for (int i = 0; i < tracks.size(); i++) {
			
			trk = (StoredTrack) tracks.elementAt(i);
			
			// Server data is merged into the existing local objects rather than replacing them.
			// Tracks past the end of the response are left unchanged.
			if (i < parser.tracks.size()) {
				// Get the response track.
				StoredTrack trk2 = (StoredTrack) parser.tracks.elementAt(i);
				
				// Merge the track data
				if (ApplicationData.trialExpired) {
					trk.mergeFrom(trk2, true);
				} else {
					trk.mergeFrom(trk2, false);
				}
			}
		}
		
		return true;
	}
	
	public final boolean resolveTracksNoUserData(Vector tracks) {
		Logger.log("resolveTracksNoUserData Entry");
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("match/tracks");
		StringBuffer list = new StringBuffer();
		
		StoredTrack trk = null;
		
		// Process all of the track and append them to the url
		for (int i = 0; i < tracks.size(); i++) {
			
			trk = (StoredTrack) tracks.elementAt(i);
			// Check the fields
			String album = trk.album.equals(MediaItem.unknownName) ? " " : trk.album;
			String artist = trk.artist.equals(MediaItem.unknownName) ? " " : trk.artist;
			
			if (i == 0) {
				list.append("name=" + Utils.urlEncode(album + "|" + artist + "|" + trk.name));
			} else {
				list.append("&name=" + Utils.urlEncode(album + "|" + artist + "|" + trk.name));
			}
		}
		
		String content = list.toString();
		
		// set up the XML handler for the response
		TrackXmlParser parser = new TrackXmlParser();
		
		// Send the request and wait for the XML response
		sendHttpRequest(url.toString(), content, parser);
		
		// Merge the server data
		for (int i = 0; i < tracks.size(); i++) {
			
			trk = (StoredTrack) tracks.elementAt(i);
			
			if (i < parser.tracks.size()) {
				// Get the response track.
				StoredTrack trk2 = (StoredTrack) parser.tracks.elementAt(i);
				
				// Merge the track data
				if (ApplicationData.trialExpired) {
					trk.mergeFrom(trk2, true);
				} else {
					trk.mergeFrom(trk2, false);
				}
			}
		}
		
		return true;
	}
	
	public final Vector getWhosListening(StoredTrack trk, int count, int offset) {
		Logger.log("getWhosListening Entry");
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("listening/history/track");
		
		url.append("&id=" + trk.trackId);
		url.append("&num=" + count);
		url.append("&skip=" + offset);
		
		// The credentials are added only when both the login and the password are non-empty;
		// otherwise the request goes out without them.
		if (Utils.isEmpty(ApplicationData.login) || Utils.isEmpty(ApplicationData.password)) {
			// Not logged in!
		} else {
			if (ApplicationData.login.indexOf('@') >= 0) {
				url.append("&username=" + Utils.urlEncode(ApplicationData.login));
			} else {
				url.append("&loginAlias=" + Utils.urlEncode(ApplicationData.login));
			}
			url.append("&password=" + Utils.urlEncode(ApplicationData.password));
		}
		
		url.append("&lookupUsers=true");
		url.append("&showAffinity=true");
		
		// set up the XML handler for the response
		PlayEventParser parser = new PlayEventParser();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		if (LibraryFacade.getState() != 3) {
			updateUserData(parser.playEvents);
		}
		
		Logger.log("getWhosListening Exit: users[" + parser.playEvents.size() + "]");
		
		return parser.playEvents;
	}
	
	public final boolean reportTrackPlaying(String login, String password, StoredTrack track, boolean visible) {
		Logger.log("userTrackPlaying Entry");
		
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/track/playing");
		StringBuffer body = new StringBuffer();
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		body.append(Utils.urlEncode("artistId=" + track.artistId));
		body.append("&");
		body.append(Utils.urlEncode("albumId=" + track.albumId));
		body.append("&");
		body.append(Utils.urlEncode("trackId=" + track.trackId));
		body.append("&");
		body.append("isVisible=" + visible);
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), body.toString(), null);
		
		if (buf != null) {
			result = true;
		}
		
		Logger.log("userTrackPlaying Exit: result[" + result + "]");
		
		return result;
	}
	
	public final boolean reportTrackPlayed(String login, String password, StoredTrack track, long startTimestamp,
			long endTimestamp, boolean visible) {
		Logger.log("userTrackPlayed Entry");
		
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/track/played");
		StringBuffer body = new StringBuffer();
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		body.append(Utils.urlEncode("artistId=" + track.artistId));
		body.append("&");
		body.append(Utils.urlEncode("albumId=" + track.albumId));
		body.append("&");
		body.append(Utils.urlEncode("trackId=" + track.trackId));
		body.append("&");
		body.append(Utils.urlEncode("isVisible=" + visible));
		body.append("&");
		body.append(Utils.urlEncode("currentTime=" + new Date().getTime()));
		body.append("&");
		body.append(Utils.urlEncode("startTime=" + startTimestamp));
		body.append("&");
		body.append(Utils.urlEncode("endTime=" + endTimestamp));
		body.append("&");
		// Plays shorter than 35 seconds count as skips
		boolean isSkip = ((endTimestamp - startTimestamp) < 35000L);
		// The timestamps are in milliseconds, like currentTime. For example, a start of 1000 and
		// an end of 30000 gives 29000, which is under 35000, so the play is sent as a skip.
		body.append(Utils.urlEncode("isSkip=" + isSkip));
		body.append("&");
		body.append(Utils.urlEncode("timeZone=" + Utils.formatTimeZoneOffset()));
		body.append("&");
		body.append(Utils.urlEncode("isShuffle=false"));
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), body.toString(), null);
		
		if (buf != null) {
			result = true;
		}
		
		Logger.log("userTrackPlayed Exit: result[" + result + "]");
		
		return result;
	}
	
	public final long generateLibraryId(String login, String password) {
		Logger.log("generateLibraryId Entry");
		
		long libId = 0;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/library/new");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		// set up the XML handler for the response
		UserLibraryHandler parser = new UserLibraryHandler();
		
		// Send the request and wait for the XML response
		sendRequest(url.toString(), parser);
		
		libId = parser.libraryId;
		
		Logger.log("generateLibraryId Exit: libraryId[" + libId + "]");
		
		return libId;
	}
	
	public final boolean addTracksToUserLibrary(String login, String password, long libId, Vector tracks) {
		
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/library/add");
		StringBuffer body = new StringBuffer();
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&libraryId=" + libId);
		
		boolean found = false;
		StoredTrack trk = null;
		
		// Process all of the track and append them to the url
		for (int i = 0; i < tracks.size(); i++) {
			
			trk = (StoredTrack) tracks.elementAt(i);
			
			// Do some sanity checks.
			if (trk.trackId > 0) {
				// Only tracks with a positive trackId are posted. If there are none, no request is
				// sent and the method returns false.
				if (i == 0) {
					body.append("trackId=" + trk.trackId);
				} else {
					body.append("&trackId=" + trk.trackId);
				}
				
				found = true;
			}
		}
		
		if (found) {
			// Send the request and wait for the response
			StringBuffer response = sendHttpRequest(url.toString(), body.toString(), null);
			
			if (response != null) {
				result = true;
			}
		}
		
		Logger.log("addTracksToUserLibrary Exit: result[" + result + "]");
		
		return result;
	}
	
	public final boolean clearUserLibrary(String login, String password, long libId) {
		Logger.log("clearUserLibrary Entry");
		
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/library/clear");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&libraryId=" + libId);
		
		// Send the request and wait for the response
		StringBuffer response = sendHttpRequest(url.toString(), null, null);
		
		if (response != null) {
			result = true;
		}
		
		Logger.log("clearUserLibrary Exit: result[" + result + "]");
		
		return result;
	}
	
	public final Vector getUserMessages(String login, String password, boolean unreadOnly) {
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/messages/list");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		
		url.append("&password=" + Utils.urlEncode(password));
		// At most 30 messages are requested, and this method has no paging parameter.
		url.append("&num=30");
		
		if (unreadOnly) {
			url.append("&type=unread");
		}
		
		// Send the request and wait for the response
		MessageParser parser = new MessageParser();
		// This is handler mode, so the returned buffer is always null and is not used.
		sendHttpRequest(url.toString(), null, parser);
		
		return parser.messages;
	}
	
	public final boolean sendUserMessage(String login, String password, String aliasTo, String title, String body) {
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = this.buildUrl("user/message/send");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&alias=" + Utils.urlEncode(aliasTo));
		url.append("&title=" + Utils.urlEncode(title));
		url.append("&body=" + Utils.urlEncode(body));
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), null, null);
		
		if (buf != null) {
			result = true;
		}
		
		return result;
	}
	
	public final boolean markMessagesAsRead(String login, String password, Vector messageIds) {
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = this.buildUrl("user/messages/markasread");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		Integer messageId = null;
		
		// Process all of the message ids and append them to the url
		for (int i = 0; i < messageIds.size(); i++) {
			
			messageId = (Integer) messageIds.elementAt(i);
			url.append("&id=" + messageId.intValue());
		}
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), null, null);
		
		if (buf != null) {
			result = true;
		}
		
		return result;
	}
	
	public final boolean deleteMessages(String login, String password, Vector messageIds) {
		boolean result = false;
		
		// Start building the URL to call.
		StringBuffer url = this.buildUrl("user/messages/delete");
		
		if (login.indexOf('@') >= 0) {
			url.append("&username=" + Utils.urlEncode(login));
		} else {
			url.append("&loginAlias=" + Utils.urlEncode(login));
		}
		url.append("&password=" + Utils.urlEncode(password));
		
		Integer messageId = null;
		
		// Process all of the message ids and append them to the url
		for (int i = 0; i < messageIds.size(); i++) {
			
			messageId = (Integer) messageIds.elementAt(i);
			url.append("&id=" + messageId.intValue());
		}
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), null, null);
		
		if (buf != null) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Fetches the given URL and returns the response as text.
	 * 
	 * @param url
	 * @return String
	 */
	public final String fetchText(String url) {
		return sendBasicRequest(url, null);
	}
	
	/**
	 * Fetches an artist object with its albums for the given artist id.
	 * 
	 * @param artistId
	 * @return Artist
	 */
	public final Artist getArtist(long artistId) {
		// When the lookup finds nothing, a bare Artist with only its id is used, and its albums
		// are still fetched.
		Artist artist = lookupArtist(artistId);
		if (artist == null) {
			artist = new Artist();
			artist.id = artistId;
		}
		// This requests one more album than ApplicationData.pageSize.
		artist.songs = getArtistAlbums(artistId, ApplicationData.pageSize + 1, 0);
		return artist;
	}
	
	/**
	 * Fetches a simple artist object for the id given.
	 * 
	 * @param artistId
	 * @return Artist
	 */
	private Artist lookupArtist(long artistId) {
		Artist artist = null;
		
		StringBuffer url = buildUrl("lookup/artists");
		url.append("&id=" + artistId);
		url.append("&lookupArtists=true");

		// Send the request and wait for the XML response
		ArtistParser parser = new ArtistParser();
		sendHttpRequest(url.toString(), null, parser);
		
		if (parser.artists != null && parser.artists.size() > 0) {
			artist = (Artist) parser.artists.elementAt(0);
		}
		
		return artist;
	}
	
	public final Vector getArtistAlbums(long artistId, int count, int offset) {
		Vector albums = null;
		
		StringBuffer url = buildUrl("lookup/artist/albums");
		url.append("&id=" + artistId);
		url.append("&num=" + count);
		url.append("&skip=" + offset);
		
		// set up the XML handler for the response
		AlbumParser parser = new AlbumParser();
		
		// Send the request and wait for the XML response
		sendHttpRequest(url.toString(), null, parser);
		albums = parser.albums;
		
		return albums;
	}
	
	public final String registerUser(String alias, String username, String password, String dob) {
		String userId = null;
		
		// Start building the URL to call.
		StringBuffer url = buildUrl("user/register");
		
		url.append("&username=" + Utils.urlEncode(username));
		url.append("&password=" + Utils.urlEncode(password));
		url.append("&passwordRepeat=" + Utils.urlEncode(password));
		url.append("&alias=" + Utils.urlEncode(alias));
		url.append("&dob=" + Utils.urlEncode(dob));
		url.append("&makeActive=true");
		
		// kick off the submission
		StringBuffer buf = sendHttpRequest(url.toString(), null, null);
		
		// Any readable response body becomes the returned id, including the body of a non-OK
		// response.
		if (buf != null) {
			userId = buf.toString();
		}
		
		return userId;
	}
	
	public final String[] handshake(String username, String password) {
		String[] response = null;
		
		// Get the time in seconds.
		AppController.playTimestamp = new Long(System.currentTimeMillis() / 1000).toString();
		
		String hs = Utils.urlEncode("hs=true");
		String protocolVersion = Utils.urlEncode("p=1.2");
		String client = Utils.urlEncode("c=YOUR_CLIENT_ID");
		String clientVersion = Utils.urlEncode("v=0.1");
		String user = Utils.urlEncode("u=" + username);
		String timestamp = Utils.urlEncode("t=" + AppController.playTimestamp);
		
		// The token is md5Hex(md5Hex(password) + t), where t is the timestamp in seconds that is
		// also sent in the t field. AppController.playTimestamp keeps this value after the call.
		String auth = Utils.md5Hex(Utils.md5Hex(password) + AppController.playTimestamp);
		auth = Utils.urlEncode("a=" + auth);
		
		String base = "http://post.audioscrobbler.com/?";
		String data = hs + "&" + protocolVersion + "&" + client + "&" + clientVersion + "&" + user + "&" + timestamp
				+ "&" + auth;
		
		String body = sendBasicRequest(base + data, null);
		
		if (body != null) {
			
			// Get the session id. It is the second line.
			int index = body.indexOf('\n');
			
			if (index != -1) {
				
				String sessionId = body.substring(index + 1);
				
				// Look for the next line
				index = sessionId.indexOf('\n');
				
				if (index != -1) {
					
					String submissionUrl = sessionId.substring(index + 1);
					// Both strings start at the same offset, which is why the index found in
					// submissionUrl can be reused for playingUrl.
					String playingUrl = sessionId.substring(index + 1);
					
					// Get the session id
					sessionId = sessionId.substring(0, index);
					
					// Look for the next line
					index = submissionUrl.indexOf('\n');
					if (index != -1) {
						
						submissionUrl = submissionUrl.substring(0, index);
						
						// Get the next line
						playingUrl = playingUrl.substring(index + 1);
						// Worked example with the body "OK\nS\nU1\nU2\n": the first line is
						// skipped unread, sessionId becomes "S" and submissionUrl "U1". playingUrl
						// is "U2\n" and loses its last char here to become "U2". With fewer than
						// three line breaks, the method returns null.
						playingUrl = playingUrl.substring(0, playingUrl.length() - 1);
						
						response = new String[3];
						response[0] = sessionId;
						response[1] = submissionUrl;
						response[2] = playingUrl;
					}
				}
			}
		}
		
		return response;
	}
	
	public final void submitScrobble(String url, String sessionId, String artist, String album, String track) {
		
		// Get the time in seconds.
		AppController.playTimestamp = new Long(System.currentTimeMillis() / 1000).toString();
		
		// This overwrites both AppController values with the current time in seconds and the
		// player's duration in seconds.
		AppController.playLength = new Integer(MusicPlayer.getDurationSeconds()).toString();
		
		StringBuffer data = new StringBuffer();
		String sessionToken = Utils.urlEncode("s=" + sessionId);
		String artistName = Utils.urlEncode("a=" + artist);
		String trackName = Utils.urlEncode("t=" + track);
		String albumName = Utils.urlEncode("b=" + album);
		
		data.append(sessionToken);
		data.append("&");
		data.append(artistName);
		data.append("&");
		data.append(trackName);
		data.append("&");
		data.append(albumName);
		data.append("&");
		data.append(Utils.urlEncode("l=" + AppController.playLength));
		data.append("&");
		data.append(Utils.urlEncode("n="));
		data.append("&");
		data.append(Utils.urlEncode("m="));
		
		// The result is dropped. A RuntimeException from sendBasicRequest is not caught here.
		sendBasicRequest(url, data.toString());
	}
	
	public final void submitScrobbleEntry(String url, String date, String length, String sessionId, String artist,
			String album, String track) {
		
		StringBuffer data = new StringBuffer();
		String sessionToken = Utils.urlEncode("s=" + sessionId);
		String artistName = Utils.urlEncode("a[0]=" + artist);
		String trackName = Utils.urlEncode("t[0]=" + track);
		String playTimestamp = Utils.urlEncode("i[0]=" + date);
		// Every field carries index [0], so exactly one entry is submitted per call.
		String playSource = Utils.urlEncode("o[0]=P");
		String rating = Utils.urlEncode("r[0]=");
		String trackLength = Utils.urlEncode("l[0]=" + length);
		String albumName = Utils.urlEncode("b[0]=" + album);
		String trackNum = Utils.urlEncode("n[0]=");
		String mbId = Utils.urlEncode("m[0]=");
		
		data.append(sessionToken);
		data.append("&");
		data.append(artistName);
		data.append("&");
		data.append(trackName);
		data.append("&");
		data.append(playTimestamp);
		data.append("&");
		data.append(playSource);
		data.append("&");
		data.append(rating);
		data.append("&");
		data.append(trackLength);
		data.append("&");
		data.append(albumName);
		data.append("&");
		data.append(trackNum);
		data.append("&");
		data.append(mbId);
		
		sendBasicRequest(url, data.toString());
	}
	
	public final boolean verifyTwitterCredentials(String user, String password) {
		boolean result = true;
		
		StringBuffer url = new StringBuffer("http://twitter.com/account/verify_credentials");
		String response = null;
		
		// Basic credentials are the Base64 of "user:password". For example, "u:p" encodes to
		// "dTpw".
		String auth = Base64.encode((user + ":" + password).getBytes());
		
		response = sendAuthRequest(url.toString(), null, auth);
		
		// sendAuthRequest returns non-null only for HTTP_OK with a body that was read. Any other
		// status or any failure counts as invalid credentials.
		if (response == null) {
			result = false;
		}
		
		return result;
	}
	
	public final void tweetScrobble(String user, String password, String title, String artist) {
		
		StringBuffer url = new StringBuffer("http://twitter.com/statuses/update.json");
		StringBuffer body = null;
		
		String auth = Base64.encode((user + ":" + password).getBytes());
		
		StringBuffer status = new StringBuffer();
		status.append(Localizer.localize("Scrobble_Every_Song_1"));
		status.append(" \"" + title + "\" " + Localizer.localize("by") + " \"" + artist + "\" ");
		status.append(Localizer.localize("Scrobble_Every_Song_2"));
		
		String _status;
		// The cut is made on the raw text, before URL encoding. A 150-char status keeps its first
		// 140 chars.
		if (status.length() > 140) {
			_status = status.toString().substring(0, 140);
		} else {
			_status = status.toString();
		}
		
		String stat = Utils.urlEncode("status=" + _status);
		String source = Utils.urlEncode("source=" + "YOUR_SOURCE_ID");
		
		body = new StringBuffer();
		body.append(stat);
		body.append('&');
		body.append(source);
		
		Logger.log("body= " + body.toString());
		
		String result = sendAuthRequest(url.toString(), body.toString(), auth);
		
		Logger.log("result= " + result);
	}
	
	public final void tweetStartScrobble(String user, String password) {
		
		StringBuffer url = new StringBuffer("http://twitter.com/statuses/update.json");
		StringBuffer body = null;
		
		String auth = Base64.encode((user + ":" + password).getBytes());
		
		StringBuffer status = new StringBuffer();
		status.append(Localizer.localize("Scrobble_At_Start"));
		
		String _status;
		if (status.length() > 140) {
			_status = status.toString().substring(0, 140);
		} else {
			_status = status.toString();
		}
		
		String stat = Utils.urlEncode("status=" + _status);
		String source = Utils.urlEncode("source=" + "YOUR_SOURCE_ID");
		
		body = new StringBuffer();
		body.append(stat);
		body.append('&');
		body.append(source);
		
		Logger.log("body= " + body.toString());
		String result = sendAuthRequest(url.toString(), body.toString(), auth);
		
		Logger.log("result= " + result);
	}
	
	public final String fetchAdMobAd() {
		String ad = null;
		
		StringBuffer url = new StringBuffer("http://cpm.admob.com/ad_source.php");
		StringBuffer body = new StringBuffer();
		
		body.append(Utils.urlEncode("s=YOUR_ADMOB_PUBLISHER_ID"));
		body.append("&");
		body.append(Utils.urlEncode("v=" + "20080401-JAVA-9fa11e0348fde366"));
		body.append("&");
		body.append(Utils.urlEncode("y=text"));
		body.append("&");
		// A fresh random 20-char value is sent with every call.
		body.append(Utils.urlEncode("t=" + ImageUtil.randomString(20)));
		body.append("&");
		
		String info = loadRequestInfo();
		// The i field is sent only when the lookup produced a value.
		if (!Utils.isEmpty(info)) {
			body.append(Utils.urlEncode("i=" + info));
			body.append("&");
		}
		
		body.append(Utils.urlEncode("e=UTF-8"));
		body.append("&");
		body.append(Utils.urlEncode("ma=xhtml"));
		
		// sendPlainRequest throws RuntimeException on an IOException, so that can surface from
		// this method.
		ad = sendPlainRequest(url.toString(), body.toString());
		Logger.log("AdMob response--> " + ad);
		
		return ad;
	}
	
	private String loadRequestInfo() {
		// The lookup runs again on every call while the cached value is still null or empty, for
		// example after a failed request.
		if (Utils.isEmpty(requestInfo)) {
			StringBuffer url = buildUrl("get/request/info");
			
			// set up the XML handler for the response
			IpFieldParser parser = new IpFieldParser();
			// Send the request and wait for the XML response
			sendRequest(url.toString(), parser);
			
			requestInfo = parser.ipAddress;
		}
		
		return requestInfo;
	}
	
}
