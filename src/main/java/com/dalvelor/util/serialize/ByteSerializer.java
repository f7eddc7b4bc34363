/*
 * Writes or reads a list of IByteSerialize targets through one data stream in the order they were
 * added, and offers static helpers for single values and fixed-length arrays. No tags or lengths
 * are written, so reading back needs the same targets in the same order, each reading exactly what
 * it wrote.
 */
package com.dalvelor.util.serialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ByteSerializer {

	ArrayList<IByteSerialize> targets;
	
	public ByteSerializer(){
		targets = new ArrayList<IByteSerialize>();
	}
	
	public void addTarget(IByteSerialize target){
		targets.add(target);
	}
	
	public void serialize(OutputStream stream) throws IOException{
		DataOutputStream dstream = new DataOutputStream(stream);
		for (int i = 0; i < targets.size(); i++){
			IByteSerialize target = targets.get(i);
			target.serialize(dstream);
		}
		// Closing the DataOutputStream also closes the stream passed in, so the caller cannot
		// write to it afterwards.
		dstream.close();
	}
	
	public void deserialize(InputStream stream) throws IOException{
		DataInputStream dstream = new DataInputStream(stream);
		for (int i = 0; i < targets.size(); i++){
			IByteSerialize target = targets.get(i);
			target.deserialize(dstream);
		}
		// This also closes the stream passed in.
		dstream.close();
	}
	
	public static void serializeByte(DataOutputStream stream, byte b) throws IOException{
		stream.writeByte(b);
	}
	
	public static byte deserializeByte(DataInputStream stream) throws IOException{
		return stream.readByte();
	}
	
	public static void serializeInt(DataOutputStream stream, int i) throws IOException{
		stream.writeInt(i);
	}
	
	public static int deserializeInt(DataInputStream stream) throws IOException{
		return stream.readInt();
	}
	
	public static void serializeBoolean(DataOutputStream stream, boolean b) throws IOException{
		stream.writeBoolean(b);
	}
	
	public static boolean deserializeBoolean(DataInputStream stream) throws IOException{
		return stream.readBoolean();
	}
	
	public static void serializeByteArray(DataOutputStream stream, byte[] b) throws IOException{
		// Only the bytes are written; the reader must know the length to size its array.
		stream.write(b);
	}
	
	public static void deserializeByteArray(DataInputStream stream, byte[] b) throws IOException{
		// readFully goes on reading until b is full, however the stream splits its reads.
		stream.readFully(b);
	}
	
	public static void serializeIntArray(DataOutputStream stream, int[] i) throws IOException{
		for (int j = 0; j < i.length; j++){
			// Each int takes four big-endian bytes, so an array of 3 writes 12 bytes.
			stream.writeInt(i[j]);
		}
	}
	
	/**
	 * The array passed in sets how many ints are read and receives them.
	 */
	public static void deserializeIntArray(DataInputStream stream, int[] i) throws IOException{
		for (int j = 0; j < i.length; j++){
			i[j] = stream.readInt();
		}
	}
	
	public static void serializeBooleanArray(DataOutputStream stream, boolean[] b) throws IOException{
		for (int j = 0; j < b.length; j++){
			// Each boolean takes one byte.
			stream.writeBoolean(b[j]);
		}
	}
	
	public static void deserializeBooleanArray(DataInputStream stream, boolean[] b) throws IOException{
		for (int j = 0; j < b.length; j++){
			b[j] = stream.readBoolean();
		}
	}
	
	
}
