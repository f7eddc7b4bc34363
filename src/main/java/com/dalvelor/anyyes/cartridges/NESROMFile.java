package com.dalvelor.anyyes.cartridges;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

// Contains the byte arrays for various sections of the ROM file
public class NESROMFile {
    
    // Header (16 bytes)
    int prg_rom_chunk_size;     // Program ROM (16k chunks)   (0x04)
    int chr_rom_chunk_size;     // Character ROM (8k chunks)  (0x05)
    int prg_ram_chunk_size;     // Program RAM                (0x08)
    int[] flags;                // Four bytes:
                                // 00: Flags 6
                                // 01: Flags 7
                                // 02: Flags 9
                                // 03: Flags 10
    
    int mapper;                 // Mapper ID 
    
    // Trainer (sometimes)
    public byte[] trainer;      // (512 bytes)
    
    // ROM Image
    public byte[] prg_rom;      // x * 16k
    public byte[] chr_rom;      // y * 8k
            
    boolean corrupt_header;
    boolean dd_header;
        
    /**
     * Reads the stream as one bare iNES image; header, trainer, PRG and CHR must follow in that
     * order.
     */
    public NESROMFile(InputStream data) throws IOException {
        parseiNES(data);
    }
    
    /**
     * Parses every entry ending in ".nes"; if there are several, each overwrites the fields set by
     * the previous one.
     */
    public NESROMFile(ZipInputStream data) throws IOException {
        // Search ZIP archive for an iNES file
        ZipEntry ent;
        while ((ent = data.getNextEntry()) != null) {
            if (ent.isDirectory()) continue;
                        
            // Get filename (ignoring any directory structure)
            String name = ent.getName().toLowerCase();
            // lastIndexOf returns -1 when there is no slash, so +1 keeps the whole name.
            name = name.substring(name.lastIndexOf("/") + 1);
            
            // Split the filename into a base and suffix
            // (suffix probably indicates file type)
            String[] namebits = name.split("\\.");
            
            // Load any iNES files found and ignore any other files
            if (namebits.length > 1 && namebits[namebits.length - 1].equals("nes")) {
                // The ZipInputStream is positioned at the current entry's data, so it can be read
                // like a plain stream.
                parseiNES(data);
            }            
        }
    }
    
    private void parseiNES(InputStream data) throws IOException {
        // Order matters: the trainer check uses flags from the header, and each section starts
        // where the previous one ended.
        parseHeader(data);
        parseTrainer(data);
        parseProgramROM(data);
        parseCharacterROM(data);
    }
    
    private void parseHeader(InputStream data) throws IOException {
        byte[] header = new byte[16];
        readAll(data, header);
        
        // Check for corrupted header
        String s = new String(Arrays.copyOfRange(header, 0, 4));
        String match_string = "NES\u001A";    
        // A bad magic value is only recorded; parsing continues with whatever bytes are there.
        if (!s.equals(match_string)) corrupt_header = true;
        
        // Check for leftover Disk Dude signature
        String dd = new String(Arrays.copyOfRange(header, 7, 16));
        System.out.println(dd);
        if (dd.equals("DiskDude!")) {
            dd_header = true;
        }
                
        // Masking with 0xff turns signed bytes into 0..255, so 0x80 chunks reads as 128 rather
        // than -128.
        prg_rom_chunk_size = header[0x04] & 0xff;
        chr_rom_chunk_size = header[0x05] & 0xff;
        
        prg_ram_chunk_size = header[0x08] & 0xff;
        
        flags = new int[4];
        flags[0] = header[0x06] & 0xff;
        flags[1] = header[0x07] & 0xff;
        flags[2] = header[0x09] & 0xff;
        flags[3] = header[0x0a] & 0xff;
                        
        // Mapper ID is combined from upper nibbles of flags 6 and 7
        mapper = ((flags[0] >> 4) | (flags[1] & 0xf0));
        
        // If we detected a Disk Dude! header, subtract 64 from result
        if (dd_header) {
            // With the signature present, flags 7 bytes are treated as junk; the result can go
            // negative.
            mapper -= 64;
        }
    }
    
    /**
     * batch_num is the header flag number (6, 7, 9 or 10) and flag is a bit index 0..7.
     */
    public int getFlag(int batch_num, int flag) {
        int batch = getFlagBatch(batch_num);
        return getFlagFromBatch(batch, flag);
    }
    
    private int getFlagFromBatch(int batch, int flag) {
        return (batch >> flag) & 0x1;
    }
    
    public int getFlagBatch(int batch_num) {
        int index = batch_num - 6;
        // Flag 8 has no slot, so 9 maps to index 2 and 10 to index 3; 6 and 7 map to 0 and 1.
        if (batch_num >= 9) index--;
        return flags[index];
    }
    
    private String printFlag(int batch) {
        StringBuilder sb = new StringBuilder();
        // Prints bit 7 first so the string reads as the byte in binary.
        for (int i = 7; i >= 0; i--) {
            sb.append(getFlag(batch, i));
        }
        return sb.toString();
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(prg_rom_chunk_size * 16);
        sb.append("k PRG / ");
        sb.append(chr_rom_chunk_size * 8);
        sb.append("k CHR F:");
        sb.append(printFlag(6));
        sb.append(" ");
        sb.append(printFlag(7));
        sb.append(" ");
        sb.append(printFlag(9));
        sb.append(" ");
        sb.append(printFlag(10));
        sb.append(" M:");
        sb.append(mapper);
        return sb.toString();
    }
    
    public boolean hasTrainer() {
        // Bit 2 of flags 6 marks a 512-byte trainer sitting between header and PRG data.
        return getFlag(6, 2) == 1;
    }
    
    public void parseTrainer(InputStream data) throws IOException {
        if (!hasTrainer()) {
            trainer = null;
            return;
        }
        trainer = new byte[512];
        readAll(data, trainer);
    }
    
    public void parseProgramROM(InputStream data) throws IOException {
        // PRG ROM is always played back in increments of 16K (0x4000)
        int pbytes = 0x4000 * prg_rom_chunk_size;
        // A chunk count of 0 gives an empty array and reads nothing.
        prg_rom = new byte[pbytes];
        readAll(data, prg_rom);
    }
    
    public void parseCharacterROM(InputStream data) throws IOException {
        // CHR is always played back in increments of 8K (0x2000)
        int cbytes = 0x2000 * chr_rom_chunk_size;
        chr_rom = new byte[cbytes];
        readAll(data, chr_rom);
    }
    
    // Read the entire buffer in loops of increasing offset if needed
    private void readAll(InputStream data, byte[] buffer) throws IOException {
        // A single read may return fewer bytes than requested,
        // so keep loading the buffer sequentially until it's full.
        for (int loc = 0; loc < buffer.length;) {
            int read = data.read(buffer, loc, buffer.length - loc);
            // Throws when the stream ends before the section is full, so truncated files are
            // rejected.
            if (read < 0) throw new EOFException();
            loc += read;
        }
    }
}
