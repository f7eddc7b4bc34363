package com.dalvelor.util.serialize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {

	/**
	 * Reads the stream to its end and returns every byte read.
	 */
	public static byte[] inflate(InputStream stream) throws IOException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// Each chunk is appended as it arrives; only the -1 at end of stream stops the loop.
		while ((read = stream.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
	
}
