/*
 * Records the direction of one serialization pass. The input constructor marks reading with only
 * istream set, and the output constructor marks writing with only ostream set, leaving the other
 * stream null.
 */
package com.dalvelor.util.serialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SerializationInfo {
    public final boolean serializing;
    public final DataInputStream istream;
    public final DataOutputStream ostream;

    public SerializationInfo(DataInputStream istream) {
        this.serializing = false;
        this.istream = istream;
        this.ostream = null;
    }

    public SerializationInfo(DataOutputStream ostream) {
        this.serializing = true;
        this.ostream = ostream;
        this.istream = null;
    }
}
