/*
 * Emulates a 6502-family processor one instruction at a time and counts clock cycles as it goes.
 * executeInstruction first services a pending NMI or IRQ. dispatchInstruction then fetches and
 * decodes an opcode through the working counter upc and runs it against IMemRW. Finally a jump or
 * a pending branch offset decides the new pc. Every access through rd or wr, and every explicit
 * tk, adds one cycle to cycles_elapsed, which executeTimeSlice turns into elapsed time using the
 * rate from setClockSpeed. Registers, flags, IRQ lines and the one-instruction interrupt delays
 * are plain fields that serialize and deserialize handle in one fixed order.
 */
package com.dalvelor.emucore.cpu.mos6502;

import com.dalvelor.emucore.ICPUCall;
import com.dalvelor.emucore.IMemRW;
import com.dalvelor.emucore.cpu.exceptions.OpcodeNotFoundException;
import com.dalvelor.util.serialize.ByteSerializer;
import com.dalvelor.util.serialize.IByteSerialize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CPU6502 implements IByteSerialize {

    /**
     * Bus for every fetch, operand, stack and vector access. Accesses made through rd and wr cost
     * one tick each; the helpers that call read or write directly add no tick, so their callers
     * add tk() themselves.
     */
    public final IMemRW memory;

    /**
     * Kept only so that setClockSpeed can derive time_per_cycle from it.
     */
    float clock_speed;
    /**
     * Reciprocal of clock_speed, for example 2.0e6 gives 5.0e-7 per cycle. It stays 0 until
     * setClockSpeed runs, and with 0 the loop in executeTimeSlice never advances, so setClockSpeed
     * must be called first.
     */
    float time_per_cycle;

    /**
     * Reset to 0 at the start of each executeInstruction. After the call it holds the ticks of
     * that one instruction, including any interrupt entry done before it.
     */
    public int cycles_elapsed;


    // Whether the cycle is odd or even. Used in hardware with even/odd clock
    // cycles
    public boolean cycle_odd = false;

    /**
     * Bit masks within p, tested with getFlag and changed with setFlag.
     */
    public static final int FLAG_NEGATIVE = 0x80;
    public static final int FLAG_OVERFLOW = 0x40;
    public static final int FLAG_UNUSED = 0x20;
    public static final int FLAG_BREAK = 0x10;
    public static final int FLAG_DECIMAL = 0x08;
    public static final int FLAG_INTERRUPT = 0x04;
    public static final int FLAG_ZERO = 0x02;
    public static final int FLAG_CARRY = 0x01;

    /**
     * Indexes into IntVectors. IRQ and BRK share the same vector address, so only the pushed break
     * bit tells them apart.
     */
    public static final int INT_NMI = 0;
    public static final int INT_RESET = 1;
    public static final int INT_IRQ = 2;
    public static final int INT_BRK = 3;
    public static final int[] IntVectors = new int[] { 0xFFFA, 0xFFFC, 0xFFFE,
                                                       0xFFFE };

    // Whether the next instruction will call the pre-call
    public boolean pre_call_flag = false;
    /**
     * Callback run once before the next dispatch when pre_call_flag is set. It must be installed
     * with setPreCall before the flag is raised, or the call throws a NullPointerException.
     */
    ICPUCall pre_call;

    /**
     * The 8-bit registers are held in ints. The instruction code masks results with 0xFF, and pc
     * with 0xFFFF, to keep them in range.
     */
    public int pc;
    public int a;
    public int x;
    public int y;
    public int s;
    public int p;

    /**
     * Latched NMI request. It stays true until interrupt(INT_NMI) clears it through setNMI(false).
     */
    protected boolean nmi;
    /**
     * OR of all irq_lines, kept up to date by setIRQ and clearIRQ so that executeInstruction needs
     * one test.
     */
    protected boolean irq;

    /**
     * Base added to the 8-bit s to form stack addresses. With 0x100 the stack spans 0x100 to
     * 0x1FF.
     */
    public int stack_start = 0x100;

    /**
     * When false, add and sub ignore FLAG_DECIMAL and always work in binary.
     */
    public final boolean decimal_math;
    /**
     * Selects the JMP indirect variant that fetches the pointer's high byte from the same page as
     * its low byte.
     */
    public final boolean in_jmp_bug;

    /**
     * s starts at 0xFF; p, pc and the other registers start at 0. irq_lines gives the number of
     * separate IRQ inputs, and setIRQ accepts indexes 0 to irq_lines-1.
     */
    public CPU6502(IMemRW memory, int irq_lines, boolean decimal_math,
            boolean in_jmp_bug) {
        this.decimal_math = decimal_math;
        this.in_jmp_bug = in_jmp_bug;
        this.memory = memory;
        s = 0xFF;
        initIRQ(irq_lines);
    }

    /**
     * The array length is fixed here. deserialize later reads into this same array instead of
     * replacing it.
     */
    private final void initIRQ(int num) {
        irq_lines = new boolean[num];
    }

    /**
     * Drops every line and the combined flag together, so a later setIRQ starts from all-low.
     */
    public final void clearIRQ() {
        for (int i = 0; i < irq_lines.length; i++)
            irq_lines[i] = false;
        irq = false;
    }

    public final void setPreCall(ICPUCall call) {
        pre_call = call;
    }

    /**
     * Takes effect at the next executeInstruction, which copies pc into upc before fetching.
     */
    public void setPC(int pc) {
        this.pc = pc;
    }

    public void setClockSpeed(float clock_speed) {
        this.clock_speed = clock_speed;
        time_per_cycle = 1 / this.clock_speed;
    }

    /**
     * Every cycle passes through here. cycle_odd flips on each tick and is never reset between
     * instructions, so it tracks the parity of the total cycle count.
     */
    protected void tk() {
        cycles_elapsed++;
        cycle_odd = !cycle_odd;
    }

    /**
     * Adds num cycles to the current instruction's count without touching memory. A num of zero or
     * less does nothing.
     */
    public void doTicks(int num) {
        for (int i = 0; i < num; i++)
            tk();
    }

    public void executeCycles(int cycles) {
    }

    /**
     * Sets one line, then rebuilds irq as the OR of all lines, stopping at the first line found
     * high. An index outside the array throws ArrayIndexOutOfBoundsException.
     */
    public void setIRQ(int line, boolean value) {
        irq_lines[line] = value;
        irq = false;
        for (int i = 0; i < irq_lines.length; i++) {
            if (irq_lines[i]) {
                irq = true;
                return;
            }
        }
    }

    /**
     * Every call sets nmi_delay, so a new request waits one instruction boundary before
     * executeInstruction acts on it.
     */
    public void setNMI(boolean value) {
        nmi = value;
        nmi_delay = true;
    }

    /**
     * Runs whole instructions until at least time has passed and returns the overshoot. For
     * example, a budget worth 10 cycles with instructions of 4, 4 and 3 cycles stops after 11 and
     * returns one cycle's time. The result is never negative.
     */
    public float executeTimeSlice(float time) throws OpcodeNotFoundException {
        float time_elapsed = 0;
        while (time_elapsed < time) {
            executeInstruction();
            // cycles_elapsed holds only the last instruction's ticks, because executeInstruction
            // resets it, so each pass adds just that instruction's time.
            time_elapsed += cycles_elapsed * time_per_cycle;
        }

        return time_elapsed - time;
    }

    public boolean hasInterrupt() {
        return (nmi || ((irq) && !getFlag(FLAG_INTERRUPT)));
    }

    /**
     * One step: optional interrupt entry, optional pre-call, then one decoded instruction. The
     * instruction starts from pc and works on the copy upc; pc is written back at the end unless
     * the instruction or interrupt set jumped. Example: an NMI seen here costs 7 cycles for entry,
     * and the handler's first instruction then runs in the same call.
     */
    protected void executeInstruction() throws OpcodeNotFoundException {
        cycles_elapsed = 0;
        // NMI takes priority and suppresses the IRQ test for this step. The first step after
        // setNMI only clears nmi_delay, and the interrupt is taken on the following step.
        if (nmi) {
            if (nmi_delay)
                nmi_delay = false;
            else
                interrupt(INT_NMI);
        }
        else if (irq
            && ((!getFlag(FLAG_INTERRUPT) && !irq_clearflag_delay) || (getFlag(FLAG_INTERRUPT) && irq_setflag_delay)))
            interrupt(INT_IRQ);

        irq_clearflag_delay = false;
        irq_setflag_delay = false;

        // Resets per-instruction state after any interrupt entry. This also clears the jumped flag
        // that interrupt set, so the handler's first instruction advances upc normally from the
        // vector address now in pc.
        jumped = false;
        upc = pc;
        branch_offset = 0;

        // The flag is cleared before the call, so the callback may raise it again for the
        // following instruction.
        if (pre_call_flag) {
            pre_call_flag = false;
            pre_call.call();
        }
        dispatchInstruction();

        // Instructions that set jumped have already written pc, so the upc and branch handling is
        // skipped for them.
        if (!jumped) {
            if (branch_offset != 0) {
                // Keeps the page, meaning the high byte, of the address after the branch operand,
                // to compare with the target's page.
                int h = upc & 0x00FF00;
                // The cast sign-extends the stored operand byte. Example: 0xFE becomes -2, and
                // with upc at 0x10FE a branch offset of 0x05 gives 0x1103, a different page, which
                // costs the extra tick.
                upc += (byte) branch_offset;
                if ((upc & 0x00FF00) != h)
                    tk(); // extra cycle when the branch crosses a page
            }

            // The mask wraps around the 16-bit address space. For example, upc 0x0001 with offset
            // 0xFD (-3) gives -2, which becomes 0xFFFE.
            pc = upc & 0xFFFF;
        }
    }

    public void interrupt(int itype) {
        if (itype != INT_BRK) {
            tk();
            tk();
        }
        if (itype != INT_RESET) {
            // For BRK, pc still holds the opcode address because only upc has advanced. Adding 2
            // makes the pushed return address skip the opcode and its padding byte.
            if (itype == INT_BRK)
                pc += 2;

            stackPush(pc >> 8);
            stackPush(pc & 0xFF);
            // The shift binds tighter than the OR, so only BRK adds FLAG_BREAK to the pushed copy.
            // p itself is not changed.
            stackPush(p | (itype == INT_BRK ? 1 : 0) << 4); // push "break" flag
        }
        else {
            // Reset moves s down by three without writing, for example from 0xFF to 0xFC. The
            // three ticks keep its timing equal to the pushing paths.
            s = (s - 3) & 0xFF; // Subtract three without pushing
            tk();
            tk();
            tk();
        }

        p |= FLAG_INTERRUPT; // set "Interrupt" flag. The processor will simply
                       // ignore
                       // IRQs after this point.
        int add = IntVectors[itype];
        // Low byte first, then high byte. Each read goes through rd and costs one tick.
        pc = rd(add) | (rd(add + 1) << 8);
        // Clears the latched NMI so that the same request is not taken again. This also sets
        // nmi_delay, and the next setNMI(true) sets it once more.
        if (itype == INT_NMI)
            setNMI(false);

        jumped = true;
    }

    /**
     * Opcodes are decoded by high nibble, then by low nibble. The opcode fetch costs one tick, and
     * each case adds its own operand, data and internal ticks. Any combination with no case throws
     * OpcodeNotFoundException through instructionNotFound.
     */
    protected void dispatchInstruction() throws OpcodeNotFoundException {
        int opcode = consumeByte();

        switch (opcode & 0xF0) {
        case 0x00:
            switch (opcode & 0xF) {

            // Cycle count: opcode, operand, two pointer reads in getAddressIN, the data read and
            // one tk, 6 in all.
            case 0x01: // ORA (indirect,X)
                a |= getMemIN(consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;

            // getMemZP reads without a tick, so the tk here counts the data read. Zero page loads
            // total 3 cycles.
            case 0x05: // ORA zero page
                a |= getMemZP();
                setArithmeticFlags(a);
                tk();
                break;

            // Read-modify-write: old bit 7 goes to carry and the result is masked to 8 bits. For
            // example 0x81 gives 0x02 with carry set. Opcode, operand, read, write and tk make 5
            // cycles.
            case 0x06: // ASL zero page
            {
                int add = consumeByte();
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x80);
                v = (v << 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            // The pushed copy always has FLAG_BREAK set; p keeps its own value.
            case 0x08: // PHP
                tk();
                stackPush(p | FLAG_BREAK);
                break;

            case 0x09: // ORA immediate
                a |= consumeByte();
                setArithmeticFlags(a);
                break;

            case 0x0A: // ASL accumulated
                setFlag(FLAG_CARRY, a & 0x80);
                a = (a << 1) & 0xFF;
                setArithmeticFlags(a);
                tk();
                break;

            // ANDs the immediate byte into A, then copies the result's bit 7 into carry, so carry
            // and negative end equal.
            case 0x0B:
                a &= consumeByte();
                setArithmeticFlags(a);
                setFlag(FLAG_CARRY, a & 0x80);
                break;

            case 0x0D: // ORA absolute
            {
                int arg1 = consumeByte();
                // Arguments are evaluated left to right, so arg1 is the low byte read first and
                // consumeByte() here reads the high byte.
                a |= getMemAB(arg1, consumeByte(), 0);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // ASL absolute
            {
                int arg1 = consumeByte();
                // getAddressAB reads nothing, so this path never adds a page-cross tick. The fixed
                // tk keeps the count at 6 cycles.
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x80);
                v = (v << 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            // The dummy read touches the padding byte without advancing upc. interrupt then
            // applies the 2-byte return offset. Opcode, dummy read, three pushes and two vector
            // reads make 7 cycles.
            case 0x00: // BRK
                dummyRead();
                interrupt(INT_BRK);
                break;

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x10:
            switch (opcode & 0xF) {

            // A taken branch only records its offset and one tick. executeInstruction applies the
            // offset after dispatch and adds a tick if the page changes. Total: 2 not taken, 3
            // taken, 4 taken across a page.
            case 0x00: // branch if positive
            {
                int offset = consumeByte();
                if (!getFlag(FLAG_NEGATIVE)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            // The (zp),Y form: pointer from zero page, plus Y, with one extra read when adding Y
            // crosses a page, giving 5 or 6 cycles.
            case 0x01: // ORA (indirect),y
                a |= getMemIIX(consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x05: // ORA zero page, x
                a |= getMemZPX(x);
                setArithmeticFlags(a);
                tk();
                break;

            // getAddressZPX adds the indexing tick itself. With the read, write and tk this makes
            // 6 cycles.
            case 0x06: // ASL (zero page, X)
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x80);
                v = (v << 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // clear carry flag
                setFlag(FLAG_CARRY, 0);
                tk();
                break;

            case 0x09: // ORA absolute, Y
            {
                int arg1 = consumeByte();
                a |= getMemABX(arg1, consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0D: // ORA absolute, X
            {
                int arg1 = consumeByte();
                a |= getMemABX(arg1, consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;
            }

            // The indexed read-modify-write costs a fixed 7 cycles whether or not a page is
            // crossed, through the two tk calls.
            case 0x0E: // ASL absolute, X
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x80);
                v = (v << 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x20:
            switch (opcode & 0xF) {

            // The pushed value points at the last operand byte, not the next instruction, and RTS
            // adds 1 back. High byte is pushed first. Opcode, tk, two pushes and two operand reads
            // make 6 cycles.
            case 0x00: // JSR
            {
                int return_address = pc + 2; // address of the last byte of this
                                             // instruction
                tk();
                stackPush(((return_address & 0xFF00) >> 8));
                stackPush(return_address & 0xFF);
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                pc = getAddressAB(arg1, arg2, 0);
                jumped = true;
                break;
            }

            case 0x01: // AND indirect x
                a &= getMemIN(consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;

            // Z comes from A AND memory, while V and N are copied straight from bits 6 and 7 of
            // memory. A is not changed.
            case 0x04: // BIT zeropage
            {
                int v = rd(consumeByte());
                setFlag(FLAG_ZERO, ((v & a) == 0) ? 1 : 0);
                setFlag(FLAG_OVERFLOW, v & 0x40);
                setFlag(FLAG_NEGATIVE, v & 0x80);
                break;
            }

            case 0x05: // AND zero page
                a &= getMemZP();
                setArithmeticFlags(a);
                tk();
                break;

            case 0x06: // ROL zero page
            {
                int add = consumeByte();
                int v = rd(add);
                int c = v & 0x80;
                // Old carry enters bit 0 and old bit 7 becomes the new carry. Example: 0x81 with
                // carry clear gives 0x02 and carry set.
                v = ((v << 1) | (p & FLAG_CARRY)) & 0xFF;
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // PLP
            {
                boolean oldi = getFlag(FLAG_INTERRUPT);
                tk();
                // Keeps the current FLAG_BREAK and FLAG_UNUSED bits (0x30) and takes all other
                // bits from the stack (mask 0xCF).
                int old = 0x30 & p; // these bits are a reflection of what they
                                    // were
                                    // before
                p = (stackPop() & 0xCF) | old;
                tk();
                boolean newi = getFlag(FLAG_INTERRUPT);
                delayIFlag(oldi, newi);
                break;
            }

            case 0x09: // AND immediate
                a &= consumeByte();
                setArithmeticFlags(a);
                break;

            case 0x0A: // ROL
            {
                int c = a & 0x80;
                a = ((a << 1) | (p & FLAG_CARRY)) & 0xFF;
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0C: // BIT absolute
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int v = getMemAB(arg1, arg2, 0);
                setFlag(FLAG_ZERO, ((v & a) == 0) ? 1 : 0);
                setFlag(FLAG_OVERFLOW, v & 0x40);
                setFlag(FLAG_NEGATIVE, v & 0x80);
                tk();
                break;
            }

            case 0x0D: // AND absolute
            {
                int arg1 = consumeByte();
                a &= getMemAB(arg1, consumeByte(), 0);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // Rotate left absolute
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                int c = v & 0x80;
                v = ((v << 1) | (p & FLAG_CARRY)) & 0xFF;
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x30:
            switch (opcode & 0xF) {

            case 0x00: // BMI
            {
                int offset = consumeByte();
                if (getFlag(FLAG_NEGATIVE)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // AND (indirect,y)
                a &= getMemIIX(consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x05: // AND zero page,X
                a &= getMemZPX(x);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x06: // ROL (zero page,X)
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                int c = v & 0x80;
                v = ((v << 1) | (p & FLAG_CARRY)) & 0xFF;
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // SEC
                setFlag(FLAG_CARRY, 1);
                tk();
                break;

            case 0x09: // AND absolute, Y
            {
                int arg1 = consumeByte();
                a &= getMemABX(arg1, consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0D: // AND absolute, X
            {
                int arg1 = consumeByte();
                a &= getMemABX(arg1, consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // ROL absolute, x
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                int c = v & 0x80;
                v = ((v << 1) | (p & FLAG_CARRY)) & 0xFF;
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x40:
            switch (opcode & 0xF) {

            case 0x00: // RTI (return from interrupt)
            {
                tk();
                dummyRead();
                // Clears FLAG_BREAK and forces FLAG_UNUSED on, whatever was pushed.
                p = (stackPop() & 0xEF) | 0x20; // bit 4 is no flag
                int arg1 = stackPop();
                pc = getAddressAB(arg1, stackPop(), 0);
                jumped = true;
                break;
            }

            case 0x01: // EOR
                a ^= getMemIN(consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x05: // EOR ZP
                a ^= getMemZP();
                setArithmeticFlags(a);
                tk();
                break;

            case 0x06: // LSR ZP
            {
                int add = consumeByte();
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x1);
                // Bit 0 goes to carry. The shifted result always has bit 7 clear, so negative is
                // always cleared.
                v >>= 1;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            // Opcode, tk and push make 3 cycles. No flags change.
            case 0x08: // PHA
                tk();
                stackPush(a);
                break;

            case 0x09: // EOR immediate
                a ^= consumeByte();
                setArithmeticFlags(a);
                break;

            case 0x0A: // LSR A
                setFlag(FLAG_CARRY, a & 0x1);
                a >>= 1;
                setArithmeticFlags(a);
                tk();
                break;

            case 0x0C: // JMP
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                // The jump target comes straight from the operands. Opcode plus two operand reads
                // make 3 cycles.
                pc = getAddressAB(arg1, arg2, 0);
                jumped = true;
                break;
            }

            case 0x0D: // EOR absolute
            {
                int arg1 = consumeByte();
                a ^= getMemAB(arg1, consumeByte(), 0);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // LSR absolute
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x1);
                v >>= 1;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x50:
            switch (opcode & 0xF) {

            case 0x00: // BVC
            {
                int offset = consumeByte();
                if (!getFlag(FLAG_OVERFLOW)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // EOR (indirect),y
                a ^= getMemIIX(consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x05: // EOR Z, X
                a ^= getMemZPX(x);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x06: // LSR ZPX
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x1);
                v >>= 1;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // CLI
                irq_clearflag_delay = getFlag(FLAG_INTERRUPT);
                setFlag(FLAG_INTERRUPT, 0);
                tk();
                break;

            case 0x09: // EOR absolute, y
            {
                int arg1 = consumeByte();
                a ^= getMemABX(arg1, consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0D: // EOR absolute, X
            {
                int arg1 = consumeByte();
                a ^= getMemABX(arg1, consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // LSR absolute, x
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                setFlag(FLAG_CARRY, v & 0x1);
                v >>= 1;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x60:
            switch (opcode & 0xF) {

            // Pops low then high and adds 1 to move past the JSR operand it pushed. Opcode, two
            // tk, two pops and a dummy read make 6 cycles.
            case 0x00: // RTS
                tk();
                tk();
                {
                    int arg1 = stackPop();
                    int arg2 = stackPop();
                    pc = getAddressAB(arg1, arg2, 0) + 1;
                }
                dummyRead();
                jumped = true;
                break;

            case 0x01: // ADC
                add(getMemIN(consumeByte(), x));
                tk();
                break;

            case 0x05: // ADC ZP
                add(getMemZP());
                tk();
                break;

            case 0x06: // ROR ZP
            {
                int add = consumeByte();
                int v = rd(add);
                int c = v & 0x1;
                // Old carry enters bit 7 and old bit 0 becomes carry. Example: 0x01 with carry set
                // gives 0x80 with carry set.
                v = (v >> 1) | ((p & FLAG_CARRY) << 7);
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            // Opcode, two tk and the pop make 4 cycles. N and Z follow the pulled value.
            case 0x08: // PLA
                tk();
                tk();
                a = stackPop();
                setArithmeticFlags(a);
                break;

            case 0x09: // ADC immediate
                add(consumeByte());
                break;

            case 0x0A: // ROR A
                // c is declared at switch-block scope here, and the 0x0E case below assigns to
                // this same variable.
                int c = a & 0x1;
                a = (a >> 1) | ((p & FLAG_CARRY) << 7);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x0C: // JMP indirect
                // The pointer's high byte is read from the same page as its low byte. Example:
                // pointer 0x12FF takes its low byte from 0x12FF and its high byte from 0x1200. The
                // else path reads 0x1300 instead.
                if (in_jmp_bug) {
                    int arg1 = consumeByte();
                    int pointer = getAddressAB(arg1, consumeByte(), 0);
                    pc = getAddressAB(memory.read(pointer),
                                      rd((pointer & 0xFF00)
                                              | (((pointer & 0xFF) + 1) & 0xFF)),
                                      0);
                    jumped = true;
                    tk();
                }
                else {
                    int arg1 = consumeByte();
                    int pointer = getAddressAB(arg1, consumeByte(), 0);
                    pc = getAddressAB(rd(pointer), memory.read(pointer + 1), 0);
                    jumped = true;
                    tk();
                }
                break;

            case 0x0D: // ADC absolute
            {
                int arg1 = consumeByte();
                add(getMemAB(arg1, consumeByte(), 0));
                tk();
                break;
            }

            case 0x0E: // ROR absolute
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                c = v & 0x1;
                v = (v >> 1) | ((p & FLAG_CARRY) << 7);
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }

            break;

        case 0x70:
            switch (opcode & 0xF) {

            case 0x00: // BVS
            {
                int offset = consumeByte();
                if (getFlag(FLAG_OVERFLOW)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // ADC (indirect),y
                add(getMemIIX(consumeByte(), y));
                tk();
                break;

            case 0x05: // ADC Z, X
                add(getMemZPX(x));
                tk();
                break;

            case 0x06: // ROR ZPX
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                int c = v & 0x1;
                v = (v >> 1) | ((p & FLAG_CARRY) << 7);
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // SEI
                irq_setflag_delay = !getFlag(FLAG_INTERRUPT);
                setFlag(FLAG_INTERRUPT, 1);
                tk();
                break;

            case 0x09: // ADC absolute, y
            {
                int arg1 = consumeByte();
                add(getMemABX(arg1, consumeByte(), y));
                tk();
                break;
            }

            case 0x0D: // ADC absolute, X
            {
                int arg1 = consumeByte();
                add(getMemABX(arg1, consumeByte(), x));
                tk();
                break;
            }

            case 0x0E: // ROR absolute, x
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                int c = v & 0x1;
                v = (v >> 1) | ((p & FLAG_CARRY) << 7);
                wr(add, v);
                setFlag(FLAG_CARRY, c);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }
            break;

        case 0x80:
            switch (opcode & 0xF) {

            // The (zp,X) store: the pointer is taken from zero page at operand+X, wrapping within
            // page zero. Opcode, operand, two pointer reads, the write and tk make 6 cycles.
            case 0x01: // STA
            {
                int address = getAddressIN(consumeByte(), x);
                wr(address, a);
                tk();
                break;
            }

            // Zero page stores cost 3 cycles: opcode, operand and write. No flags change.
            case 0x04: // STY zpg
            {
                int address = consumeByte();
                wr(address, y);
                break;
            }

            case 0x05: // STA zpg
            {
                int address = consumeByte();
                wr(address, a);
                break;
            }

            case 0x06: // STX zpage
            {
                int address = consumeByte();
                wr(address, x);
                break;
            }

            case 0x08: // DEY
                y = (y - 1) & 0xFF;
                setArithmeticFlags(y);
                tk();
                break;

            case 0x0A: // TXA
                a = x;
                setArithmeticFlags(a);
                tk();
                break;

            case 0x0C: // STY absolute
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int address = getAddressAB(arg1, arg2, 0);
                wr(address, y);
                break;
            }

            case 0x0D: // STA absolute
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int address = getAddressAB(arg1, arg2, 0);
                wr(address, a);
                break;
            }

            case 0x0E: // STX absolute
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int address = getAddressAB(arg1, arg2, 0);
                wr(address, x);
                break;
            }

            // Stores A AND X at an absolute address with no flag change, 4 cycles.
            case 0x0F: {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int abs = getAddressAB(arg1, arg2, 0);
                wr(abs, a & x);
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0x90:
            switch (opcode & 0xF) {

            case 0x00: // BCC
            {
                int offset = consumeByte();
                if (!getFlag(FLAG_CARRY)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            // Always does the dummy read at the address before the page fix-up, so the (zp),Y
            // store takes 6 cycles whether or not a page is crossed.
            case 0x01: // STA
            {
                int abs = getAddressIIX(consumeByte(), 0);
                dummyRead(abs, y);
                wr(abs + y, a);
                break;
            }

            case 0x04: // STY Z, X
            {
                int address = getAddressZPX(x);
                wr(address, y);
                break;
            }

            case 0x05: // STA zpg, x
            {
                int address = getAddressZPX(x);
                wr(address, a);
                break;
            }

            // Indexes by Y through the same zero page helper, so the address wraps within page
            // zero.
            case 0x06: // STX zpage, y
            {
                int address = getAddressZPX(y);
                wr(address, x);
                break;
            }

            case 0x08: // TYA
                a = y;
                setArithmeticFlags(a);
                tk();
                break;

            case 0x09: // STA absolute, y
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int address = getAddressAB(arg1, arg2, y);
                wr(address, a);
                tk();
                break;
            }

            // Unlike TSX, no flags change.
            case 0x0A: // TXS
                s = x;
                tk();
                break;

            case 0x0D: // STA absolute, x
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                int abs = getAddressAB(arg1, arg2, 0);
                // Always reads the address before the page fix-up before writing, so this store is
                // a fixed 5 cycles.
                dummyRead(abs, x);
                wr(abs + x, a);
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0xA0:
            switch (opcode & 0xF) {

            case 0x00: // LDY immediate
                y = consumeByte();
                setArithmeticFlags(y);
                break;

            case 0x01: // LDA indirect x
                a = getMemIN(consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;

            case 0x02: // LDX immediate
                x = consumeByte();
                setArithmeticFlags(x);
                break;

            case 0x04: // LDY zero page
                y = getMemZP();
                setArithmeticFlags(y);
                tk();
                break;

            case 0x05: // LDA zero page
                a = getMemZP();
                setArithmeticFlags(a);
                tk();
                break;

            case 0x06: // LDX zero page
                x = getMemZP();
                setArithmeticFlags(x);
                tk();
                break;

            case 0x08: // TAY
                y = a;
                setArithmeticFlags(y);
                tk();
                break;

            case 0x09: // LDA immediate
                a = consumeByte();
                setArithmeticFlags(a);
                break;

            case 0x0A: // TAX
                x = a;
                setArithmeticFlags(x);
                tk();
                break;

            case 0x0C: // LDY absolute
            {
                int arg1 = consumeByte();
                y = getMemAB(arg1, consumeByte(), 0);
                setArithmeticFlags(y);
                tk();
                break;
            }

            case 0x0D: // LDA absolute
            {
                tk();
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                a = getMemAB(arg1, arg2, 0);
                setArithmeticFlags(a);
                break;
            }

            case 0x0E: // LDX absolute
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                x = getMemAB(arg1, arg2, 0);
                setArithmeticFlags(x);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }
            break;

        case 0xB0:
            switch (opcode & 0xF) {

            case 0x00: // BCS
            {
                int offset = consumeByte();
                if (getFlag(FLAG_CARRY)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // LDA indirect y
                a = getMemIIX(consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;

            // Loads the same (zp),Y value into both A and X and sets N and Z from it.
            case 0x03: // LAX   LDA & LDX
                a = getMemIIX(consumeByte(), y);
                x = a;
                setArithmeticFlags(a);
                tk();
                break;

            case 0x04: // LDY zeropage, x
                y = getMemZPX(x);
                setArithmeticFlags(y);
                tk();
                break;

            case 0x05: // LDA zeropage, x
                a = getMemZPX(x);
                setArithmeticFlags(a);
                tk();
                break;

            // Indexes by Y, wrapping within page zero.
            case 0x06: // LDX zeropage, y
                x = getMemZPX(y);
                setArithmeticFlags(x);
                tk();
                break;

            case 0x08: // CLV
                setFlag(FLAG_OVERFLOW, 0);
                tk();
                break;

            // getMemABX adds one read only when adding Y crosses a page, so this is 4 or 5 cycles.
            case 0x09: // LDA ABSOLUTE, Y
            {
                int arg1 = consumeByte();
                a = getMemABX(arg1, consumeByte(), y);
                setArithmeticFlags(a);
                tk();
                break;
            }

            // Unlike TXS, N and Z are set from the copied value.
            case 0x0A: // TSX
                x = s;
                setArithmeticFlags(x);
                tk();
                break;

            case 0x0C: // LDY absolute, x
            {
                int arg1 = consumeByte();
                y = getMemABX(arg1, consumeByte(), x);
                setArithmeticFlags(y);
                tk();
                break;
            }

            case 0x0D: // LDA ABSOLUTE, X
            {
                int arg1 = consumeByte();
                a = getMemABX(arg1, consumeByte(), x);
                setArithmeticFlags(a);
                tk();
                break;
            }

            case 0x0E: // LDX absolute y
            {
                int arg1 = consumeByte();
                int arg2 = consumeByte();
                x = getMemABX(arg1, arg2, y);
                setArithmeticFlags(x);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }
            break;

        case 0xC0:
            switch (opcode & 0xF) {
            // compare takes the memory value first and the register second. Carry means register
            // >= memory.
            case 0x00: // CPY immediate
                compare(consumeByte(), y);
                break;

            case 0x01: // CMP indirect, x
                compare(getMemIN(consumeByte(), x), a);
                tk();
                break;

            case 0x04: // CPY zp
                compare(getMemZP(), y);
                tk();
                break;

            case 0x05: // CMP zp
                compare(getMemZP(), a);
                tk();
                break;

            case 0x06: // DEC zero page
            {
                int add = consumeByte();
                int v = rd(add);
                v = (v - 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            // Decrements the zero page value, writes it back, then compares A against it. N and Z
            // come from the comparison, not from the decremented value.
            case 0x07: // DCP Decrement and Compare
            {
                int add = consumeByte();
                int v = rd(add);
                v = (v - 1) & 0xFF;
                wr(add, v);
                compare(v, a);
                tk();
                break;
            }

            case 0x08: // INY
                y = (y + 1) & 0xFF;
                setArithmeticFlags(y);
                tk();
                break;

            case 0x09: // CMP immediate
                compare(consumeByte(), a);
                break;

            case 0x0A: // DEX
                x = (x - 1) & 0xFF;
                setArithmeticFlags(x);
                tk();
                break;

            // Example: A=0xF0, X=0x3C, operand 0x10. X becomes 0x30, the comparison sets carry and
            // clears Z and N, and X ends at 0x20.
            case 0x0B: // SBX: X = (A & X) - immediate, flags as CMP
            {
                int v = consumeByte();
                x &= a;
                compare(v, x);
                x = (x - v) & 0xFF;
                break;
            }

            case 0x0C: // CPY absolute
                // Java evaluates arguments left to right, so the low operand byte is read before
                // the high.
                compare(getMemAB(consumeByte(), consumeByte(), 0), y);
                tk();
                break;

            case 0x0D: // CMP absolute
            {
                int arg1 = consumeByte();
                compare(getMemAB(arg1, consumeByte(), 0), a);
                tk();
                break;
            }

            case 0x0E: // DEC absolute
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                v = (v - 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;
            }
            break;

        case 0xD0:
            switch (opcode & 0xF) {

            case 0x00: // BNE
            {
                int offset = consumeByte();
                if (!getFlag(FLAG_ZERO)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // CMP indexed, y
                compare(getMemIIX(consumeByte(), y), a);
                tk();
                break;

            case 0x05: // CMP ZP, X
                compare(getMemZPX(x), a);
                tk();
                break;

            case 0x06: // DEC ZP, X
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                v = (v - 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // CLD
                setFlag(FLAG_DECIMAL, 0);
                tk();
                break;

            case 0x09: // CMP absolute, y
            {
                int arg1 = consumeByte();
                compare(getMemABX(arg1, consumeByte(), y), a);
                tk();
                break;
            }

            case 0x0D: // CMP absolute, x
            {
                int arg1 = consumeByte();
                compare(getMemABX(arg1, consumeByte(), x), a);
                tk();
                break;
            }

            case 0x0E: // DEC ABSOLUTE, X
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                v = (v - 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }
            break;

        case 0xE0:
            switch (opcode & 0xF) {

            case 0x00: // CPX immediate
                compare(consumeByte(), x);
                break;

            case 0x01: // SBC indexed indirect
                sub(getMemIN(consumeByte(), x));
                tk();
                break;

            case 0x04: // CPX zp
                compare(getMemZP(), x);
                tk();
                break;

            case 0x05: // SBC ZP
                sub(getMemZP());
                tk();
                break;

            case 0x06: // INC ZP
            {
                int add = consumeByte();
                int v = rd(add);
                v = (v + 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // INX
                x = (x + 1) & 0xFF;
                setArithmeticFlags(x);
                tk();
                break;

            case 0x09: // SBC immediate
                sub(consumeByte());
                break;

            case 0x0A: // NOP official
                tk();
                break;

            case 0x0C: // CPX absolute
                compare(getMemAB(consumeByte(), consumeByte(), 0), x);
                tk();
                break;

            case 0x0D: // SBC absolute
            {
                int arg1 = consumeByte();
                sub(getMemAB(arg1, consumeByte(), 0));
                tk();
                break;
            }

            case 0x0E: // INC absolute
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), 0);
                int v = rd(add);
                // Writes the unmodified value back before the incremented one, giving two writes
                // that memory-mapped devices can observe. The first write uses memory.write
                // directly and adds no tick.
                memory.write(add, v); // extra write to replicate 6502 hw
                wr(add, (v + 1) & 0xFF);
                setArithmeticFlags((v + 1) & 0xFF);
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }

            break;

        case 0xF0:
            switch (opcode & 0xF) {

            case 0x00: // BEQ
            {
                int offset = consumeByte();
                if (getFlag(FLAG_ZERO)) {
                    tk();
                    branch_offset = offset;
                }
                break;
            }

            case 0x01: // SBC indirect y
                sub(getMemIIX(consumeByte(), y));
                tk();
                break;

            case 0x05: // SBC zero page, X
                sub(getMemZPX(x));
                tk();
                break;

            case 0x06: // INC ZP, X
            {
                int add = getAddressZPX(x);
                int v = rd(add);
                v = (v + 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                break;
            }

            case 0x08: // SED
                setFlag(FLAG_DECIMAL, 1);
                tk();
                break;

            case 0x09: // SBC absolute, y
            {
                int arg1 = consumeByte();
                sub(getMemABX(arg1, consumeByte(), y));
                tk();
                break;
            }

            case 0x0D: // SBC absolute, x
            {
                int arg1 = consumeByte();
                sub(getMemABX(arg1, consumeByte(), x));
                tk();
                break;
            }

            case 0x0E: // INC ABSOLUTE, X
            {
                int arg1 = consumeByte();
                int add = getAddressAB(arg1, consumeByte(), x);
                int v = rd(add);
                v = (v + 1) & 0xFF;
                wr(add, v);
                setArithmeticFlags(v);
                tk();
                tk();
                break;
            }

            default:
                instructionNotFound(opcode);
                break;

            }
            break;

        default:
            instructionNotFound(opcode);
            break;
        }
    }

    /**
     * Every caller has fetched only the opcode, so upc-1 is the opcode's own address.
     */
    protected void instructionNotFound(int opcode)
            throws OpcodeNotFoundException {
        throw new OpcodeNotFoundException(opcode, upc - 1);
    }

    // Read from memory
    protected int rd(int address) {
        // One tick per access through this helper. The per-instruction cycle counts are built from
        // these calls.
        tk();
        return memory.read(address);
    }

    // Write to memory
    protected void wr(int address, int val) {
        tk();
        memory.write(address, val);
    }

    /**
     * Reads the byte at upc without advancing it, for timing only. The value is ignored.
     */
    protected final void dummyRead() {
        rd(upc);
    }

    /**
     * Reads at upc, then advances it. Nothing masks upc here; pc is masked to 16 bits when it is
     * written back.
     */
    protected final int consumeByte() {
        return rd(upc++);
    }

    /**
     * Joins little-endian bytes and adds the index with 16-bit wrap. Example: 0xFFF0 with offset
     * 0x20 gives 0x0010.
     */
    protected final int getAddressAB(int low, int high, int offset) {
        return (offset + (low | (high << 8))) & 0xFFFF;
    }

    /**
     * Both pointer bytes come from zero page with wrap. Example: operand 0xFE with X=3 reads from
     * 0x01 and 0x02, and operand 0xFF with X=0 reads its high byte from 0x00.
     */
    protected final int getAddressIN(int address, int offset) {
        int l = (address + offset) & 0xFF;
        return getAddressAB(rd(l), rd((l + 1) & 0xFF), 0);
    }

    /**
     * Any non-zero set value counts as true, so callers can pass a masked bit such as v & 0x80
     * directly. Clearing keeps p within 8 bits.
     */
    protected final void setFlag(int flag, int set) {
        if (set != 0)
            p |= flag;
        else
            p &= ~flag & 0xFF;
    }

    /**
     * Z is set for exactly 0, and N copies bit 7. Callers pass values already masked to 8 bits.
     */
    protected final void setArithmeticFlags(int val) {
        setFlag(FLAG_ZERO, (val == 0) ? 1 : 0);
        setFlag(FLAG_NEGATIVE, (val & 0x80));
    }

    protected final boolean getFlag(int flag) {
        return (p & flag) > 0;
    }

    /**
     * Writes first, then decrements and wraps. Example: s=0x00 writes at 0x100 and leaves s at
     * 0xFF.
     */
    public final void stackPush(int val) {
        wr(s-- + stack_start, val);
        s &= 0xFF;
    }

    /**
     * The reverse of stackPush: it increments with wrap, then reads. For example s=0xFF wraps to
     * 0x00 and reads 0x100.
     */
    protected final int stackPop() {
        s = (s + 1) & 0xFF;
        return rd(s + stack_start);
    }

    /**
     * Carry is an unsigned >=. N is bit 7 of the 8-bit difference. Example: reg 0x10 against mem
     * 0x20 gives 0xF0, so N is set and C is clear.
     */
    protected final void compare(int mem, int reg) {
        setFlag(FLAG_CARRY, (reg >= mem) ? 1 : 0);
        setFlag(FLAG_ZERO, (reg == mem) ? 1 : 0);
        setFlag(FLAG_NEGATIVE, (0x80 & ((reg - mem) & 0xFF)));
    }

    // Convert a BCD value to its binary value
    protected final int bDecimal(int val) {
        // High nibble is the tens digit and low nibble the ones. Example: 0x45 gives 45. Nibbles
        // above 9 are not rejected.
        return (10 * (val >> 4) + (0x0F & val));
    }

    // Read the value at an absolute address
    protected final int getMemAB(int low, int high, int offset) {
        // No tick here, so callers add tk() for the data read.
        return memory.read(getAddressAB(low, high, offset));
    }

    // Read an indexed absolute address, with a dummy read on page cross
    protected final int getMemABX(int low, int high, int offset) {
        // The read itself adds no tick. crossTick adds one read only when the index moves the
        // address to another page.
        int add = getAddressAB(low, high, offset);
        // Passes the unindexed base address so that the crossing test compares the base page with
        // the indexed page.
        crossTick(add - offset, offset, low, high);
        return memory.read(add);
    }

    // Return value of address from indirect address type
    protected final int getMemIN(int address, int offset) {
        return rd(getAddressIN(address, offset));
    }

    /**
     * Reads the two pointer bytes from zero page, wrapping at 0xFF, then treats them as an
     * absolute base indexed by offset, with the page-cross rule of getMemABX.
     */
    protected final int getMemIIX(int address, int offset) {
        return getMemABX(rd(address), rd((address + 1) & 0xFF), offset);
    }

    /**
     * Like getMemIIX but returns the address. STA (zp),Y calls it with offset 0 and handles Y
     * itself, so that it can always do its dummy read.
     */
    protected final int getAddressIIX(int address, int offset) {
        return getAddressAB(rd(address), rd((address + 1) & 0xFF), offset);
    }

    // Return value of the zero page address given by the next byte
    protected final int getMemZP() {
        // consumeByte ticks for the operand, but this data read does not; callers add tk() for it.
        return memory.read(consumeByte());
    }

    // Return value of zero page address with x
    protected final int getMemZPX(int x) {
        // Wraps within zero page, for example 0xF0 + 0x20 gives 0x10. The data read ticks through
        // rd.
        return rd((consumeByte() + x) & 0xFF);
    }

    // Return zero page address with x
    protected int getAddressZPX(int x) {
        // The tk counts the indexing cycle before the operand fetch, so callers need not add it.
        tk();
        return (consumeByte() + x) & 0xFF;
    }

    // Do two different addresses cross on different pages?
    protected final boolean cross(int a, int b) {
        // The addition binds tighter than the mask, so this compares the high byte of a+b with
        // that of a. Example: 0x12F0 and 0x20 give 0x1300 against 0x1200, which is true.
        return (a + b & 0xFF00) != (a & 0xff00);
    }

    /**
     * On a crossing, reads the indexed address with the old high byte, which costs one tick.
     * Example: base 0x12F0 with index 0x20 reads 0x1210.
     */
    protected void crossTick(int a, int b, int low, int high) {
        if (cross(a, b)) {
            int abs = getAddressAB(low, high, 0);
            rd(abs + b - 0x100);
        }
    }

    /**
     * Keeps the high byte of abs and takes the low byte of abs+offset. Example: abs 0x12F0 with
     * offset 0x20 reads 0x1210.
     */
    protected final void dummyRead(int abs, int offset) {
        rd(abs & 0xFF00 | ((abs + offset) & 0xff));
    }

    /**
     * Adds value plus carry into A. With decimal_math and FLAG_DECIMAL set, the operands are
     * treated as two-digit BCD. In either mode V, Z and N are taken from the 8-bit result.
     */
    protected final void add(int value) {
        int nr = value;
        if (decimal_math && getFlag(FLAG_DECIMAL)) {
            nr = bDecimal(value) + bDecimal(a) + (getFlag(FLAG_CARRY) ? 1 : 0);
            setFlag(FLAG_CARRY, (nr > 99) ? 1 : 0);
            // Example: A=0x45, value 0x38, carry set gives 45+38+1=84, so carry clears and A
            // becomes 0x84. Likewise 0x99 + 0x01 gives 100, so carry sets and the result is 0x00.
            nr = (((nr % 100) / 10) << 4) | (nr % 10); // back to BCD
        }
        else {
            nr += (a + (getFlag(FLAG_CARRY) ? 1 : 0));
            // Any bit above bit 7 means carry out. Example: 0xF0 + 0x20 = 0x110 sets carry and
            // leaves 0x10.
            setFlag(FLAG_CARRY, (nr & 0xff00));
        }
        nr &= 0xFF;

        // V is set when A and value share a sign bit and the result's differs. Example: 0x50 +
        // 0x50 = 0xA0 sets V and N and clears carry.
        setFlag(FLAG_OVERFLOW, (~(a ^ value)) & (a ^ nr) & 0x80);
        setFlag(FLAG_ZERO, (nr == 0) ? 1 : 0);
        setFlag(FLAG_NEGATIVE, (nr & 0x80));

        a = nr;
    }

    /**
     * In binary mode, subtraction is addition of the one's complement with the carry as the
     * inverted borrow. Example: A=0x10, value 0x01, carry set gives 0x10+0xFE+1 = 0x10F, so carry
     * sets and A becomes 0x0F. Decimal mode works in BCD digits below.
     */
    protected final void sub(int value) {
        int nr = value;
        if (decimal_math && getFlag(FLAG_DECIMAL)) {
            // A clear carry borrows one. Example: A=0x10, value 0x20, carry set gives -10, so
            // carry clears and the result wraps to 90, stored as 0x90.
            nr = bDecimal(a) - bDecimal(value) - (getFlag(FLAG_CARRY) ? 0 : 1);
            setFlag(FLAG_OVERFLOW, ((nr <= 99) && (nr >= 0)) ? 0 : 1);
            setFlag(FLAG_CARRY, (nr < 0) ? 0 : 1);
            nr = (nr + 100) % 100;
            nr = ((nr / 10) << 4) | (nr % 10); // back to BCD
            setFlag(FLAG_OVERFLOW, (a ^ value) & (a ^ nr) & 0x80);
            setFlag(FLAG_ZERO, (nr == 0) ? 1 : 0);
            setFlag(FLAG_NEGATIVE, nr & 0x80);
            a = nr;
        }
        else
            add((value ^ 0xff) & 0xFF);
    }

    protected final void delayIFlag(boolean oldi, boolean newi) {
        if (oldi & !newi) // going from 1 to 0
            irq_clearflag_delay = true;
        else if (newi & !oldi) // going from 0 to 1
            irq_setflag_delay = true;
    }

    /**
     * Working program counter for the current instruction, copied from pc at the start and written
     * back at the end unless jumped is set. consumeByte and dummyRead use it.
     */
    int upc;
    /**
     * Set by jumps, returns, BRK and interrupt entry once they have written pc directly. It tells
     * executeInstruction to skip the upc write-back.
     */
    boolean jumped;
    /**
     * Raw unsigned operand of a taken branch, 0 when no branch was taken. executeInstruction
     * sign-extends it.
     */
    int branch_offset;
    public int data_bus;
    /**
     * One entry per IRQ input. The length comes from the constructor.
     */
    public boolean[] irq_lines;
    /**
     * Set by CLI or a 1-to-0 PLP and cleared at the next instruction boundary. It delays IRQ
     * acceptance by one instruction.
     */
    boolean irq_clearflag_delay;
    boolean irq_setflag_delay;
    /**
     * Set by every setNMI and consumed by the next executeInstruction that sees nmi true.
     */
    boolean nmi_delay;

    /**
     * The field order must match deserialize exactly. Per-instruction working state (upc, jumped,
     * branch_offset), stack_start, the clock settings and the pre_call callback are not written.
     */
    @Override
    public void serialize(DataOutputStream stream) throws IOException {
        ByteSerializer.serializeInt(stream, cycles_elapsed);
        ByteSerializer.serializeBoolean(stream, cycle_odd);
        ByteSerializer.serializeInt(stream, pc);
        ByteSerializer.serializeInt(stream, a);
        ByteSerializer.serializeInt(stream, x);
        ByteSerializer.serializeInt(stream, y);
        ByteSerializer.serializeInt(stream, s);
        ByteSerializer.serializeInt(stream, p);
        ByteSerializer.serializeBoolean(stream, pre_call_flag);
        ByteSerializer.serializeBoolean(stream, irq);
        ByteSerializer.serializeBoolean(stream, nmi);
        ByteSerializer.serializeInt(stream, data_bus);
        ByteSerializer.serializeBooleanArray(stream, irq_lines);
        ByteSerializer.serializeBoolean(stream, irq_clearflag_delay);
        ByteSerializer.serializeBoolean(stream, irq_setflag_delay);
        ByteSerializer.serializeBoolean(stream, nmi_delay);
    }

    @Override
    public void deserialize(DataInputStream stream) throws IOException {
        cycles_elapsed = ByteSerializer.deserializeInt(stream);
        cycle_odd = ByteSerializer.deserializeBoolean(stream);
        pc = ByteSerializer.deserializeInt(stream);
        a = ByteSerializer.deserializeInt(stream);
        x = ByteSerializer.deserializeInt(stream);
        y = ByteSerializer.deserializeInt(stream);
        s = ByteSerializer.deserializeInt(stream);
        p = ByteSerializer.deserializeInt(stream);
        pre_call_flag = ByteSerializer.deserializeBoolean(stream);
        irq = ByteSerializer.deserializeBoolean(stream);
        nmi = ByteSerializer.deserializeBoolean(stream);
        data_bus = ByteSerializer.deserializeInt(stream);
        // Fills the existing irq_lines array rather than creating a new one, so its length is the
        // one given to the constructor.
        ByteSerializer.deserializeBooleanArray(stream, irq_lines);
        irq_clearflag_delay = ByteSerializer.deserializeBoolean(stream);
        irq_setflag_delay = ByteSerializer.deserializeBoolean(stream);
        nmi_delay = ByteSerializer.deserializeBoolean(stream);
    }
}
