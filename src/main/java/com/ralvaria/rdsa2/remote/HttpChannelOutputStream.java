/*
 * Passes every write, flush and close on to the output stream of one HttpURLConnection. It also
 * keeps the connection so HttpChannel.executeRequest can read the response from it once the body
 * has been written.
 */
package com.ralvaria.rdsa2.remote;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

class HttpChannelOutputStream extends OutputStream {
	private HttpURLConnection _connection;
	
	public HttpChannelOutputStream(HttpURLConnection connection) {
		_connection = connection;
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		_connection.getOutputStream().write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		_connection.getOutputStream().write(b, off, len);
	}

	@Override
	public void write(int b) throws IOException {
		_connection.getOutputStream().write(b);
	}
	  
	@Override
	public void flush() throws IOException {
		_connection.getOutputStream().flush();
	}
	
	  
	@Override
	public void close() throws IOException {
		_connection.getOutputStream().close();
	}
	
	public HttpURLConnection getConnection() {
		return _connection;
	}
}
