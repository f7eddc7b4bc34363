/*
 * Emulates a mapper with three switchable 8KB PRG slots, a last slot fixed to the final bank,
 * eight 1KB CHR slots, an 8-bit up-counting IRQ and a VRC7SoundChip exposed through
 * getExpansionSoundChips. writePRGROM decodes exact addresses into bank, sound, mirroring and IRQ
 * changes. CPUTick advances the IRQ counter either on every CPU tick or through a scanline
 * prescaler. A sound write needs a $9010 write naming the register before the value is written to
 * $9030.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.audio.IExpansionSoundChip;
import com.dalvelor.anyyes.audio.chips.VRC7SoundChip;
import com.dalvelor.anyyes.cartridges.NESCartridge;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.SerializationInfo;

import java.io.IOException;

public class Mapper85 extends NESMapper {

    private int irq_counter = 0;
    private int irq_prescaler = 0;
    private int irq_reload = 0;
    private int sound_register = 0;
    private boolean irq_enabled = false;
    /**
     * Copied into irq_enabled on acknowledge, so the IRQ can stay armed after it is serviced.
     */
    private boolean irq_enabled_on_ack = false;
    /**
     * True counts every CPU tick; false counts through the 341-unit prescaler.
     */
    private boolean irq_mode = false;

    private final VRC7SoundChip sound;

    public Mapper85(NESCartridge cartridge) {
        super(cartridge, 1, true, true, false);
        sound = new VRC7SoundChip();
        mapPRG(8, 3, -1);
        mapCHR(8, 0, 0);
    }

    @Override
    public IExpansionSoundChip[] getExpansionSoundChips() {
        return new IExpansionSoundChip[] { sound };
    }

    @Override
    public final void writePRGROM(final int address, final int value) {
        switch (address) {
            // Six bits allow 64 banks of 8KB; larger bank numbers wrap through the modulo in
            // mapPRG.
            case 0x8000: mapPRG(8, 0, value & 0x3F); break;
            // Both offsets reach the same register, as do the later 0x08/0x10 pairs.
            case 0x8008: case 0x8010: mapPRG(8, 1, value & 0x3F); break;
            case 0x9000: mapPRG(8, 2, value & 0x3F); break;
            case 0x9010: sound_register = value; break;
            // Uses the register number stored by the last $9010 write.
            case 0x9030: sound.write(sound_register, value); break;

            case 0xA000: mapCHR(1, 0, value); break;
            case 0xA008: case 0xA010: mapCHR(1, 1, value); break;

            case 0xB000: mapCHR(1, 2, value); break;
            case 0xB008: case 0xB010: mapCHR(1, 3, value); break;

            case 0xC000: mapCHR(1, 4, value); break;
            case 0xC008: case 0xC010: mapCHR(1, 5, value); break;

            case 0xD000: mapCHR(1, 6, value); break;
            case 0xD008: case 0xD010: mapCHR(1, 7, value); break;

            case 0xE000:
                // Values 0-3 pass straight through as NESMapper mirroring modes; setMirroring
                // ignores them on four-screen carts.
                switch (value & 0x03) {
                    case 0:
                        setMirroring(0);
                        break;
                    case 1:
                        setMirroring(1);
                        break;
                    case 2:
                        setMirroring(2);
                        break;
                    case 3:
                        setMirroring(3);
                        break;
                }
                break;

            // Only stores the reload value and acknowledges; the counter picks the value up on
            // enable or on overflow.
            case 0xE008: case 0xE010: irq_reload = value; cartridge.nes.cpu.setIRQ(1, false); break;

            case 0xF000:
                // Bit 2 selects cycle mode, bit 1 enables, and bit 0 is the enable restored on
                // acknowledge; enabling reloads the counter and restarts the prescaler.
                irq_mode = (value & 0x04) != 0;
                irq_enabled = (value & 0x02) != 0;
                irq_enabled_on_ack = (value & 0x01) != 0;
                if (irq_enabled) {
                    irq_counter = irq_reload;
                    irq_prescaler = 341;
                }
                cartridge.nes.cpu.setIRQ(1, false);
                break;

            case 0xF008: case 0xF010:
        		// Acknowledge restores the enable saved from bit 0 of the last $F000 write.
        		irq_enabled = irq_enabled_on_ack;
        		cartridge.nes.cpu.setIRQ(1, false);
        		break;

            default:
                // Any other address is logged and otherwise ignored.
                System.out.println("MISS ON: " + Integer.toHexString(address));
                break;
        }
    }

    @Override
    public final void CPUTick() {
        if(irq_enabled) {
            if(irq_mode) {
                irq_counter++;
                if(irq_counter == 256) {
                    irq_counter = irq_reload;
                    cartridge.nes.cpu.setIRQ(1, true);
                }
            }else {
                // Scanline mode uses 3 units per tick against 341 per step. Adding 341 back
                // instead of resetting carries the remainder, so starting from 341 the first count
                // comes on tick 114 and leaves 340, giving steps of 113 or 114 ticks.
                irq_prescaler -= 3;
                if(irq_prescaler <= 0) {
                    irq_prescaler += 341;
                    irq_counter++;
                    if(irq_counter == 256) {
                        irq_counter = irq_reload;
                        cartridge.nes.cpu.setIRQ(1, true);
                    }
                }
            }
        }
    }

    @Override
    public void serialization(SerializationInfo info) throws IOException {
        // This order must stay fixed for saved states to load back.
        super.serialization(info);
        irq_counter = ByteSerializer.serializationInt(info, irq_counter);
        irq_prescaler = ByteSerializer.serializationInt(info, irq_prescaler);
        irq_reload = ByteSerializer.serializationInt(info, irq_reload);
        sound_register = ByteSerializer.serializationInt(info, sound_register);
        irq_enabled = ByteSerializer.serializationBoolean(info, irq_enabled);
        irq_enabled_on_ack = ByteSerializer.serializationBoolean(info, irq_enabled_on_ack);
        irq_mode = ByteSerializer.serializationBoolean(info, irq_mode);
    }
}
