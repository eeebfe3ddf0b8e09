package com.welronix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple BufferedInputStream that supports mark and reset.
 * 
 * @see java.io.BufferedInputStream
 */
public class BufferedInputStream extends InputStream {
	/**
	 * The InputStream whose data is buffered.
	 */
	protected InputStream in;

	/**
	 * The buffer.
	 */
	protected byte[] buf = new byte[8192];

	/**
	 * The position in the buffer where data will be read next.
	 */
	protected int pos;

	/**
	 * The current number of bytes in the buffer.
	 */
	protected int count;

	/**
	 * Marked position in stream.
	 * 
	 * @see java.io.InputStream#mark(int)
	 */
	protected int markpos;

	/**
	 * The read limit from mark().
	 * 
	 * @see java.io.InputStream#mark(int)
	 */
	protected int marklimit;

	/**
	 * Create a new BufferedInputStream to buffer data from the specified
	 * InputStream in an internal buffer of default size (8192 bytes).
	 * 
	 * @param in
	 *            the InputStream to buffer.
	 * @see java.io.BufferedInputStream#BufferedInputStream(InputStream)
	 */
	public BufferedInputStream(InputStream in) {
		this.in = in;
	}

	// read at least wanted bytes into the buffer
	private int fillBuffer(int wanted) throws IOException {
		// Loops because one read may return fewer bytes than asked for. Each read asks for all the
		// free space, so the total can fall short of wanted or go past it.
		int read = 0;
		while (read < wanted) {
			int bread = in.read(buf, count, buf.length - count);
			// Stops on end of stream (-1) and also on a zero-byte read, so the loop cannot spin.
			if (bread < 1) {
				break;
			}
			read += bread;
			count += bread;
		}
		return read;
	}

	// Make up to the requested amount of data available in the buffer
	private int makeDataAvailable(int wanted) throws IOException {
		// The buffer is compacted or grown only when its free tail cannot hold wanted more bytes.
		if (buf.length - count < wanted) {
			// out of room
			if (pos + wanted - markpos < marklimit) {
				// we can still move the mark
				if (markpos > buf.length / 2 && markpos > wanted) {
					moveDataBack(markpos);
				} else {
					reallocateBuffer(markpos, wanted);
				}
			} else {
				// we need to discard our mark
				markpos = -1;
				if (pos > buf.length / 2 && pos > wanted) {
					moveDataBack(pos);
				} else {
					reallocateBuffer(pos, wanted);
				}
			}
		}
		fillBuffer(wanted);
		// The bytes buffered past pos, capped at wanted even when fillBuffer read more.
		int availread = count - pos;
		return (availread >= wanted) ? wanted : availread;
	}

	// moves cutoff through count back to 0
	private void moveDataBack(int cutoff) {
		// Moves the bytes from cutoff to count down to index 0. pos, markpos and count shift by
		// the same amount, so they still point at the same bytes.
		int len = count - cutoff;
		if (len > 0) {
			System.arraycopy(buf, cutoff, buf, 0, len);
		}
		pos -= cutoff;
		markpos -= cutoff;
		count -= cutoff;
	}

	// allocates a new buffer, copies cutoff through count to the beginning
	private void reallocateBuffer(int cutoff, int wanted) {
		// Room needed from cutoff through pos + wanted, never less than the current buffer length.
		int newcount = pos + wanted - cutoff;
		if (newcount < buf.length) {
			newcount = buf.length;
		}
		newcount *= 4;
		byte[] newbuf = new byte[newcount];
		// Copies the live bytes from cutoff to the start of the new array and rebases the indexes
		// as moveDataBack does.
		int len = count - cutoff;
		if (len > 0) {
			System.arraycopy(buf, cutoff, newbuf, 0, len);
		}
		buf = newbuf;
		pos -= cutoff;
		markpos -= cutoff;
		count -= cutoff;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#available()
	 */
	@Override
	public int available() {
		// Counts only bytes already buffered; the wrapped stream is not asked.
		return count - pos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#close()
	 */
	@Override
	public void close() throws IOException {
		in.close();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#mark(int)
	 */
	@Override
	public void mark(int readlimit) {
		marklimit = readlimit;
		// reset returns to this buffer index until makeDataAvailable drops the mark by setting
		// markpos to -1.
		markpos = pos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#markSupported()
	 */
	@Override
	public boolean markSupported() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException {
		if (pos >= count) {
			int availread = makeDataAvailable(1);
			if (availread < 1) {
				// no more data
				return -1;
			}
		}
		// Masking gives 0 to 255, so a byte 0xFF is not mistaken for the -1 end-of-stream value.
		return buf[pos++] & 0xff;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[])
	 */
	@Override
	public int read(byte[] buffer) throws IOException {
		return read(buffer, 0, buffer.length);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#read(byte[], int, int)
	 */
	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		// When enough bytes are already buffered, they are copied without touching the wrapped
		// stream.
		if (pos + length > count) {
			// need to buffer more data
			length = makeDataAvailable(length);
			if (length < 1) {
				return -1;
			}
		}
		System.arraycopy(buf, pos, buffer, offset, length);
		pos += length;
		return length;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#reset()
	 */
	@Override
	public void reset() throws IOException {
		// markpos is -1 once the mark was dropped for exceeding marklimit.
		if (markpos < 0) {
			throw new IOException("Can't reset; marklimit exceeded and data has been discarded");
		}
		pos = markpos;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.io.InputStream#skip(long)
	 */
	@Override
	public long skip(long amount) throws IOException {
		amount = (pos + amount > count) ? makeDataAvailable((int) amount) : (int) amount;
		if (amount < 1) {
			// no more data
			return 0;
		}
		pos+=amount;
		return amount;
	}
}
