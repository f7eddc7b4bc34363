/*
 * Sits between the machine and a game cartridge, so that the genie's own program runs first and
 * can patch the game's PRG reads. Until the program writes $8000 with bit 0 clear, reads and
 * writes go to the genie program, and writes to $8001-$800C fill three codes. After that, reads go
 * to the game, and a read at $8000 or above may be replaced by a matching code. setGameRunning
 * moves the PPU onto the mapper of whichever side is active, and deserialize calls it again after
 * both sides are restored. The battery flag, mapper number and SRAM all come from the game passed
 * to insertCartridge.
 */
package com.dalvelor.anyyes.cartridges;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.util.serialize.ByteSerializer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Game Genie adapter: its own program runs first and writes up to three codes, then the
 * game behind it runs with the codes patching its PRG reads.
 */
public class NESGenieCartridge extends NESCartridge {
    // The genie program, on its own mapper
    final NESGameCartridge program;
    /**
     * Set by insertCartridge, and it must be set before the genie hands over. Once game_running is
     * true it receives every read and write.
     */
    NESCartridge game;
    boolean game_running;

    // Per code: address, compare value, replacement value
    final int[] code_address = new int[3];
    /**
     * Used only when the code's compare bit in mode is set.
     */
    final int[] code_compare = new int[3];
    final int[] code_value = new int[3];
    // $8000: bits 1-3 disable codes 0-2, bits 4-6 enable their compares
    int mode;

    public NESGenieCartridge(InputStream genie_rom) throws IOException {
        program = new NESGameCartridge(genie_rom);
    }

    public void insertCartridge(NESCartridge game) {
        this.game = game;
        // The machine sees the game's mapper number and battery flag, not the genie program's.
        mapper_number = game.mapper_number;
        battery = game.battery;
    }

    /**
     * Hands the machine to one side: the CPU reads that side's mapper and the PPU draws from it.
     */
    private void setGameRunning(boolean running) {
        game_running = running;
        NESCartridge side = running ? game : program;
        // The side gets the machine before its mapper is fetched and given the PPU.
        side.nes = nes;
        NESMapper mapper = side.getMapper();
        mapper.ppu = nes.ppu;
        nes.ppu.changeMapper(mapper);
    }

    @Override
    public NESMapper getMapper() {
        return game_running ? game.getMapper() : program.getMapper();
    }

    @Override
    public int read(int address) {
        if (!game_running) return program.read(address);
        int value = game.read(address);
        // Addresses below $8000 (RAM, I/O, SRAM) pass through unpatched.
        if (address < 0x8000) return value;
        for (int i = 0; i < 3; i++) {
            // Bit 1+i of mode disables code i, and an enabled code matches only its exact address.
            // Example: with mode $20, code 1 is enabled with its compare on, so it replaces only
            // when the game's byte equals code_compare[1], while codes 0 and 2 replace
            // unconditionally.
            if ((mode & (2 << i)) != 0 || code_address[i] != address) continue;
            // The first code that matches wins, so code 0 takes precedence over 1 and 2 at the
            // same address.
            if ((mode & (0x10 << i)) == 0 || code_compare[i] == value) return code_value[i];
        }
        return value;
    }

    @Override
    public void write(int address, int value) {
        if (game_running) {
            game.write(address, value);
        } else if (address == 0x8000) {
            mode = value;
            // After this hand-over every later write goes to the game, so the codes can no longer
            // change.
            if ((value & 1) == 0) setGameRunning(true);
        } else if (address > 0x8000 && address <= 0x800C) {
            // Each code has four registers: code 0 at $8001-$8004, code 1 at $8005-$8008 and code
            // 2 at $8009-$800C. Example: $8006 gives (5 >> 2) = 1 and (5 & 3) = 1, which is the
            // low address byte of code 1.
            int code = (address - 0x8001) >> 2;
            switch ((address - 0x8001) & 3) {
                // The high byte takes 7 bits of value and forces bit 15, so the address stays in
                // $8000-$FFFF and keeps its low byte.
                case 0: code_address[code] = 0x8000 | ((value & 0x7F) << 8) | (code_address[code] & 0xFF); break;
                case 1: code_address[code] = (code_address[code] & 0xFF00) | value; break;
                case 2: code_compare[code] = value; break;
                case 3: code_value[code] = value; break;
            }
        } else {
            // Other writes, including those below $8000, go to the genie program's own mapper.
            program.write(address, value);
        }
    }

    @Override
    public boolean isSRAMDirty() {
        return game.isSRAMDirty();
    }

    @Override
    public byte[] getSRAM() {
        return game.getSRAM();
    }

    @Override
    public void serialize(DataOutputStream stream) throws IOException {
        // The field order here must match deserialize exactly.
        ByteSerializer.serializeBoolean(stream, game_running);
        ByteSerializer.serializeInt(stream, mode);
        ByteSerializer.serializeIntArray(stream, code_address);
        ByteSerializer.serializeIntArray(stream, code_compare);
        ByteSerializer.serializeIntArray(stream, code_value);
        program.serialize(stream);
        game.serialize(stream);
    }

    @Override
    public void deserialize(DataInputStream stream) throws IOException {
        // running is held until both sides are restored, and then setGameRunning reattaches the
        // PPU to the matching mapper.
        boolean running = ByteSerializer.deserializeBoolean(stream);
        mode = ByteSerializer.deserializeInt(stream);
        ByteSerializer.deserializeIntArray(stream, code_address);
        ByteSerializer.deserializeIntArray(stream, code_compare);
        ByteSerializer.deserializeIntArray(stream, code_value);
        program.deserialize(stream);
        game.deserialize(stream);
        setGameRunning(running);
    }
}
