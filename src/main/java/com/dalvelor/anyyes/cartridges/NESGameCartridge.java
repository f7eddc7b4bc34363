package com.dalvelor.anyyes.cartridges;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.mappers.MapperFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class NESGameCartridge extends NESCartridge {
    final NESMapper mapper;

    public NESGameCartridge(InputStream rom) throws IOException {
        this(new NESROMFile(rom), null);
    }

    public NESGameCartridge(InputStream rom, InputStream sram) throws IOException {
        this(new NESROMFile(rom), sram);
    }

    public NESGameCartridge(ZipInputStream zip) throws IOException {
        this(new NESROMFile(zip), null);
    }

    public NESGameCartridge(ZipInputStream zip, InputStream sram) throws IOException {
        this(new NESROMFile(zip), sram);
    }

    private NESGameCartridge(NESROMFile file, InputStream sram_stream) throws IOException {
        // The zip constructor leaves the ROM empty when no entry ends in .nes
        if (file.prg_rom == null)
            throw new IOException("No .nes file found in the zip archive.");

        prg_rom = file.prg_rom;
        chr_rom = file.chr_rom;
        prg_rom_chunk_size = file.prg_rom_chunk_size;
        chr_rom_chunk_size = file.chr_rom_chunk_size;
        prg_ram_chunk_size = file.prg_ram_chunk_size;
        mapper_number = file.mapper;
        flags6 = file.getFlagBatch(6);
        // Bit 1 of flags 6 marks a battery.
        battery = file.getFlag(6, 1) == 1;

        if (sram_stream != null) {
            // A short save file fills only the start of the SRAM.
            int loc = 0, read;
            // read may return fewer bytes than asked, so it loops; it stops at end of stream, and
            // bytes past 8 KB are never read.
            while (loc < sram.length && (read = sram_stream.read(sram, loc, sram.length - loc)) > 0)
                loc += read;
        }

        // Throws for an unsupported mapper, with the number in its message.
        mapper = MapperFactory.getMapper(this);
    }

    @Override
    public NESMapper getMapper() {
        return mapper;
    }
}
