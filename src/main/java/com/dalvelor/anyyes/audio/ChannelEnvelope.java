/*
 * Keeps a channel's decaying volume level: envelopeTick advances a divider and a level from 15
 * down once per call, and serialize and deserialize save and restore every field in one shared
 * order.
 */
package com.dalvelor.anyyes.audio;

import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChannelEnvelope implements IByteSerialize{
	public boolean envelopeStart;
	private int envDivider;
	private int envDecayVal;
	public int envelopeOutput;
	public int volume;
	public boolean lengthHalt;

	/**
	 * The divider reloads from volume and the level drops every volume + 1 ticks; for example,
	 * volume 2 after a start lowers the level on the third tick. At 0 the level holds unless
	 * lengthHalt loops it back to 15.
	 */
	public void envelopeTick() {
		if (!envelopeStart) {
			if (envDivider > 0) {
				envDivider --;
			}
			else {
				envDivider = volume;

				if (envDecayVal > 0) {
					envDecayVal --;
				}
				else if (lengthHalt) {
					envDecayVal = 15;
				}
			}
		}
		else {
			envelopeStart = false;
			envDecayVal = 15;
			envDivider  = volume;
		}
		
		envelopeOutput = envDecayVal;
	}

	@Override
	public void serialize(DataOutputStream stream) throws IOException {
		ByteSerializer.serializeBoolean(stream, envelopeStart);
		ByteSerializer.serializeInt(stream, envDivider);
		ByteSerializer.serializeInt(stream, envDecayVal);
		ByteSerializer.serializeInt(stream, envelopeOutput);
		ByteSerializer.serializeInt(stream, volume);
		ByteSerializer.serializeBoolean(stream, lengthHalt);
	}

	@Override
	public void deserialize(DataInputStream stream) throws IOException {
		envelopeStart = ByteSerializer.deserializeBoolean(stream);
		envDivider = ByteSerializer.deserializeInt(stream);
		envDecayVal = ByteSerializer.deserializeInt(stream);
		envelopeOutput = ByteSerializer.deserializeInt(stream);
		volume = ByteSerializer.deserializeInt(stream);
		lengthHalt = ByteSerializer.deserializeBoolean(stream);
	}



}
