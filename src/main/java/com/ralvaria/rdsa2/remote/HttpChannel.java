/*
 * Sends a request as an HTTPS POST to an endpoint path chosen by provider type and returns the
 * response as a stream. Requests carry Basic authorization when credentials are given. Otherwise
 * they try a SPNEGO token made through a JAAS Kerberos login for each request. Callers first write
 * the request body into the stream from createRequestStream and then pass that same stream to
 * executeRequest. executeRequest starts a daemon thread that copies the response into a
 * DoubleBufferInputStream for the caller to read.
 */
package com.ralvaria.rdsa2.remote;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.Subject;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class HttpChannel implements IChannel {
    private static final GSSManager GSS_MANAGER = GSSManager.getInstance();
    private static final byte[] GSS_NO_BUFFER = new byte[0];
	private static final Oid GSS_SPNEGO_OID = createOid("1.3.6.1.5.5.2");
    private static final Oid GSS_KRB5_OID = createOid("1.2.840.113554.1.2.2.1");
    

    private static  SSLContext openContext;
    // Used only on connections that are opened without certificate checking.
    private static  HostnameVerifier openHostnameVerifier;
    static {
    	final TrustManager[] trustManager = new TrustManager[]{ new X509TrustManager(){
    			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException{}
    			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException{}
    			public X509Certificate[] getAcceptedIssuers(){return null;}
    		}
    	};

    	openHostnameVerifier = new HostnameVerifier()
    	{
    		public boolean verify(String hostname, SSLSession s)
    		{
    			return true;
    		}
    	};
    	
		try {
			openContext = SSLContext.getInstance("TLS");
			openContext.init(null, trustManager, new SecureRandom());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Returns null instead of throwing so the static fields can be set up, and createGSSContext
	 * turns a null OID into a GSSException.
	 */
	private static Oid createOid(String oidString) {
		try {
			return new Oid(oidString);
		} catch (GSSException ex) { // Will not happen.
			return null;
		}
	}

	public HttpChannel(String serverName, int port, ProviderType providerType, String encodedCredentials, boolean checkCertificate, Logger logger) throws MalformedURLException
	{
		// The other constructor sets the header string to empty first, and the Basic value written
		// after it replaces that.
		this(serverName, port, providerType, checkCertificate, logger);
		_isTrustedConnection = false;
		_authorizationString = "Basic " + encodedCredentials;
	}

	public HttpChannel(String serverName, int port, ProviderType providerType, boolean checkCertificate, Logger logger) throws MalformedURLException
	{

		_serverUrl = new URL("https://" + serverName + ":" + port + "/" + getEndPointRelativeUrl(providerType));
		_checkCertificate = checkCertificate;
		_logger = logger;
		// An empty string means no Authorization header is sent.
		_authorizationString = "";
	}

	public OutputStream createRequestStream() throws IOException {
		// A new token is made for each request. If making it fails, the error is only logged and
		// the header keeps its earlier value, which is empty on the first call, so no
		// Authorization header is sent.
		if (_isTrustedConnection) {
			try {
				GSSContext context = createGSSContext();
				context.requestCredDeleg(true);
				// An empty input token yields the first SPNEGO token; the context is disposed
				// after it, so no server reply token is handled.
				byte[] data = context.initSecContext(GSS_NO_BUFFER, 0, 0);
				if(_logger != null) {
					_logger.info("Successfully initialized the context.");
				}
				byte[] encodedStringBytes = Base64.getEncoder().encode(data);
				String encodedString = new String(encodedStringBytes, Charset.forName("UTF-8"));
				_authorizationString = "Negotiate " + encodedString;
				context.dispose();
			} catch (Exception ex) {
				if(_logger != null) {
					_logger.warning("Trusted connection error. " + ex.getMessage());
				}
			}
		}
		HttpsURLConnection connection = (HttpsURLConnection) _serverUrl.openConnection();
		if (!_checkCertificate) {
			connection.setSSLSocketFactory(openContext.getSocketFactory());
			connection.setHostnameVerifier(openHostnameVerifier);
		}
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setInstanceFollowRedirects(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/octet-stream");
		connection.setRequestProperty("OSI-Protocol", "rdsa2");
		connection.setRequestProperty("SOAPAction" , "http://tempuri.org/IQuery/Query");
		connection.setUseCaches(false);
		if(!_authorizationString.isEmpty())
			connection.setRequestProperty("Authorization", _authorizationString);
		// The connection is opened here, but the response is read later in executeRequest, after
		// the caller has written the body.
		connection.connect();
		return new HttpChannelOutputStream(connection);
	}

	private GSSContext createGSSContext() throws Exception {
		if (GSS_SPNEGO_OID == null || GSS_KRB5_OID == null) {
			throw new GSSException(0, 0, "Failed to get the Kerberos Oid.");
		}
		LoginContext loginContext = null;
		// If a JAAS config file is named by the system property, the login uses its named entry;
		// otherwise an inline config with the Kerberos module is built.
		String loginConfigFile = System.getProperty("java.security.auth.login.config");
		if (loginConfigFile != null) {
			if(_logger != null) {
				_logger.info(loginConfigFile + " will be used as the login config.");
			}
			loginContext = new LoginContext("PIJDBCJaasLogInKerberos");
		}
		else {
			Configuration loginModuleConfig = createLoginModuleConfig();
			loginContext = new LoginContext("" , null , null , loginModuleConfig);
		}
		loginContext.login();
		if(_logger != null) {
			_logger.info("Successfully performed LoginModule authentication.");
		}
		Subject subject = loginContext.getSubject();
		GSSCredential credential = getCredential(subject);
		if(_logger != null) {
			_logger.info("Successfully created the credential.");
		}
		// The service name is built from the URL's host and port, using the Kerberos principal
		// name type.
		GSSName name = GSS_MANAGER.createName("HTTP/"+_serverUrl.getHost()+":"+_serverUrl.getPort(),GSS_KRB5_OID);
		if(_logger != null) {
			_logger.info("Going to create the context between " + name + " and " + credential.getName());
		}
		return GSS_MANAGER.createContext(name,GSS_SPNEGO_OID, credential, GSSContext.DEFAULT_LIFETIME);
	}

	private Configuration createLoginModuleConfig() {
		return new Configuration() {
			@Override
			public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
				java.util.Map<String, Object> options = new HashMap<String, Object>();
				// These options make the login take an existing ticket cache and never ask the
				// user for input.
				options.put("useTicketCache", "true");
				options.put("doNotPrompt", "true");
				return new AppConfigurationEntry[] { new AppConfigurationEntry("com.sun.security.auth.module.Krb5LoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) };
			}
			@Override
			public void refresh() {
			}
		};
	}

	private GSSCredential getCredential(Subject subject) throws PrivilegedActionException {
		PrivilegedExceptionAction<GSSCredential> action = new PrivilegedExceptionAction<GSSCredential>() {
			public GSSCredential run() throws GSSException {
				return GSS_MANAGER.createCredential(null, GSSCredential.DEFAULT_LIFETIME, GSS_SPNEGO_OID, GSSCredential.INITIATE_ONLY);
			}
		};
		// The credential is created inside the logged-in subject, so it draws on that subject's
		// Kerberos credentials.
		return Subject.doAs(subject, action);
	}

	// The response is copied by a background thread into a double buffer that the caller reads from.
	public InputStream executeRequest(OutputStream requestStream) throws IOException {
		if (!(requestStream instanceof HttpChannelOutputStream)) {
			throw new IllegalArgumentException("HttpChannel can only execute HttpChannelOutputStreams.");
		}
		HttpChannelOutputStream httpChannelOutputStream = (HttpChannelOutputStream)requestStream;
		try {
			httpChannelOutputStream.flush();
			final DoubleBufferInputStream doubleBufferInputStream = new DoubleBufferInputStream(256 * 1024);

			// For HttpURLConnection, this call is where the request is sent and where an HTTP
			// error status shows up as an IOException, which is handled below.
			final InputStream inputStream = new BufferedInputStream(httpChannelOutputStream.getConnection().getInputStream());
			Thread networkReaderThread = new Thread(
					new Runnable() {
						public void run() {

							try {
								byte[] buffer = new byte[32 * 1024];
								while (true) {
									final int count = inputStream.read(buffer);
									if (count < 0) {
										break;
									}
									doubleBufferInputStream.write(buffer, 0, count);
								}
							} catch (IOException e1) {
								doubleBufferInputStream.setException(e1);
							} finally {
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e1) {
									}
								}
								// Always runs, so the reader is released whether the response
								// ended, failed, or the stream failed to close.
								doubleBufferInputStream.closeWriting();
							}
						}
					}
				);
			networkReaderThread.setDaemon(true);
			networkReaderThread.setName("NetworkReaderThread");
			networkReaderThread.start();
			return doubleBufferInputStream;
		} catch (IOException ioEx) {
			String exceptionErrorMsg = ioEx.getMessage();
			String detailedErrorMsg = getDetailedErrorMessage(httpChannelOutputStream.getConnection());
			// The result joins the original message and the server detail as "message. detail", or
			// is the detail alone when there is no message.
			throw new IOException(exceptionErrorMsg != null ? exceptionErrorMsg + ". " + detailedErrorMsg : detailedErrorMsg, ioEx);
		} catch( NullPointerException e) {
			throw new IOException("The PI SQL DAS is not correctly configured. Please verify the SPN configurations.");
		}
	}

	private static String getDetailedErrorMessage(HttpURLConnection connection) {
		// In order of preference: the server's own error header, a special text for status 415,
		// the status line, then a generic text with the code.
		String errorMsg = connection.getHeaderField("OSI-Error-Message");
		if (errorMsg != null) {
			return errorMsg;
		}
		// Error message is not already provided through a predefined header, try to resolve the error manually.
		try {
			final int code = connection.getResponseCode();

			if (code == HttpURLConnection.HTTP_UNSUPPORTED_TYPE) {
				return "An old version of PI SQL Data Access Server was detected.\n" + "Please contact your system administrator.";
			}
			// Check for a message header.
			errorMsg = connection.getHeaderField(0);
			if (errorMsg != null) {
				return errorMsg;
			}
			// We have nothing at this point except an error code.
			return "Unknown error (status " + code + ").";
		} catch (IOException e) {
			// The response code could not be read, so a generic message is returned.
			return "Unknown error.";
		}
	}

	/**
	 * Unknown and any other value with no case throw, so a channel cannot be built for them.
	 */
	private static String getEndPointRelativeUrl(ProviderType providerType) {
		switch (providerType) {
		case Af:
			return "RTQP/Query2/";
		case IntegratorBa:
		case IntegratorSap:
			return "PIIntegrator/Query2/";
		case PiOleDb:
		case PiOleDbEnt:
			return "DataAccessServer/Query2/";
		default:
			throw new IllegalArgumentException("Invalid provider type.");
		}
	}

	private boolean _isTrustedConnection = true;
	private URL _serverUrl;
	private String _authorizationString;
	private boolean _checkCertificate = false;
	private Logger _logger = null;

}
