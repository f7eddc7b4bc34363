/*
 * Chooses the mapper implementation for a cartridge from its mapper_number, creating a fresh
 * instance on every call. Each supported number maps to exactly one class, and nothing is cached
 * or shared between cartridges.
 */
package com.dalvelor.anyyes.cartridges.mappers;

import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.anyyes.cartridges.NESCartridge;

public class MapperFactory {
    public static NESMapper getMapper(NESCartridge cart) {
        // Only the listed numbers are supported. Any other number, such as 6 or 8, reaches default
        // and throws a RuntimeException naming it, so callers loading a cartridge must be ready
        // for that failure.
        switch (cart.mapper_number) {
            case 0:
                return new Mapper0(cart);
            case 1:
                return new Mapper1(cart);
            case 2:
                return new Mapper2(cart);
            case 3:
                return new Mapper3(cart);
            case 4:
                // Mappers 4, 118 and 119 take an extra constructor flag, always passed as true
                // here.
                return new Mapper4(cart, true);
            case 5:
                return new Mapper5(cart);
            case 7:
                return new Mapper7(cart);
            case 9:
                return new Mapper9(cart);
            case 10:
                return new Mapper10(cart);
            case 11:
                return new Mapper11(cart);
            case 13:
                return new Mapper13(cart);
            case 16:
                return new Mapper16(cart);
            case 19:
                return new Mapper19(cart);
            case 28:
                return new Mapper28(cart);
            case 66:
                return new Mapper66(cart);
            case 69:
                return new Mapper69(cart);
            case 71:
                return new Mapper71(cart);
            case 118:
                return new Mapper118(cart, true);
            case 119:
                return new Mapper119(cart, true);
            case 140:
                return new Mapper140(cart);
            case 163:
                return new Mapper163(cart);
            case 228:
                return new Mapper228(cart);
            case 232:
                return new Mapper232(cart);
            default:
                throw new RuntimeException("Unsupported mapper: " + cart.mapper_number);
        }
    }
}
