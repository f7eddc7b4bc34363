package com.dalvelor.vnand.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/**
 * A ZipInputStream whose close() leaves the wrapped stream open, for callers that close that
 * stream themselves.
 */
public class NoCloseZipInputStream extends ZipInputStream {
	
	public NoCloseZipInputStream(InputStream in) {
		super(in);
	}
	
	@Override
	public void close() throws IOException {
		// Only the current entry is finished; the underlying stream stays open.
		closeEntry();
	}
}
