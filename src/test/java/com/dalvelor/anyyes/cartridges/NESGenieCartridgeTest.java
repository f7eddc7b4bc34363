package com.dalvelor.anyyes.cartridges;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.TestROM;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class NESGenieCartridgeTest {

    @Test
    public void genieProgramCodesPatchTheGamesReads() throws Exception {
        // The genie program: code 0 at $8010 compare $AA -> $42, code 1 at $8020 -> $55 (no
        // compare), code 2 at $8030 compare $99 -> $77; then mode: compares on for codes 0 and 2,
        // bit 0 clear, which starts the game at its RESET vector.
        TestROM genie = new TestROM(0, 1).code(0,
                0xA9, 0x80, 0x8D, 0x01, 0x80, 0xA9, 0x10, 0x8D, 0x02, 0x80,
                0xA9, 0xAA, 0x8D, 0x03, 0x80, 0xA9, 0x42, 0x8D, 0x04, 0x80,
                0xA9, 0x80, 0x8D, 0x05, 0x80, 0xA9, 0x20, 0x8D, 0x06, 0x80,
                0xA9, 0x55, 0x8D, 0x08, 0x80,
                0xA9, 0x80, 0x8D, 0x09, 0x80, 0xA9, 0x30, 0x8D, 0x0A, 0x80,
                0xA9, 0x99, 0x8D, 0x0B, 0x80, 0xA9, 0x77, 0x8D, 0x0C, 0x80,
                // from RAM, as the genie hands over: STA $8000, JMP ($FFFC) at $0200
                0xA9, 0x8D, 0x8D, 0x00, 0x02, 0xA9, 0x00, 0x8D, 0x01, 0x02,
                0xA9, 0x80, 0x8D, 0x02, 0x02, 0xA9, 0x6C, 0x8D, 0x03, 0x02,
                0xA9, 0xFC, 0x8D, 0x04, 0x02, 0xA9, 0xFF, 0x8D, 0x05, 0x02,
                0xA9, 0x50, 0x4C, 0x00, 0x02);  // LDA #$50, JMP $0200
        // The game: RESET goes to $8040, which copies $8010, $8020, $8030 to $00-$02 and loops.
        TestROM game = new TestROM(2, 2).code(0x40,
                0xAD, 0x10, 0x80, 0x85, 0x00,
                0xAD, 0x20, 0x80, 0x85, 0x01,
                0xAD, 0x30, 0x80, 0x85, 0x02,
                0x4C, 0x4F, 0x80);
        // The vector goes into the last bank, fixed at $C000 on mapper 2. $8040 is in bank 0.
        game.setVector(0xFFFC, 0x8040);
        // $AA at $8010 matches the compare, so it reads $42. $8020 has no compare and reads $55.
        // $33 at $8030 fails the $99 compare and stays $33.
        game.code(0x10, 0xAA).code(0x20, 0x11).code(0x30, 0x33);

        NESGenieCartridge cart = new NESGenieCartridge(new ByteArrayInputStream(genie.build()));
        cart.insertCartridge(new NESGameCartridge(new ByteArrayInputStream(game.build())));
        NES nes = new NES(true);
        nes.insertCartridge(cart);
        nes.powerOn(true);
        // Long enough for the genie program to hand over and the game to copy its three bytes.
        nes.executeTimeSlice(0.01f);
        assertEquals(0x42, nes.mem.memory[0] & 0xFF);
        assertEquals(0x55, nes.mem.memory[1] & 0xFF);
        assertEquals(0x33, nes.mem.memory[2] & 0xFF);
        // After the hand-over, the NES reaches the game's own mapper.
        assertSame(cart.game.getMapper(), nes.mem.cartridge.getMapper());

        // The state keeps the game side and the codes.
        byte[] state = nes.saveState(false);
        NESGenieCartridge cart2 = new NESGenieCartridge(new ByteArrayInputStream(genie.build()));
        cart2.insertCartridge(new NESGameCartridge(new ByteArrayInputStream(game.build())));
        NES nes2 = new NES(true);
        nes2.insertCartridge(cart2);
        nes2.powerOn(true);
        // nes2 has not run its genie program, so $42 can come only from the restored codes.
        nes2.loadState(state, false);
        assertEquals(0x42, nes2.mem.read(0x8010));
    }
}
