/*
 * Contract for state that ByteSerializer writes and reads back, each object in its own fixed
 * layout.
 */
package com.dalvelor.util.serialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IByteSerialize {

	public void serialize(DataOutputStream stream) throws IOException;
	public void deserialize(DataInputStream stream) throws IOException;
	
}
