package com.dalvelor.anyyes.video;

import com.dalvelor.anyyes.NES;
import com.dalvelor.anyyes.NESMapper;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.util.BitUtil;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class NESPPU implements IMemRW, IByteSerialize {

    public static final int MIRROR_VERTICAL = 0;
    public static final int MIRROR_HORIZONTAL = 1;
    public static final int MIRROR_ONE_SCREEN_LOW = 2;
    public static final int MIRROR_ONE_SCREEN_HIGH = 3;
    public static final int MIRROR_FOUR_SCREEN = 4;

    public final NES nes;
    public NESMapper mapper;

    /**
     * Palette memory of 32 bytes, indexed by address & 0x1F after read and write fold the sprite
     * backdrop mirrors.
     */
    public final int[] cgRAM;
    public final int[] oamMem; // 64 sprites of 4 bytes each: (Y pos), (Tile index), (Attributes), (X pos)

    /**
     * Byte index into oamMem; writeOAM advances it modulo 256.
     */
    public int oam_address;
    /**
     * Holds the byte fetched by the previous register 7 read, which the CPU gets on the next
     * non-palette read.
     */
    public int vram_buffer;

    /**
     * One entry per pixel, row-major as scanline*256+x, holding the 0..63 color index plus
     * emphasis*64; scanlinePOST swaps it for the array the TV returns.
     */
    int[] vbuffer;
    /**
     * Set by every register access, passed to the TV at frame end, then cleared.
     */
    boolean dirty = true;
    /**
     * Frame counter for frame skipping; with rend_skip n, only frames where rend_cycle%(n+1)==0
     * draw pixels.
     */
    public int rend_cycle = 0;
    public int rend_skip = 0;
    public boolean skipping_render;

    /**
     * Palette table row selected by the three emphasis bits of the mask register.
     */
    int[] pal2rgb;

    /**
     * True when either background or sprite display is enabled; it gates scrolling, sprite
     * evaluation and OAM write blocking.
     */
    public boolean is_rendering;

    // Registers
    int fx;
    final Ctrl ctrl;
    final Mask mask;
    final Status status;
    /**
     * v_addr is the live VRAM/scroll address, and t_addr is the staging copy filled by registers
     * 0, 5 and 6. hUpdate copies t_addr into v_addr at dot 257, and vUpdate does so on pre-render
     * dots 280..304.
     */
    final Addr v_addr;
    final Addr t_addr;

    /**
     * Sprite slots per line, 8 by default; evalSprites still sets overflow at the ninth sprite
     * whatever the limit.
     */
    int sprite_limit;

    /**
     * oam holds the sprites drawn on the current line; s_oam is filled by evalSprites and copied
     * into oam at dot 321.
     */
    Sprite[] oam;
    Sprite[] s_oam;

    /**
     * Last value on the data bus; read_register returns it, so reads of registers other than 2, 4
     * and 7 give the last written or read value.
     */
    int ppu_bus;
    /**
     * Write toggle shared by registers 5 and 6; reading register 2 clears it.
     */
    boolean read_latch;

    /**
     * Address set on one dot and read on the next by the fetch pipeline.
     */
    public int address_bus;

    public int scanline, dot;
    public boolean frame_odd;

    /**
     * Tile fetch results latched until loadShiftReg moves them into the shift registers.
     */
    int nt, at, bg_l, bg_h;

    /**
     * bg shifters are 16 bits, with the current tile in the high byte and the next tile in the low
     * byte; attribute shifters refill one bit per dot from at_latch.
     */
    int at_shift_l, at_shift_h;
    int bg_shift_l, bg_shift_h;

    boolean at_latch_l, at_latch_h;

    /**
     * Builds the register objects before calcMaskValues, which reads mask. Then setSpriteLimit(8)
     * allocates the slots, because sprite_limit starts at 0. mapper is left null.
     */
    public NESPPU(NES nes){
        this.nes = nes;
        cgRAM = new int[0x20];
        oamMem = new int[0x100];
        ctrl = new Ctrl(0x0);
        mask = new Mask(0x0);
        status = new Status(0x0);
        v_addr = new Addr(0x0);
        t_addr = new Addr(0x0);
        calcMaskValues();
        vbuffer = new int[61440];
        setSpriteLimit(8);
    }

    /**
     * Keeps the first min(old, new) slot objects and allocates fresh ones for any extra. For
     * example, 8 -> 16 keeps 8 and adds 8 to each array, while 16 -> 8 drops slots 8..15. Asking
     * for the current limit does nothing.
     */
    public final void setSpriteLimit(int lim){
        if (sprite_limit == lim) return;
        Sprite[] noam = new Sprite[lim];
        Sprite[] ns_oam = new Sprite[lim];
        int c = Math.min(lim, sprite_limit);
        for (int i=0; i<c; i++){
            noam[i] = oam[i];
            ns_oam[i] = s_oam[i];
        }
        int create = lim-c;
        if (create > 0)
            for (int i=c; i<lim; i++){
                noam[i] = new Sprite();
                ns_oam[i] = new Sprite();
            }
        oam = noam;
        s_oam = ns_oam;
        sprite_limit = lim;
    }

    /**
     * Raw register 0 value plus fields that setValues splits out. n is 0..3, and s and b are 0/1
     * so they can be multiplied by 0x1000. i, h, p and v keep their bit in place, so only zero
     * versus nonzero matters. setValues must follow any change to value.
     */
    public class Ctrl{
        public int value;

        public int n, i, s, b, h, p, v;

        public Ctrl(int value){
            this.value = value;
        }

        public void setValues(){
            n = value & 3;
            i = value & 4;
            s = (value & 8) >> 3;
            b = (value &16) >> 4;
            h = value & 32;
            p = value & 64;
            v = value & 128;
        }
    }

    /**
     * Raw register 1 value. emphasis_add equals getEmphasis()*64; for example, value 0xA0 gives
     * emphasis 5 and emphasis_add 320, placing emphasis above the 0..63 color index in vbuffer.
     */
    public class Mask{
        private int value;

        public int bg, bg_left;
        public int sprite, sprite_left;
        public int gray;
        public int emphasis_add;

        public Mask(int value){
            this.value = value;
        }

        public final void setValues(){
            gray = value & 1;
            bg_left = value & 2;
            sprite_left = value & 4;
            bg = value & 8;
            sprite = value & 16;
            emphasis_add = (value&224)<<1;
        }

        public final int getEmphasis(){
            return (value&224)>>5;
        }
    }

    /**
     * Status register with overflow, sprite-0 hit and vblank at masks 32, 64 and 128; read2002
     * exposes these top three bits.
     */
    public class Status{
        public int value;

        public Status(int value){
            this.value = value;
        }

        public final void setSpriteOF(int v){
            value=BitUtil.setByteFlag(value, 32, v);
        }

        public final void setSpriteHit(int v){
            value=BitUtil.setByteFlag(value, 64, v);
        }

        public final void setVBlank(int v){
            value=BitUtil.setByteFlag(value, 128, v);
        }
    }

    /**
     * 15-bit scroll address: coarse X in bits 0-4, coarse Y in bits 5-9, nametable in bits 10-11,
     * fine Y in bits 12-14. getAddr gives the 14-bit memory address, and setL/setH write the low 8
     * and high 7 bits.
     */
    public class Addr{
        private int value = 0;

        public Addr(int value){

        }

        public final void setAddr(int v){
            value=BitUtil.setBytePortion(value, 0x3FFF, v, 0x00);
        }

        public final int getAddr(){
            return value&0x3FFF;
        }

        public final void setR(int v){
            value=BitUtil.setBytePortion(value, 0x7FFF, v, 0x00);
        }

        public final int getR(){
            return value&0x7FFF;
        }

        public final void setCX(int v){
            value=BitUtil.setBytePortion(value, 0x001F, v, 0x00);
        }

        public final int getCX(){
            return value&0x001F;
        }

        public final void setCY(int v){
            value=BitUtil.setBytePortion(value, 0x03E0, v, 0x05);
        }

        public final int getCY(){
            return (value&0x03E0)>>0x05;
        }

        public final void setNT(int v){
            value=BitUtil.setBytePortion(value, 0x0C00, v, 0x0A);
        }

        public final int getNT(){
            return (value&0x0C00)>>0x0A;
        }

        public final void setFY(int v){
            value=BitUtil.setBytePortion(value, 0x7000, v, 0x0C);
        }

        public final int getFY(){
            return (value&0x7000)>>0x0C;
        }

        public final void setL(int v){
            value=BitUtil.setBytePortion(value, 0x00FF, v, 0x00);
        }

        public final int getL(){ 
            return (value&0x00FF);
        }

        public final void setH(int v){
            value=BitUtil.setBytePortion(value, 0x7F00, v, 0x08);
        }

        public final int getH(){
            return (value&0x7F00)>>0x08;
        }
    }

    /**
     * One sprite slot; id is the OAM index 0..63, or 0x40 when clearOAM marked it empty; data_l
     * and data_h are the two pattern bit planes.
     */
    public class Sprite{
        public int id, x, y, tile, attr, data_l, data_h;

        public final void copyFrom(Sprite k){
            id = k.id;
            x = k.x;
            y = k.y;
            tile = k.tile;
            attr = k.attr;
            data_l = k.data_l;
            data_h = k.data_h;
        }
    }

    private final int spriteHeight(){
        return ((ctrl.h!=0)?16:8);
    }

    /**
     * Nametable byte address from the low 12 bits of v; for example, v = 0x0C25 gives 0x2C25.
     */
    private final int getNTAddress(){
        return 0x2000|(v_addr.getR()&0x0FFF);
    }

    /**
     * Each attribute byte covers 4x4 tiles; for example, NT 1, coarse Y 10 and coarse X 13 give
     * 0x23C0|0x400|0x10|3 = 0x27D3.
     */
    private final int getATAddress(){
        return 0x23C0|((v_addr.getNT()<<10)&0xFFFF)|(((v_addr.getCY()/4)<<3)&0xFFFF)|(v_addr.getCX()/4);
    }

    /**
     * Low bit plane of the background tile row; the high plane is 8 bytes further, added on dot%8
     * == 7.
     */
    private final int getBGAddress(){
        return (ctrl.b*0x1000)+(nt*16)+(v_addr.getFY());
    }

    /**
     * Only the low byte is replaced, because the high byte holds the tile still being shifted out.
     */
    private final void loadShiftReg(){
        bg_shift_l = (bg_shift_l&0xFF00)|(bg_l&0xFF);
        bg_shift_h = (bg_shift_h&0xFF00)|(bg_h&0xFF);
        at_latch_l = (at&0x01)!=0;
        at_latch_h = (at&0x02)!=0;
    }

    /**
     * At coarse X 31, XOR with 0x41F clears coarse X and flips nametable bit 10, moving to the
     * horizontally adjacent nametable.
     */
    private final void hScroll(){
        if (!is_rendering) return;
        if (v_addr.getCX() == 31) v_addr.setR((v_addr.getR()^0x41F)&0x7FFF);
        else v_addr.setCX((v_addr.getCX()+1)&0x1F);
    }

    /**
     * Copies coarse X and the horizontal nametable bit (mask 0x41F) from t.
     */
    private final void hUpdate(){
        if (!is_rendering) return;
        v_addr.setR((v_addr.getR()&~0x41F)|(t_addr.getR()&0x41F));
    }

    /**
     * Fine Y counts 0..7, then coarse Y steps. Row 29 is the last of 30 tile rows, so it wraps and
     * flips the vertical nametable bit. Row 31 is only reachable through scroll writes, and it
     * wraps without the flip.
     */
    private final void vScroll(){
        if (!is_rendering) return;
        if (v_addr.getFY() < 7)
            v_addr.setFY((v_addr.getFY()+1)&7);
        else {
            v_addr.setFY(0);

            if (v_addr.getCY() == 31)
                v_addr.setCY(0);
            else if (v_addr.getCY() == 29) {
                v_addr.setCY(0);
                v_addr.setNT(v_addr.getNT()^2);
            }
            else 
                v_addr.setCY((v_addr.getCY()+1)%32);
        }
    }

    /**
     * Copies fine Y, coarse Y and the vertical nametable bit (mask 0x7BE0) from t.
     */
    private final void vUpdate(){
        if (!is_rendering) return;
        v_addr.setR((v_addr.getR()&~0x7BE0)|(t_addr.getR()&0x7BE0));
    }

    // Read/write to PPU memory
    @Override
    public final int read(int address){
        // 0000-1FFF are pattern tables and 2000-3EFF are nametables, both owned by the mapper;
        // 3F00-3FFF are palette.
        if (address <= 0x1FFF) 
            return mapper.readCHR(address);
        else if (address <= 0x3EFF)
            return mapper.readNT(address);
        else if (address <= 0x3FFF){
            // Matches only 0x10, 0x14, 0x18 and 0x1C within a palette row, folding them onto
            // 0x00..0x0C; for example, 0x3F14 reads 0x3F04.
            if ((address&0x13)==0x10) address = (address&~0x10)&0x3FFF;
            // Grayscale keeps only bits 4-5 of the color index.
            return cgRAM[address & 0x1F] & ((mask.gray!=0)?0x30:0xFF);
        }
        System.out.println("RETURNING ZERO");
        return 0;
    }

    @Override
    public final void write(int address,int value){
        if (address <= 0x1FFF)
            mapper.writeCHR(address, value);
        else if (address <= 0x3EFF)
            mapper.writeNT(address, value);
        else if (address <= 0x3FFF){
            if ((address&0x13)==0x10) address = (address&~0x10)&0x3FFF;
            cgRAM[address & 0x1F] = value;
        }
    }

    /**
     * Steps v by 1 or by 32 (one row) according to ctrl.i, wrapped to 14 bits, and reports any A12
     * rising edge.
     */
    private final void incV(){
        int old = v_addr.getAddr();
        int novp = (old + ((ctrl.i==0)?1:32))&0x3FFF;
        v_addr.setAddr(novp);
        sendA12Clock(old, novp);
    }

    // Memory access and read/write
    public final int read_register(int index){
        dirty = true;
        switch (index){
            case 2: read2002(); break;
            case 4: read2004(); break;
            // Non-palette reads are delayed by one access through vram_buffer. Palette reads
            // return at once, while the buffer is refilled from the nametable at the same address.
            case 7: {
                int pbuf = vram_buffer;
                int va = v_addr.getAddr();
                vram_buffer = read(va);
                if (va <= 0x3EFF){
                    ppu_bus = pbuf;
                }else{
                    ppu_bus = vram_buffer;
                    vram_buffer = mapper.readNT(va);
                }
                incV();
                break;
            }
            
        }
        return ppu_bus;
    }

    /**
     * Outside rendering lines, this returns the addressed OAM byte. During rendering, the result
     * depends on the dot: 0xFF before 64, 0 up to 255, 0xFF up to 319, then the OAM byte.
     */
    public final void read2004(){
        if (!is_rendering || (scanline >= 240 && scanline != 261))
            ppu_bus = oamMem[oam_address]&0xFF;
        else if (dot < 0x40)
            ppu_bus = 0xFF;
        else if (dot < 0x100)
            ppu_bus = 0;
        else if (dot < 0x140)
            ppu_bus = 0xFF;
        else
            ppu_bus = oamMem[oam_address]&0xFF;
    }

    /**
     * Every write also loads the data bus, which later reads of write-only registers return.
     */
    public final void write_register(int index,int val){
        ppu_bus = val;
        dirty = true;
        switch (index){
            case 0: {
                // The nametable select bits go into t immediately, taking effect at the next
                // hUpdate or vUpdate.
                ctrl.value = val;
                ctrl.setValues();
                t_addr.setNT(ctrl.n);
                break;
            }
            case 1: {
                mask.value = val;
                calcMaskValues();
                break;
            }
            case 3:{
                oam_address = val;
                break;
            }
            case 4:{
                writeOAM(val);
                break;
            }
            case 5:{
                // For example, writing 0x7D then 0x5E gives fx 5 and coarse X 15, then fine Y 6
                // and coarse Y 11.
                if (!read_latch) {
                    fx = val&7;
                    t_addr.setCX(val>>3);
                }else{
                    t_addr.setFY(val&7);
                    t_addr.setCY(val>>3);
                }
                read_latch = !read_latch;
                break;
            }
            case 6:{
                // The first write takes 6 bits, so bit 14 of t is cleared. The second completes t
                // and copies it into v; for example, 0x21 then 0x08 gives v = 0x2108.
                if (!read_latch)
                    t_addr.setH(val&0x3F);
                else {
                    int old = v_addr.getR();
                    t_addr.setL(val);
                    int nva = t_addr.getR();
                    v_addr.setR(nva);
                    sendA12Clock(old, nva);
                }
                    read_latch = !read_latch;
                    break;
            }
            case 7:{
                write(v_addr.getAddr(),val);
                incV();
                break;
            }
        }
    }

    /**
     * Must run after any change to mask.value; otherwise the split fields, pal2rgb and
     * is_rendering go stale.
     */
    private final void calcMaskValues(){
        mask.setValues();
        pal2rgb = NESPalette.PALETTE[mask.getEmphasis()];
        is_rendering = mask.bg != 0 || mask.sprite != 0;
    }

    // Reading $2002 at scanline 241 (post-render), dot 1, 2 or 3 suppresses the pending NMI
    private final void read2002(){
        // At dot 1, vblank is cleared before status is copied to the bus, so this read returns it
        // clear.
        if (scanline == 0xF1) {
            switch (dot){
                case 1: 
                    status.setVBlank(0);
                    nes.cpu.setNMI(false);
                    break;
                case 2:
                case 3:
                    nes.cpu.setNMI(false);
            }
        }
        read_latch = false;
        // The top three bits come from status and the low five bits keep the bus value.
        ppu_bus = (ppu_bus&0x1F)|(status.value&0xE0);
        status.setVBlank(0);
    }

    private final void writeOAM(int val){
        if (is_rendering && (scanline < 240 || scanline == 261)) return;
        oamMem[oam_address] = val;
        oam_address = (oam_address+1)&0xFF;
    }

    int last = 0;
    
    // Clocks the mapper's scanline counter on a rising edge of PPU address line A12
    private final void sendA12Clock(int old, int nw){
            // A12 is bit 0x1000. For example, 0x0FFF -> 0x1000 clocks the mapper, while 0x1000 ->
            // 0x1020 does not.
            if (((old&0x1000) == 0) && ((nw&0x1000)!= 0)){
                nes.mem.cartridge.getMapper().signalScanline();
                return;
            }
        
    }

    private final void clearOAM(){
        // id 0x40 marks a slot empty, so renderPixel skips it; the other fields get filler values.
        for (int i=0; i<sprite_limit; i++) {
            s_oam[i].id = 0x40;
            s_oam[i].y = 0xFF;
            s_oam[i].tile = 0xFF;
            s_oam[i].attr = 0xFF;
            s_oam[i].x = 0xFF;
            s_oam[i].data_l = 0;
            s_oam[i].data_h = 0;
        }
    }

    private final void evalSprites(){
        if (!is_rendering) return;
        int c = -1;
        for (int i=0; i<0x40; i++){
            int ry = (scanline == 0x105)?-1:scanline;
            int oi = i<<2;
            int d = ry-oamMem[oi];
            if (d >= 0 && d < spriteHeight()){
                // A Y of 0xFF is never selected, which is why reset's 0xFF fill hides all sprites.
                if (oamMem[oi]==0xFF) continue;
                c++;
                // The ninth in-range sprite sets overflow; collection stops once sprite_limit
                // slots are filled.
                if (c == 8)
                    status.setSpriteOF(1);
                if (c == sprite_limit) return;
                s_oam[c].id = i;
                s_oam[c].y = oamMem[oi];
                s_oam[c].tile = oamMem[oi+1];
                s_oam[c].attr = oamMem[oi+2];
                s_oam[c].x = oamMem[oi+3];
            }
        }
    }

    private final void loadSprites(){
        for (int i=0; i<sprite_limit; i++){
            oam[i].copyFrom(s_oam[i]);
            int addr;
            // For 8x16 sprites, tile bit 0 selects the pattern table and the even tile number is
            // the top half.
            if (spriteHeight() == 16){
                addr = ((oam[i].tile&1)*0x1000)+((oam[i].tile&~1)*16);
            }else{
                addr=(ctrl.s*0x1000)+(oam[i].tile*16);
            }
            int sprite_y = (scanline - oam[i].y)%spriteHeight();
            if ((oam[i].attr&0x80)!=0) sprite_y ^= spriteHeight()-1;
            // Rows 8-15 skip the first tile's high plane into the second tile; for example, row 10
            // gives offset 10+8 = 18, which is row 2 of the next tile.
            addr+=sprite_y + (sprite_y&8);
            oam[i].data_l = read(addr);
            oam[i].data_h = read(addr+8);
        }
    }

    private final void renderPixel(){
        int x = dot-2;
        // The shift registers advance on every call, even when nothing is drawn, to keep the fetch
        // pipeline aligned.
        if (skipping_render || scanline >= 240 || x < 0 || x >= 256){
            bg_shift_l<<=1;
            bg_shift_h<<=1;
            at_shift_l = (at_shift_l<<1)|(at_latch_l?1:0);
            at_shift_h = (at_shift_h<<1)|(at_latch_h?1:0);
            return;
        }
        int palette = 0;
        int obj_palette = 0;
        boolean obj_priority = false;
        if (mask.bg != 0 && (mask.bg_left != 0 || x >= 8)){
            // Takes bit 15-fx of the 16-bit background shifters. Pixel value 0 is transparent and
            // keeps attribute bits off, so it shows the backdrop.
            palette = (BitUtil.getByteFlag(bg_shift_h, 15-fx)<<1)|(BitUtil.getByteFlag(bg_shift_l, 15-fx));
            if (palette != 0)
                palette |= ((BitUtil.getByteFlag(at_shift_h, 7-fx)<<1)|(BitUtil.getByteFlag(at_shift_l, 7-fx)))<<2;
        }
        if (mask.sprite != 0 && (mask.sprite_left != 0 || x >= 8))
            for (int i=sprite_limit-1; i >= 0; i--){
                if (oam[i].id == 0x40) continue;
                // Sprites left of x wrap to large values and fail the < 8 test.
                int sprite_x = (x-oam[i].x)&0xFFFF;
                if (sprite_x >= 8) continue;
                int sh = sprite_x;
                if ((oam[i].attr&0x40) != 0) sh ^= 7;
                int s_palette = ((BitUtil.getByteFlag(oam[i].data_h, 7-sh))<<1)|BitUtil.getByteFlag(oam[i].data_l, 7-sh);
                if (s_palette == 0) continue;
                // Sprite-0 hit needs both sprite 0 and the background opaque, and never occurs at
                // x 255.
                if (oam[i].id == 0 && palette != 0 && x != 255)
                    status.setSpriteHit(1);
                s_palette |= (oam[i].attr&3)<<2;
                // Adding 16 moves sprite colors to the second palette half, 0x3F10 onward.
                obj_palette = s_palette + 16;
                obj_priority = (oam[i].attr&0x20) != 0;
            }
        // The sprite shows when the background is transparent or when attribute bit 5 (behind
        // background) is clear.
        if (obj_palette != 0 && (palette == 0 || !obj_priority))
            palette = obj_palette;
        // With rendering off, the backdrop color at 0x3F00 is drawn.
        vbuffer[(scanline*256)+x] = mask.emphasis_add + (read(0x3F00 + ((is_rendering)?palette:0))%64);
        bg_shift_l<<=1;
        bg_shift_h<<=1;
        at_shift_l = (at_shift_l<<1)|(at_latch_l?1:0);
        at_shift_h = (at_shift_h<<1)|(at_latch_h?1:0);
    }

    private final void scanlineVISIBLE(boolean pre){
        // Pixels are drawn on dots 2..255, and dots 322..337 prefetch the first two tiles of the
        // next line. Fetches repeat every 8 dots: nametable, attribute, low plane, high plane,
        // then coarse X increments on the dot%8 == 0 read.
        if ((dot >= 2 && dot <= 255) || (dot >= 322 && dot <=337)){
            renderPixel();
            switch (dot%8){
                case 0:{
                    bg_h = read(address_bus);
                    hScroll();
                    break;
                }
                case 1: {
                    address_bus = getNTAddress();
                    loadShiftReg();
                    break;
                }
                case 2: nt = read(address_bus); break;
                case 3: address_bus = getATAddress(); break;
                case 4: {
                    at = read(address_bus);
                    // Picks the 2-bit quadrant: coarse Y bit 1 selects the lower half and coarse X
                    // bit 1 the right half. For example, CY 2 and CX 3 give bits 6-7.
                    if ((v_addr.getCY()&2)!=0) at>>=4;
                    if ((v_addr.getCX()&2)!=0) at>>=2;
                    break;
                }
                case 5: address_bus = getBGAddress(); break;
                case 6: bg_l = read(address_bus); break;
                case 7: address_bus=(address_bus+8)&0xFFFF; break;
            }
        }else if (dot >= 0x118 && dot <= 0x130){
            if (pre) vUpdate();
        }else{
            switch (dot){
                // Dot 1 empties the secondary sprite list; the pre-render line also clears
                // overflow, sprite-0 hit and vblank.
                case 0x01: {
                    clearOAM();
                    if (pre) {
                        status.setSpriteOF(0);
                        status.setSpriteHit(0);
                    }
                    address_bus = getNTAddress();
                    if (pre) status.setVBlank(0);
                    break;
                }
                // Dot 256 reads the last high plane and steps vertical scroll once per line.
                case 0x100: {
                    renderPixel();
                    bg_h = read(address_bus);
                    vScroll();
                    break;
                }
                // Dot 257 evaluates sprites for the next line and reloads horizontal scroll from
                // t.
                case 0x101:{
                    evalSprites();
                    renderPixel();
                    loadShiftReg();
                    hUpdate();
                    break;
                }
                case 0x108:
                    // Dot 264 clocks the mapper's scanline counter while rendering.
                    if (is_rendering) nes.mem.cartridge.getMapper().signalScanline();
                     break;
                // Dot 321 fetches pattern data for the sprites chosen at dot 257.
                case 0x141: loadSprites(); address_bus = getNTAddress(); break;
                case 0x154:{
                    // Odd frames skip a dot on the pre-render line while rendering
                    if (pre && is_rendering && frame_odd){
                        dot++;
                    }
                }
                // Dots 338 and 339 repeat a nametable address and fetch.
                case 0x152: nt = read(address_bus); break;
                case 0x153: address_bus=getNTAddress(); break;
            }
        }
    }

    private final void scanlinePOST(){
        if (dot != 0) return;
        if (skipping_render) dirty = false;
        if (nes.hasTV()) vbuffer = nes.tv.submitNESFrame(vbuffer, dirty);
        dirty = false;
    }

    private final void scanlineNMI(){
        if (dot == 1)
            status.setVBlank(1);
        else if (dot == 3 && ctrl.v != 0 && (status.value&128) != 0)
            nes.cpu.setNMI(true);
    }

    public final void cycle(){
        // The position advances before processing, so each call handles the new dot.
        if (++dot > 0x154){
            dot %= 0x155;
            if (++scanline > 0x105){
                scanline = 0;
                frame_odd = !frame_odd;
                // Uses rend_cycle before incrementing it; for example, with rend_skip 1, frames 0,
                // 1, 2 give skipping false, true, false.
                skipping_render = rend_cycle%(rend_skip+1) != 0;
                rend_cycle++;
            }
        }
        if (scanline <= 0xEF)
           scanlineVISIBLE(false);
        else if (scanline == 0xF0)
           scanlinePOST();
        else if (scanline == 0xF1)
           scanlineNMI();
        else if (scanline == 0x105)
           scanlineVISIBLE(true);
        // Let mappers that request it update on every PPU cycle
        if (mapper.ppu_tick) {
            mapper.PPUTick();
        }
    }

    /**
     * Clears control, mask and status and recomputes their derived fields. It fills OAM with 0xFF
     * so no sprite matches, and loads a fixed 32-entry palette. v, t and fx are left untouched.
     */
    public final void reset(){
        frame_odd=false;
        scanline=dot=0;
        ctrl.value = mask.value = status.value = 0;
        calcMaskValues();
        ctrl.setValues();
        read_latch = false;
        Arrays.fill(vbuffer, 0);
        Arrays.fill(oamMem,255);
        int[] BOOT_PALETTE = {0x09,0x01,0x00,0x01,
                            0x00,0x02,0x02,0x0D,
                            0x08,0x10,0x08,0x24,
                            0x00,0x00,0x04,0x2C,
                            0x09,0x01,0x34,0x03,
                            0x00,0x04,0x00,0x14,
                            0x08,0x3A,0x00,0x02,
                            0x00,0x20,0x2C,0x08
        };
        for (int i=0; i<BOOT_PALETTE.length; i++)
            cgRAM[i] = BOOT_PALETTE[i];
    }

    /**
     * cycle() uses this field for per-dot ticks, while A12 and scanline signals go to
     * nes.mem.cartridge.getMapper().
     */
    public void changeMapper(NESMapper mapper){
        this.mapper = mapper;
    }

    // Serialization -----------------------------------------------------------------------------------------------

    @Override
    public void serialize(DataOutputStream stream) throws IOException{
        ByteSerializer.serializeIntArray(stream, cgRAM);
        ByteSerializer.serializeIntArray(stream, oamMem);
        ByteSerializer.serializeInt(stream, oam_address);
        ByteSerializer.serializeInt(stream, vram_buffer);
        ByteSerializer.serializeInt(stream, ctrl.value);
        ByteSerializer.serializeInt(stream, mask.value);
        ByteSerializer.serializeInt(stream, status.value);
        ByteSerializer.serializeInt(stream, v_addr.value);
        ByteSerializer.serializeInt(stream, t_addr.value);
        ByteSerializer.serializeInt(stream, fx);
        ByteSerializer.serializeInt(stream, scanline);
        ByteSerializer.serializeInt(stream, dot);
        ByteSerializer.serializeBoolean(stream, frame_odd);
        ByteSerializer.serializeInt(stream, nt);
        ByteSerializer.serializeInt(stream, at);
        ByteSerializer.serializeInt(stream, bg_l);
        ByteSerializer.serializeInt(stream, bg_h);
        ByteSerializer.serializeInt(stream, at_shift_l);
        ByteSerializer.serializeInt(stream, at_shift_h);
        ByteSerializer.serializeInt(stream, bg_shift_l);
        ByteSerializer.serializeInt(stream, bg_shift_h);
        ByteSerializer.serializeBoolean(stream, at_latch_l);
        ByteSerializer.serializeBoolean(stream, at_latch_h);
        ByteSerializer.serializeInt(stream, address_bus);
        ByteSerializer.serializeInt(stream, ppu_bus);
        ByteSerializer.serializeBoolean(stream, read_latch);
        ByteSerializer.serializeInt(stream, sprite_limit);
    }
    
    @Override
    public void deserialize(DataInputStream stream) throws IOException{
        ByteSerializer.deserializeIntArray(stream, cgRAM);
        ByteSerializer.deserializeIntArray(stream, oamMem);
        oam_address = ByteSerializer.deserializeInt(stream);
        vram_buffer = ByteSerializer.deserializeInt(stream);
        ctrl.value = ByteSerializer.deserializeInt(stream);
        mask.value = ByteSerializer.deserializeInt(stream);
        status.value = ByteSerializer.deserializeInt(stream);
        v_addr.value = ByteSerializer.deserializeInt(stream);
        t_addr.value = ByteSerializer.deserializeInt(stream);
        fx = ByteSerializer.deserializeInt(stream);
        scanline = ByteSerializer.deserializeInt(stream);
        dot = ByteSerializer.deserializeInt(stream);
        frame_odd = ByteSerializer.deserializeBoolean(stream);
        nt = ByteSerializer.deserializeInt(stream);
        at = ByteSerializer.deserializeInt(stream);
        bg_l = ByteSerializer.deserializeInt(stream);
        bg_h = ByteSerializer.deserializeInt(stream);
        at_shift_l = ByteSerializer.deserializeInt(stream);
        at_shift_h = ByteSerializer.deserializeInt(stream);
        bg_shift_l = ByteSerializer.deserializeInt(stream);
        bg_shift_h = ByteSerializer.deserializeInt(stream);
        at_latch_l = ByteSerializer.deserializeBoolean(stream);
        at_latch_h = ByteSerializer.deserializeBoolean(stream);
        address_bus = ByteSerializer.deserializeInt(stream);
        ppu_bus = ByteSerializer.deserializeInt(stream);
        read_latch = ByteSerializer.deserializeBoolean(stream);
        int lim = ByteSerializer.deserializeInt(stream);
        setSpriteLimit(lim);
        calcMaskValues();
        ctrl.setValues();
    }
}
