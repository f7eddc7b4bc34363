/*
 * Records and replays joypad input starting from a save-state snapshot. startRecording captures
 * the state and starts each pad's tape. saveRecording packs the snapshot and every tape into one
 * deflate-compressed blob. playRecording reverses that, loading the snapshot and handing each pad
 * its tape to play back. Both methods report failure by printing the exception and returning null
 * or false.
 */
package com.dalvelor.anyyes;

import com.dalvelor.util.compression.RLETapeInt;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class NESRecording {
    //class NESRecording is in order to store, save, play recordings
    NES nes;

    /**
     * The snapshot the recording starts from; replay lines up with the tapes only when it starts
     * from this state.
     */
    public byte[] saveState;

    public NESRecording(NES nes){
        this.nes = nes;
    }

    public NESRecording(NES nes, byte[] save_state){
        this.nes = nes;
        saveState = save_state;
    }

    public void startRecording(){
        saveState = nes.saveState(true);
        for(int i = 0; i < nes.joypads.length; i++)
            nes.joypads[i].startRecording();
    }

    public void stopRecording(){
        for(int i = 0; i < nes.joypads.length; i++)
            nes.joypads[i].stopRecording();
    }

    public byte[] saveRecording(){
        ByteArrayOutputStream bstream = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream zstream = new DeflaterOutputStream(bstream);
            DataOutputStream dstream = new DataOutputStream(zstream);
            // Layout: state length, state bytes, version 1, pad count, then for each pad a length
            // and its RLE int array; playRecording reads the same order.
            dstream.writeInt(saveState.length);
            ByteSerializer.serializeByteArray(dstream, saveState);
            dstream.writeInt(1); //version number
            dstream.writeInt(nes.joypads.length); //number of joypads
            for(int i = 0; i < nes.joypads.length; i++){
                RLETapeInt rle = nes.joypads[i].getRecording();
                int[] data = rle.getRLEArray();
                dstream.writeInt(data.length); //the length of the current joypad's saved recording data (which is variable)
                ByteSerializer.serializeIntArray(dstream, data);
            }
            // Closing the data stream finishes the deflate output, so bstream holds a complete
            // blob only after this.
            dstream.close();
            zstream.close();
        } catch(Exception e){
            System.out.println(e);
            return null;
        }
        return bstream.toByteArray();
    }

    /**
     * Stops each tape before resetting it.
     */
    public void clearRecording(){
        for(int i = 0; i < nes.joypads.length; i++){
            nes.joypads[i].stopRecording();
            nes.joypads[i].resetRecording();
        }
    }

    public boolean playRecording(byte[] recording){
        ByteArrayInputStream bstream = new ByteArrayInputStream(recording);
        try {
            InflaterInputStream zstream = new InflaterInputStream(bstream);
            // Inflates the whole blob up front, so available() gives the number of bytes left for
            // the length checks below.
            ByteArrayInputStream fstream = new ByteArrayInputStream(StreamUtil.inflate(zstream));
            zstream.close();
            DataInputStream dstream = new DataInputStream(fstream);
            int length = dstream.readInt();
            // Each length is checked against the bytes left before an array of that size is
            // allocated.
            if (length < 0 || length > dstream.available())
                throw new IOException("Invalid save state length: " + length);
            byte[] ss = new byte[length];
            dstream.read(ss);
            // The state is loaded before the input tapes are read, so a later failure leaves it
            // loaded, with the tapes set so far stopped.
            nes.loadState(ss, true);
            dstream.readInt(); //version number
            int jp = dstream.readInt();
            // Fewer tapes than pads is accepted; the remaining pads get no tape here.
            if (jp < 0 || jp > nes.joypads.length)
                throw new IOException("Invalid joypad count: " + jp);
            for(int i = 0; i < jp; i++){
                int jl = dstream.readInt();
                if (jl < 0 || jl > dstream.available())
                    throw new IOException("Invalid recording length: " + jl);
                int[] jr = new int[jl];
                ByteSerializer.deserializeIntArray(dstream, jr);
                nes.joypads[i].setRecording(jr);
                nes.joypads[i].playRecording();
            }
            dstream.close();
        } catch (Exception e){
            System.out.println(e);
            // Any failure, including one after the state was loaded, calls stopPlayingRecording
            // and reports false.
            nes.stopPlayingRecording();
            return false;
        }
        return true;
    }

}
