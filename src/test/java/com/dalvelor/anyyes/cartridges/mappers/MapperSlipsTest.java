package com.dalvelor.anyyes.cartridges.mappers;

import static org.junit.Assert.*;

import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.TestROM;
import com.dalvelor.anyyes.cartridges.NESGameCartridge;
import java.io.ByteArrayInputStream;
import org.junit.Test;

public class MapperSlipsTest {

    static NES nes(TestROM rom) throws Exception {
        NES nes = new NES(true);
        nes.insertCartridge(new NESGameCartridge(new ByteArrayInputStream(rom.build())));
        nes.powerOn(true);
        return nes;
    }

    /**
     * $2006 takes the high byte first, then the low.
     */
    static void setVAddr(NES nes, int address) {
        nes.mem.write(0x2006, address >> 8);
        nes.mem.write(0x2006, address & 0xFF);
    }

    @Test
    public void mapper19PaletteReadRefillsTheBufferFromTheMirroredNametable() throws Exception {
        NES nes = nes(new TestROM(19, 2));
        nes.mem.write(0xC000, 0xE0);            // nametable mode on, $2000 on ciRAM page 0
        nes.mem.write(0xD800, 0xE1);            // $2C00 on ciRAM page 1
        setVAddr(nes, 0x2F00);
        nes.mem.write(0x2007, 0x5A);
        // The palette at $3F00 sits over nametable address $2F00.
        setVAddr(nes, 0x3F00);
        nes.mem.read(0x2007);                   // palette byte; the buffer gets $2F00 from under $3F00
        setVAddr(nes, 0x2000);
        // Nametable reads return the old buffer, so $5A can come only from the palette read's
        // refill.
        assertEquals(0x5A, nes.mem.read(0x2007));   // a nametable read returns the buffer
    }

    @Test
    public void mapper69RomAtSixThousandReadsAsAnUnsignedByte() throws Exception {
        TestROM rom = new TestROM(69, 2);
        rom.code(0x2000, 0x9A);                 // ROM bank 0 is mapped at $6000 from PRG offset $2000
        NES nes = nes(rom);
        // Command 8 makes the next $A000 write set the $6000 window.
        nes.mem.write(0x8000, 8);
        nes.mem.write(0xA000, 0x00);            // ROM, not RAM, at $6000
        // $9A must not come back sign-extended as a negative byte.
        assertEquals(0x9A, nes.mem.read(0x6000));
    }

    @Test
    public void mmc2AndMmc4LowLatchAtFeMapsTheC000Register() throws Exception {
        for (int mapper : new int[] {9, 10}) {
            TestROM rom = new TestROM(mapper, 2);
            rom.chr[0x1000] = 0x22;             // 4k CHR bank 1
            NES nes = nes(rom);
            NESMapper cart = nes.mem.cartridge.getMapper();
            nes.mem.write(0xB000, 0);           // $FD bank of $0000
            nes.mem.write(0xC000, 1);           // $FE bank of $0000
            // A fetch at $0FE8 in the $0000 pattern table triggers the $FE latch.
            nes.ppu.address_bus = 0x0FE8;
            cart.PPUTick();
            nes.ppu.address_bus = 0;
            cart.PPUTick();                     // the latch flips to $FE once the fetch moves on
            // Bank 1 gives $22. Through the $B000 register (bank 0) it would read 0.
            assertEquals(0x22, cart.readCHR(0));
        }
    }

    @Test
    public void mapper69IrqControlWithBitZeroClearDisablesTheIrq() throws Exception {
        NES nes = nes(new TestROM(69, 2));
        nes.mem.write(0x8000, 0x0D);
        nes.mem.write(0xA000, 0x81);            // IRQ and counter on
        nes.mem.write(0xA000, 0x80);            // IRQ off, counter still on
        // With IRQ off, the wrap must leave the line low.
        nes.mem.cartridge.getMapper().CPUTick();    // the counter wraps from 0 to $FFFF
        assertFalse(nes.cpu.irq_lines[1]);
    }

    @Test
    public void mapper5SixteenKModeHalvesTheEightKBankNumber() throws Exception {
        TestROM rom = new TestROM(5, 4);
        // Offset $4000 is 8k bank 2, which is 16k bank 1.
        rom.code(0x4000, 0x44);                 // 16k bank 1 = 8k banks 2 and 3
        // Reading $88 would mean the 8k number 2 was used as a 16k bank unhalved.
        rom.code(0x8000, 0x88);
        NES nes = nes(rom);
        nes.mem.write(0x5100, 1);               // PRG mode 1: two 16k windows
        // Bit 7 selects ROM; the bank number is 2.
        nes.mem.write(0x5115, 0x82);            // ROM, 8k bank 2
        assertEquals(0x44, nes.mem.read(0x8000));
    }

    @Test
    public void mapper232BlockRegisterAnswersAtA000() throws Exception {
        TestROM rom = new TestROM(232, 8);
        // With 4 pages of 16k per block, block 1 starts at 4 * 0x4000 = 0x10000.
        rom.code(4 * 0x4000, 0x55);             // page 0 of block 1
        NES nes = nes(rom);
        // Bits 3-4 pick the block: $08 >> 3 = 1.
        nes.mem.write(0xA000, 0x08);            // block 1
        assertEquals(0x55, nes.mem.read(0x8000));
    }

    @Test
    public void mapper66WriteAtSixThousandSwitchesNoBank() throws Exception {
        TestROM rom = new TestROM(66, 4);
        rom.code(0, 0x11);
        NES nes = nes(rom);
        // As a bank write, $11 would select 32k bank 1, whose first byte is 0.
        nes.mem.write(0x6000, 0x11);
        assertEquals(0x11, nes.mem.read(0x8000));
    }

    @Test
    public void mapper19CartRamReadsBackWhatWasWritten() throws Exception {
        NES nes = nes(new TestROM(19, 2));
        nes.mem.write(0x4800, 0x5A);
        assertEquals(0x5A, nes.mem.read(0x4800));
    }

    @Test
    public void mapper16And19KeepTheirBanksThroughASavedState() throws Exception {
        // Mapper 16 maps bank 1 at PRG offset $4000 (16k banks), mapper 19 at $2000 (8k banks).
        int[][] cases = {{16, 0x8008, 0x4000}, {19, 0xE000, 0x2000}};  // mapper, PRG register, bank 1
        for (int[] c : cases) {
            TestROM rom = new TestROM(c[0], 2);
            rom.code(c[2], 0x77);
            NES nes = nes(rom);
            nes.mem.write(c[1], 1);
            // A fresh machine, so the bank can come only from the loaded state.
            NES loaded = nes(rom);
            loaded.loadState(nes.saveState(false), false);
            loaded.mem.write(0x8000, 0);        // a CHR register write remaps every bank
            assertEquals(0x77, loaded.mem.read(0x8000));
        }
    }
}
