/*
 * A hand-off stream between one writer thread and one reader thread, using two byte arrays of
 * equal size. The writer fills the write buffer through write. The reader consumes the read
 * buffer, and when that buffer is empty switchBuffers swaps the two arrays. The swap happens only
 * when the write buffer is full or writing has been closed. Both sides wait and notify on
 * _syncLock. At the end, closeWriting lets the reader drain what is left and then see end of
 * stream, or the exception given to setException.
 */
package com.ralvaria.rdsa2.remote;

import java.io.IOException;
import java.io.InputStream;

public class DoubleBufferInputStream extends InputStream {
	private byte[] _readBuffer;
	private int _readBufferPosition = 0;
	private int _readBufferSize = 0;
	private byte[] _writeBuffer;
	private int _writeBufferPosition = 0;
	
	private boolean _isWritingClosed = false;
	private IOException _exception = null;
	private final Object _syncLock = new Object();

	public DoubleBufferInputStream(int size) {
		_writeBuffer = new byte[size];
		_readBuffer = new byte[size];
	}

	@Override
	public int read() throws IOException {
		byte[] array = new byte[1];
		int read = 0;
		while ((read = read(array, 0, 1)) == 0) {
			// Do nothing.
		}
		if (read < 0) {
			return read;
		}
		return 0xFF & array[0];
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		if (count == 0) {
			return 0;
		} else if (buffer == null) {
			throw new NullPointerException();
		}
		if (_readBufferSize == _readBufferPosition) {
			switchBuffers();
		}
		// This point is reached only after the swap finds writing closed with nothing left, and
		// the stored exception, if there is one, is thrown in place of end of stream.
		if (_isWritingClosed && _readBufferSize == _readBufferPosition) {
			if (_exception == null) {
				return -1;
			}
			throw _exception;
		}
		// Returns at most what remains in the current read buffer, so one call never spans a swap.
		int bytesToRead = Math.min(count, _readBufferSize - _readBufferPosition);
		System.arraycopy(_readBuffer, _readBufferPosition, buffer, offset, bytesToRead);
		_readBufferPosition += bytesToRead;
		return bytesToRead;
	}

	public void write(byte[] buffer, int offset, int count) {
		if (_isWritingClosed) {
			throw new IllegalStateException();
		} else if (count == 0) { // Nothing to write.
			return;
		} else if (buffer == null) {
			throw new NullPointerException();
		}

		int writtenBytes = 0;
		// A write larger than the free space is split: it fills the buffer, waits for the reader
		// to swap, then goes on with the rest.
		while (writtenBytes < count) {
			synchronized (_syncLock) {
				while (_writeBufferPosition == _writeBuffer.length) {
					try {
						_syncLock.wait();
					} catch (InterruptedException e) {
						// Nothing we can do here, pass the exception to the application.
						throw new RuntimeException(e);
					}
				}
			}
			int bytesToWrite = Math.min(count - writtenBytes, _writeBuffer.length - _writeBufferPosition);
			System.arraycopy(buffer, offset + writtenBytes, _writeBuffer, _writeBufferPosition, bytesToWrite);
			_writeBufferPosition += bytesToWrite;
			writtenBytes += bytesToWrite;

			// Wakes the reader only when the buffer is full, because the reader does not swap
			// partial buffers while writing is still open.
			if (_writeBufferPosition == _writeBuffer.length) {
				synchronized (_syncLock) {
					_syncLock.notify(); // Buffer is full.
				}
			}
		}
	}

	/**
	 * Must come before closeWriting for the reader to see it, as in the network thread's
	 * catch-then-finally order.
	 */
	public void setException(IOException e) {
		_exception = e;
	}

	public void closeWriting() {
		_isWritingClosed = true;
		synchronized (_syncLock) {
			_syncLock.notify();
		}
	}

	private void switchBuffers() {
		synchronized (_syncLock) {
			// With a 256 KB buffer filled from 32 KB network chunks, the reader gets nothing until
			// eight chunks have been written, unless writing closes first.
			while ((_writeBufferPosition < _writeBuffer.length && !_isWritingClosed) || _readBufferPosition < _readBufferSize) // Do not switch until end of stream or the buffer is full.
			{
				try {
					_syncLock.wait();
				} catch (InterruptedException e) {
					// Nothing we can do here, pass the exception to the application.
					throw new RuntimeException(e);
				}
			}

			byte[] tmpBuf = _readBuffer;
			_readBuffer = _writeBuffer;
			_writeBuffer = tmpBuf; // The old read buffer is reused for writing.

			_readBufferPosition = 0;
			// The new read size is however much the writer put in, which is below full only for
			// the last buffer after closeWriting.
			_readBufferSize = _writeBufferPosition;
			_writeBufferPosition = 0;
			// Wakes a writer that is waiting on a full buffer, since the emptied array is now its
			// write buffer.
			_syncLock.notify();
		}
	}
}
