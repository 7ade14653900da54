package com.ralvaria.rdsa2.remote;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request/response transport: the body is written to the stream from createRequestStream, and
 * that same stream is then passed to executeRequest to get the response.
 */
public interface IChannel {
	OutputStream createRequestStream() throws IOException;
	InputStream executeRequest(OutputStream outputStream) throws IOException;
}
