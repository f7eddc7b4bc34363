/*
 * Executes 6502 instructions one executeInstruction call at a time, reading and writing through
 * the IMemRW given to the constructor and using the registers, flags, stack and addressing helpers
 * inherited from CPU6502. Each call first services a pending NMI or IRQ, honouring the
 * one-instruction delays set by CLI and SEI. It then either runs a queued pre_call hook or fetches
 * an opcode and dispatches it through a two-level switch on its high and low nibbles. Instructions
 * that change control flow set pc directly and mark jumped; otherwise pc is taken back from upc,
 * plus any taken branch offset. Cycles for the step add up in tcycles from the opcode table, taken
 * branches, page crossings and interrupt sequences, and tk() closes each step.
 */
package com.dalvelor.emucore.cpu.mos6502;

import com.dalvelor.emucore.IMemRW;
import com.dalvelor.emucore.cpu.exceptions.OpcodeNotFoundException;

public class CPU6502Fast extends CPU6502
{
    /**
     * Last fetched opcode, kept in a field so the decoding switches and instructionNotFound see
     * the same value.
     */
    int opcode;
    /**
     * Cycles added for the current step: the table count for the opcode, plus one per taken
     * branch, one per page crossing and the interrupt sequence counts; zeroed at the start of
     * executeInstruction and by tk().
     */
    protected int tcycles;

	/**
	 * Passes all four settings straight to CPU6502; this class adds no setup of its own.
	 */
	public CPU6502Fast(IMemRW memory, int irq_lines, boolean decimal_math, boolean in_jmp_bug) {
		super(memory, irq_lines, decimal_math, in_jmp_bug);
	}
	
	/**
	 * Ends a step: flips cycle_odd so it alternates once per call, and zeroes tcycles.
	 */
	@Override
	protected void tk() {
		cycle_odd = !cycle_odd;
		tcycles = 0;
	}

	// itype: 0 = NMI, 1 = RESET, 2 = IRQ, 3 = BRK
	@Override
	public void interrupt(int itype)
	{
		// Every type except BRK adds 2 cycles here; BRK instead gets its opcode-table count plus
		// the 2 its own case adds. With the push or reset step (3) and the vector fetch (2) below,
		// an NMI, RESET or IRQ adds 7 in total.
		if(itype!=3)
        {
            tcycles+=2;
        }
		switch(itype) {
			case 1: // RESET
				// RESET moves the stack pointer down by three without writing anything and wraps
				// it in 8 bits: s = 0x00 becomes -3, masked to 0xFD.
				s -= 3;
				s&=0xFF;
                tcycles+=3;
				break;
			// BRK moves pc forward by two before falling into the shared push code, so the return
			// address pushed is two past pc.
			case 3: // BRK
                pc+=2; // Increment PC in order to return after BRK
                // falls through
			default:
				// Pushes the high byte, the low byte, then status, so RTI pops status, low and
				// high in the reverse order.
				stackPush(pc >> 8);
				stackPush(pc & 0xFF);
				// Bit 4 (0x10) is set in the pushed copy only for BRK; NMI and IRQ push p as it
				// is, and p itself is never changed by this OR.
				stackPush(p | ((itype == 3?1:0)<<4));
                tcycles+=3;
				break;
		}
		p |= 4; // set I flag
        tcycles+=2;
		// The vector address comes from IntVectors indexed by itype, and the target is read
		// little-endian: low byte at add, high byte at add + 1.
		int add = IntVectors[itype];
		pc=rd(add) | (rd(add + 1) << 8);
		if(itype == 0)
			setNMI(false);
		// jumped keeps a BRK run from inside dispatchInstruction from having pc overwritten with
		// upc; when interrupt is called before dispatch, executeInstruction resets jumped straight
		// afterwards.
		jumped=true;
		tk();
	}

	@Override
	public void executeInstruction() throws OpcodeNotFoundException
	{
        tcycles = 0;
        cycles_elapsed=0;

        // Service pending interrupts
        if(nmi) {
            // An NMI wins: when nmi is set, the IRQ check is skipped for this call even if irq is
            // also pending.
            interrupt(0);
        }
        else if(irq && ((!getFlag(4) && !irq_clearflag_delay) ||
				(getFlag(4) && irq_setflag_delay))) {
            interrupt(2);
        }

        // Both delays cover exactly one instruction boundary, so they are cleared right after
        // being checked and before the next instruction can set them again.
        irq_clearflag_delay = false;
        irq_setflag_delay = false;
		jumped = false;
		// upc starts at pc (after any interrupt above has moved pc to its handler), so the
		// handler's first instruction runs in this same call.
		upc = pc;
		branch_offset=0;

		// A queued pre_call runs once in place of an instruction; the return skips both the pc
		// update and tk(), so pc stays where the interrupt check left it.
		if(pre_call_flag) {
            pre_call_flag=false;
            pre_call.call();
            return;
        }

		dispatchInstruction();

        // When the instruction set pc itself, upc and branch_offset are ignored.
        if(!jumped) {
            // Apply branch offset if necessary
            if (branch_offset != 0) {
                // The high byte is compared before and after adding the offset. The (byte) cast
                // makes 0x05 add 5 and 0xFB add -5, so with upc = 0x10FE and offset 0x05 upc
                // becomes 0x1103, the page changes from 0x10 to 0x11 and one more cycle is
                // counted.
                int h = upc & 0xFF00;
                upc += (byte) branch_offset;
                if ((upc & 0xFF00) != h)
                    tcycles++;
            }
            // The mask wraps pc into 16 bits, so stepping past 0xFFFF continues at 0x0000.
            this.pc = upc&0xffff;
        }
		tk();
	}

	/**
	 * Every CPU read goes straight to memory.read with no extra bookkeeping; final, so subclasses
	 * cannot change it.
	 */
	@Override protected final int rd(int address)
	{
		return memory.read(address);
	}

	/**
	 * Every CPU write goes straight to memory.write; final like rd.
	 */
	@Override protected final void wr(int address, int val)
	{
		memory.write(address, val);
	}

	/**
	 * Zero-page indexing wraps inside page 0: operand 0xF0 with x = 0x20 gives 0x110, masked to
	 * 0x10.
	 */
	@Override
    protected final int getAddressZPX(int x)
    {
		return (consumeByte()+x)&0xff;
	}

    /**
     * When cross reports a crossing, a dummy read goes to the sum minus one page, and one more
     * cycle is counted. For a base of 0x12F0 and b = 0x20, the read goes to 0x1210 instead of
     * 0x1310.
     */
    @Override
    protected final void crossTick(int a, int b, int low, int high)
    {
        if(cross(a,b))
        {
            int abs = getAddressAB(low,high,0);
            rd(abs+b-256);
            tcycles++;
        }
    }

    // Flag masks: C = 1, Z = 2, I = 4, D = 8, V = 64, N = 128
    @Override
    protected void dispatchInstruction() throws OpcodeNotFoundException {
        // The base cycle count for the opcode comes from CPU6502Tables before any extra cycles for
        // taken branches or page crossings.
        opcode = consumeByte();
        tcycles+=CPU6502Tables.instruction_cycles[opcode];
        // Decoding is two-level: the high nibble picks a group and the low nibble the instruction
        // in it; a combination with no case goes to instructionNotFound.
        switch (opcode & 0xF0)
	    {
    		// 0x00 - BRK, ORA, ASL, PHP, ANC
    		case 0x00:
    			switch (opcode & 0x0F)
    			{
    				case 0x01: a |= getMemIN(consumeByte(),x); setArithmeticFlags(a); break; // ORA (MEM,X)
    				case 0x05: a |= getMemZP(); setArithmeticFlags(a); break; // ORA MEM
    				case 0x06: // ASL MEM
                    {
    					// Carry takes bit 7 before the shift, and the result is masked back to 8
    					// bits, so 0x81 becomes 0x02 with carry set.
    					int add = consumeByte();
						int v = rd(add);
						setFlag(1,v&0x80);
						v = (v << 1) & 0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
    				}
    				case 0x09: a |= consumeByte(); setArithmeticFlags(a); break; // ORA #
    				// Bit 4 is set only in the pushed copy; p keeps its own value.
    				case 0x08: stackPush(p | 0x10); break; // PHP
    				case 0x0A: setFlag(1,a & 0x80); a = (a << 1) & 0xFF; setArithmeticFlags(a); break; // ASL
    				// Carry copies bit 7 of the AND result: A = 0xF0 with operand 0x8F gives 0x80
    				// and sets carry.
    				case 0x0B: a &= consumeByte(); setArithmeticFlags(a); setFlag(1, a & 0x80); break; // ANC #
    				// Java evaluates arguments left to right, so the first operand byte goes in as
    				// the first argument and the second as the second, the same as the forms that
    				// store arg1 first.
    				case 0x0D: a |= getMemAB(consumeByte(),consumeByte(),0); setArithmeticFlags(a); break; // ORA MEM
    				case 0x0E: // ASL MEM
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int add = getAddressAB(arg1,arg2,0);
						int v = rd(add);
						setFlag(1,v&0x80);
						v = (v << 1) & 0xFF;
						wr(add,v);
						setArithmeticFlags(v);

    					break;
    				}
    				case 0x00: // BRK
    					dummyRead(); // IRQ hijacking is not emulated
                        // BRK adds its 2 cycles here because interrupt() skips its own +2 for
                        // itype 3.
                        tcycles+=2;
    					interrupt(3);
    					break;
    				default:
    					instructionNotFound(opcode);
    			}

    			break;
    		case 0x10: // BRANCHES
    			switch (opcode & 0x0F)
    			{
    				//BPL #
    				case 0x00:
                    {
    					// A taken branch costs one extra cycle and leaves the offset for
    					// executeInstruction to apply; a taken branch with offset 0 skips that
    					// addition, which would change nothing anyway.
    					int offset = consumeByte();
    					if(!getFlag(128))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
                    }
    				case 0x01: a |= getMemIIX(consumeByte(),y); setArithmeticFlags(a); break; // ORA (MEM),Y
    				case 0x05: a |= getMemZPX(x); setArithmeticFlags(a); break; // ORA MEM,X
    				case 0x06: // ASL MEM,X
                    {
    					int add = getAddressZPX(x);
						int v = rd(add);
						setFlag(1,v&0x80);
						v = (v << 1) & 0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
    				}
    				// Only carry changes; no other flag is touched.
    				case 0x08: setFlag(1,0); break; // CLC
    				case 0x09: a |= getMemABX(consumeByte(),consumeByte(),y); setArithmeticFlags(a); break; // ORA MEM,Y
    				case 0x0D: a |= getMemABX(consumeByte(),consumeByte(),x); setArithmeticFlags(a); break; // ORA MEM,X
    				case 0x0E: // ASL MEM,X
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int add = getAddressAB(arg1,arg2,x);
						int v = rd(add);
						setFlag(1,v&0x80);
						v = (v << 1) & 0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
    				}
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x20 - JSR, BIT commands, bit shifts 
    		case 0x20:
    			switch (opcode & 0x0F)
    			{
    				case 0x01: a &= getMemIN(consumeByte(),x); setArithmeticFlags(a); break; // AND (MEM,X)
    				case 0x04: // BIT MEM
                    {
    					int tmp = rd(consumeByte());
    					// Z is set when A AND memory is zero, while V and N copy bits 6 and 7 of
    					// memory whatever A holds.
    					setFlag(2, (tmp & this.a) == 0?1:0);
    					setFlag(64, tmp & 0x40);
    					setFlag(128, tmp & 0x80);
    					break;
                    }
    				case 0x05: a &= getMemZP(); setArithmeticFlags(a); break; // AND MEM
    				case 0x06: // ROL MEM
                    {
    					int add = consumeByte();
						int v = rd(add);
						// The old bit 7 is saved before the shift, and carry is set only after the
						// old carry (p&1) has been shifted into bit 0: 0x80 with carry set gives
						// 0x01 and carry set.
						int c = v&0x80;
						v = ((v << 1)|(p&1)) & 0xFF;
						wr(add,v);
						setFlag(1,c);
						setArithmeticFlags(v);
    					break;
    				}
    				case 0x08: // PLP
                    {
    					boolean oldi = getFlag(4);
    					int old = p&0x30;
    					p = (stackPop()&0xCF)|old;
    					boolean newi = getFlag(4);
						delayIFlag(oldi,newi);
    					break;
                    }
    				case 0x09: a &= consumeByte(); setArithmeticFlags(a); break; // AND #
    				case 0x0A:// ROL
                    {
    					int c = a&0x80;
    					a = ((a << 1)|(p&1)) & 0xFF;
    					setFlag(1,c);
    					setArithmeticFlags(a);
    					break;
                    }
    				case 0x0C: // BIT MEM
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int tmp = getMemAB(arg1,arg2,0);
    					setFlag(2, (tmp & this.a) == 0?1:0);
    					setFlag(64, tmp & 0x40);
    					setFlag(128, tmp & 0x80);
    					break;
                    }
    				case 0x0D: a &= getMemAB(consumeByte(),consumeByte(),0); setArithmeticFlags(a); break; // AND MEM
    				case 0x0E: // ROL MEM
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),0);
						int v = rd(add);
						int c = v&0x80;
						v = ((v << 1)|(p&1)) & 0xFF;
						wr(add,v);
						setFlag(1,c);
						setArithmeticFlags(v);
    					break;
                    }
    				case 0x00: // JSR 
                    {
    					// With pc = 0x1000, 0x1002 is pushed high byte first; RTS pops it and adds
    					// 1, resuming at 0x1003.
    					int ret = pc+2; // Store Program Counter+2
    					stackPush((ret & 0xFF00) >> 8);
    					stackPush(ret & 0xFF);
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int addr = getAddressAB(arg1,arg2,0);
    					this.pc=addr;
    					// jumped stops executeInstruction from replacing the new pc with upc.
    					jumped = true;
    					break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x30 - BRANCHES, plus following.
    		case 0x30:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BMI #
    				{
    					int offset = consumeByte();
    					if (getFlag(128))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
    				}
    				case 0x01: a &= getMemIIX(consumeByte(),y); setArithmeticFlags(a); break; // AND (MEM),Y
    				case 0x05: a &= getMemZPX(x); setArithmeticFlags(a); break; // AND MEM,X
    				case 0x06: //ROL MEM,X
                    {
    					int add = getAddressZPX(x);
						int v = rd(add);
						int c = v&0x80;
						v = ((v << 1)|(p&1)) & 0xFF;
						wr(add,v);
						setFlag(1,c);
						setArithmeticFlags(v);
    					break;
    				}
    				// Only carry changes.
    				case 0x08: setFlag(1,1); break; //SEC

    				case 0x09: a &= getMemABX(consumeByte(),consumeByte(),y); setArithmeticFlags(a); break; // AND MEM,Y
    				case 0x0D: a &= getMemABX(consumeByte(),consumeByte(),x); setArithmeticFlags(a); break; // AND MEM,X
    				case 0x0E: //ROL MEM,X
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),x);
						int v = rd(add);
						int c = v&0x80;
						v = ((v << 1)|(p&1)) & 0xFF;
						wr(add,v);
						setFlag(1,c);
						setArithmeticFlags(v);
    					break;
    				}
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x40 - RTI, EOR, shifts, JMP, PHA
    		case 0x40:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // RTI
                    {
    					dummyRead(); // IRQ hijacking is not emulated
    					// Bit 4 is no flag and is dropped; bit 5 always reads as set, so it is forced on.
    					this.p=(stackPop()&0xEF)|0x20;
						// The return address is popped low byte first, the reverse of the push
						// order in interrupt().
						int arg1 = stackPop();
    					this.pc=getAddressAB(arg1,stackPop(),0);
    					jumped=true;
    					break;
                    }
    				case 0x01: a ^= getMemIN(consumeByte(),x); setArithmeticFlags(a); break; // EOR (MEM,X)
    				case 0x05: a ^= getMemZP(); setArithmeticFlags(a); break; // EOR MEM
    				case 0x06: // LSR MEM
                    {
    					int add = consumeByte();
						int v = rd(add);
						// Carry takes bit 0 and the shift brings 0 into bit 7, so 0x01 becomes
						// 0x00 with carry set.
						setFlag(1,v&1);
						v>>=1;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				// Pushes A as it is; no flag changes.
    				case 0x08: stackPush(a); break; // PHA
    				case 0x09: a ^= consumeByte(); setArithmeticFlags(a); break; // EOR #
    				case 0x0C: // JMP MEM
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
						// pc is loaded straight from the two operand bytes with no offset or
						// index.
						this.pc = getAddressAB(arg1,arg2,0);
    					jumped=true;
    					break;
                    }
    				case 0x0D: a ^= getMemAB(consumeByte(),consumeByte(),0); setArithmeticFlags(a); break; // EOR MEM
    				case 0x0E: // LSR MEM
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),0);
						int v = rd(add);
						setFlag(1,v&1);
						v>>=1;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				// Same shift as LSR MEM but on A: A = 0x03 becomes 0x01 with carry set.
    				case 0x0A: setFlag(1, a&1); a >>= 1; setArithmeticFlags(a); break; // LSR
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x50 - BRANCHES, plus following.
    		case 0x50:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BVC #
    				{
    					int offset = consumeByte();
    					if(!getFlag(64))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
                    }
    				case 0x01: a ^= getMemIIX(consumeByte(),y); setArithmeticFlags(a); break; // EOR (MEM),Y
    				case 0x05: a ^= getMemZPX(x); setArithmeticFlags(a); break; // EOR MEM,X
    				case 0x06: // LSR MEM,X
                    {
    					int add = getAddressZPX(x);
						int v = rd(add);
						setFlag(1,v&1);
						v>>=1;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				case 0x08: irq_clearflag_delay = getFlag(4); setFlag(4,0); break; // CLI
    				case 0x09: a ^= getMemABX(consumeByte(),consumeByte(),y); setArithmeticFlags(a); break; // EOR MEM,Y
    				case 0x0D: a ^= getMemABX(consumeByte(),consumeByte(),x); setArithmeticFlags(a); break; // EOR MEM,X
    				case 0x0E: // LSR MEM,X
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),x);
						int v = rd(add);
						setFlag(1,v&1);
						v>>=1;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x60 - RTS, ADC & bit shift commands 
    		case 0x60:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // RTS
                    {
						// The return address is popped low byte first, matching the push order in
						// JSR; the +1 then moves past the last JSR operand byte.
						int arg1 = stackPop();
    					int arg2 = stackPop();
    					int addr = getAddressAB(arg1,arg2,0);
    					pc = addr+1;
						dummyRead();
    					jumped=true;
    					break;
                    }
    				case 0x01: add(getMemIN(consumeByte(),x)); break; // ADC (MEM,X)
    				case 0x05: add(getMemZP()); break; // ADC MEM
    				case 0x06: // ROR MEM
                    {
    					int add = consumeByte();
						int v = rd(add);
						int c = v&1;
						// The old carry goes into bit 7 and the old bit 0 into carry: 0x01 with
						// carry clear becomes 0x00 with carry set.
						v = (v >> 1) | (((p&1) <<7));
						wr(add,v);
    					setFlag(1,c);
						setArithmeticFlags(v);
    					break;
    				}
    				// Unlike TXS, the pulled value updates the flags through setArithmeticFlags.
    				case 0x08: a = stackPop(); setArithmeticFlags(a); break; // PLA
    				case 0x09: add(consumeByte()); break; // ADC #
                    case 0x0A: // ROR
                    {
                        int c = a&1;
                        a = (a >> 1) | (((p&1) <<7));
                        setFlag(1,c);
                        setArithmeticFlags(a);
                        break;
                    }
    				case 0x0C: // JMP (MEM)
                    {
                        // With the bug, the high byte is fetched from the same page as the low byte
                        if(in_jmp_bug)
                        {
                            int arg1 = consumeByte();
                            int addr = getAddressAB(arg1,consumeByte(),0);
                            this.pc = getAddressAB(memory.read(addr),rd(((addr&0xFF00)|(((addr&0x00FF)+1)&0xFF))),0);
                            jumped=true;
                        }
                        else
                        {
                            int arg1 = consumeByte();
                            int addr = getAddressAB(arg1,consumeByte(),0);
                            this.pc = getAddressAB(rd(addr),memory.read(addr+1),0);
                            jumped=true;
                        }
						break;
                    }
    				case 0x0D: add(getMemAB(consumeByte(),consumeByte(),0)); break; // ADC MEM
    				case 0x0E: // ROR MEM
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),0);
						int v = rd(add);
						int c = v&1;
						v = (v >> 1) | (((p&1) <<7));
						wr(add,v);
    					setFlag(1,c);
						setArithmeticFlags(v);
    					break;
    				}
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x70 - BRANCHES, plus following.
    		case 0x70:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BVS #
    				{
    					int offset = consumeByte();
    					if (getFlag(64))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
    				}
    				case 0x01: add(getMemIIX(consumeByte(),y)); break; // ADC (MEM),Y
    				case 0x05: add(getMemZPX(x)); break; // ADC MEM,X
    				case 0x06: //ROR MEM,X
                    {
    					int add = getAddressZPX(x);
						int v = rd(add);
						int c = v&1;
						v = (v >> 1) | (((p&1) <<7));
						wr(add,v);
    					setFlag(1,c);
						setArithmeticFlags(v);
    					break;
                    }
    				case 0x08: // SEI
                    {
                        this.irq_setflag_delay = !getFlag(4);
    					setFlag(4,1);
                        break;
                    }
    				case 0x09: add(getMemABX(consumeByte(),consumeByte(),y)); break; // ADC MEM,Y
    				case 0x0D: add(getMemABX(consumeByte(),consumeByte(),x)); break; // ADC MEM,X
    				case 0x0E: //ROR MEM,X
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),x);
						int v = rd(add);
						int c = v&1;
						v = (v >> 1) | (((p&1) <<7));
						wr(add,v);
    					setFlag(1,c);
						setArithmeticFlags(v);
    					break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x80 - stores, DEY, TXA, SAX
    		case 0x80:
    			switch (opcode & 0x0F)
    			{
    				case 0x01: // STA (MEM,X)
                    {
						// The pointer is read from zero page at the operand plus X, and A is
						// written there with no flag change.
						int addr = getAddressIN(consumeByte(),x);
						wr(addr,a);
    					break;
                    }
    				case 0x04: // STY MEM
                    {
						int addr = consumeByte();
						wr(addr,y);
    					break;
                    }
    				case 0x05: // STA MEM
                    {
                        int addr = consumeByte();
                        wr(addr,a);
                        break;
                    }
    				case 0x06: // STX MEM
                    {
						int addr = consumeByte();
						wr(addr,x);
    					break;
                    }
    				// Masking wraps 0x00 down to 0xFF before the flags are set.
    				case 0x08: y--;y&=0xFF; setArithmeticFlags(y); break; // DEY
    				case 0x0A: a=x; setArithmeticFlags(a); break; // TXA
    				case 0x0C: // STY MEM
                    {
                        int arg1 = consumeByte();
                        int arg2 = consumeByte();
						int addr = getAddressAB(arg1,arg2,0);
						wr(addr,y);
                        break;
                    }
    				case 0x0D: // STA MEM
                    {
                        int arg1 = consumeByte();
                        int arg2 = consumeByte();
                        int addr = getAddressAB(arg1,arg2,0);
                        wr(addr,a);
                        break;
                    }
    				case 0x0E: // STX MEM
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
                        int addr = getAddressAB(arg1,arg2,0);
						wr(addr,x);
						break;
                    }
    				// Stores A AND X without changing any flag.
    				case 0x0f: // SAX MEM
                    {
    					int arg1 = consumeByte();
						int arg2 = consumeByte();
    					int abs = getAddressAB(arg1,arg2,0);
						int result = this.a & this.x;
						wr(abs,result);
                        break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0x90 - BRANCHES, plus following.
    		case 0x90:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BCC
                    {
						int offset = consumeByte();
						if(!getFlag(1))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
                    }
    				case 0x01: // STA (MEM),Y
                    {
    					// The base is resolved with index 0 so dummyRead gets base and Y
    					// separately; the write then goes to base plus Y.
    					int abs = getAddressIIX(consumeByte(),0);
    					dummyRead(abs,this.y);
						wr(abs+this.y, this.a);
                        break;
                    }
    				case 0x04: // STY MEM,X
                    {
						int addr = getAddressZPX(x);
						wr(addr,y);
    					break;
                    }
    				case 0x05: // STA MEM,X
                    {
						int addr = getAddressZPX(x);
						wr(addr,a);
    					break;
                    }
    				case 0x06: // STX MEM,Y
                    {
						// Y is the zero-page index here, wrapping inside page 0 like the X forms.
						int addr = getAddressZPX(y);
						wr(addr,x);
    					break;
                    }
    				case 0x08: a=y; setArithmeticFlags(a); break; // TYA
    				case 0x09: //STA MEM,Y 
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int addr = getAddressAB(arg1,arg2,y);
						wr(addr,a);
    					break;
                    }
    				// No flags change, unlike TSX.
    				case 0x0A: s=x; break; // TXS
    				case 0x0D: //STA MEM, X 
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					int abs = getAddressAB(arg1,arg2,0);
    					// As with STA (MEM),Y, dummyRead gets the base and X separately before the
    					// write goes to their sum.
    					dummyRead(abs,this.x);
						wr(abs+this.x, this.a);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xA0 - LDA & LXX
    		case 0xA0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: y = consumeByte(); setArithmeticFlags(y); break; // LDY #
    				case 0x01: a = getMemIN(consumeByte(),x); setArithmeticFlags(a); break; // LDA (MEM,X)
    				case 0x02: x = consumeByte(); setArithmeticFlags(x); break; // LDX #
    				case 0x04: y = getMemZP(); setArithmeticFlags(y); break; // LDY MEM
    				case 0x05: a = getMemZP(); setArithmeticFlags(a); break; // LDA MEM
    				case 0x06: x = getMemZP(); setArithmeticFlags(x); break; // LDX MEM
    				case 0x08: y = a; setArithmeticFlags(y); break; // TAY
    				case 0x09: a = consumeByte(); setArithmeticFlags(a); break; // LDA #
    				case 0x0A: x = a; setArithmeticFlags(x); break; // TAX
    				case 0x0C: // LDY MEM
                    {
						int arg1 = consumeByte();
    					y=getMemAB(arg1,consumeByte(),0);
						setArithmeticFlags(y);
    					break;
                    }
    				case 0x0D: // LDA MEM
                    {
						int arg1 = consumeByte();
                        int arg2 = consumeByte();
						a = getMemAB(arg1, arg2, 0);
						setArithmeticFlags(a);
                        break;
                    }
    				case 0x0E: // LDX MEM
                    {
						int arg1 = consumeByte();
                        int arg2 = consumeByte();
						x = getMemAB(arg1, arg2, 0);
						setArithmeticFlags(x);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xB0 - Branches, LDA & LSX commands, plus following.
    		case 0xB0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BCS
                    {
    					int offset = consumeByte();
    					if (getFlag(1))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
    					break;
                    }
    				case 0x01: a = getMemIIX(consumeByte(),y); setArithmeticFlags(a); break; // LDA (MEM),Y
    				// The same loaded value goes into both A and X; flags follow that value.
    				case 0x03: a = x = getMemIIX(consumeByte(),y); setArithmeticFlags(a); break; // LAX (MEM),y
    				case 0x04: y = getMemZPX(x); setArithmeticFlags(y); break; // LDY MEM,X
    				case 0x05: a = getMemZPX(x); setArithmeticFlags(a); break; // LDA MEM,X
    				case 0x06: x = getMemZPX(y); setArithmeticFlags(x); break; // LDX MEM,Y
    				case 0x08: setFlag(64,0); break; // CLV
    				case 0x09: a = getMemABX(consumeByte(),consumeByte(),y); setArithmeticFlags(a); break; // LDA MEM,Y
    				case 0x0A: // TSX
    				    // Unlike TXS, the copied value updates the flags.
    				    x = s;
                        setArithmeticFlags(x);
                        break;
    				case 0x0c: //LDY MEM,X
                    {
						int arg1 = consumeByte();
    					y=getMemABX(arg1,consumeByte(),x);
						setArithmeticFlags(y);
						break;
                    }
    				case 0x0D: //LDA MEM,X
                    {
						int arg1 = consumeByte();
    					a= getMemABX(arg1,consumeByte(),x);
						setArithmeticFlags(a);
						break;
                    }
    				case 0x0e: // LDX MEM,Y
                    {
						int arg1 = consumeByte();
    					int arg2 = consumeByte();
    					x=getMemABX(arg1,arg2,y);
						setArithmeticFlags(x);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xC0 - CPY, INY, DEX commands, CMP, DEC,  plus following.
    		case 0xC0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: compare(consumeByte(),y); break; // CPY #
    				case 0x01: compare(getMemIN(consumeByte(),x),a); break; // CMP (MEM,X)
    				case 0x04: compare(getMemZP(),y); break; // CPY MEM
    				case 0x05: compare(getMemZP(),a); break; // CMP MEM
    				case 0x06: // DEC MEM
                    {
    					int add = consumeByte();
						// Subtraction binds tighter than &, so this is (rd(add)-1)&0xFF: 0x00
						// becomes 0xFF.
						int v = rd(add)-1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				// Memory is decremented and written back first, then compared with A; the
    				// compare alone sets the flags.
    				case 0x07: // DCP MEM
                    {
                        int add = consumeByte();
                        int v = rd(add)-1&0xFF;
                        wr(add,v);
                        compare(v,a);
                        break;
                    }
    				case 0x08: y++; y&=0xFF; setArithmeticFlags(y); break; // INY
    				case 0x09: compare(consumeByte(),a); break; // CMP #
    				// Masking wraps 0x00 down to 0xFF.
    				case 0x0a: x--; x&=0xFF; setArithmeticFlags(x); break; // DEX
    				// Flags as CMP of A & X with the operand.
    				case 0x0B: { int v = consumeByte(); x&=a; compare(v,x); x-=v; x&=0xFF;break; } // SBX #
    				case 0x0C: compare(getMemAB(consumeByte(),consumeByte(),0),y); break; // CPY MEM
    				case 0x0D: // CMP MEM
                    {
						int arg1 = consumeByte();
    					compare(getMemAB(arg1,consumeByte(),0),a);
                        break;
                    }
    				case 0x0E: // DEC MEM
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),0);
						int v = rd(add)-1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xD0 - CMP & DEC MEM, plus following.
    		case 0xD0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BNE #
                    {
						int offset = consumeByte();
    					if(!getFlag(2))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
						break;
                    }
    				case 0x01: compare(getMemIIX(consumeByte(),y),a); break; // CMP (MEM),Y
    				case 0x05: compare(getMemZPX(x),a); break; // CMP MEM,X
    				case 0x06: // DEC MEM,X
                    {
    					int add = getAddressZPX(x);
						int v= rd(add)-1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				// Only the D flag changes; how add and sub use it lies in CPU6502.
    				case 0x08: setFlag(8,0); break; // CLD
    				case 0x09: // CMP MEM,Y
                    {
						int arg1 = consumeByte();
    					compare(getMemABX(arg1,(consumeByte()),y),a);
						break;
                    }
    				case 0x0D: // CMP MEM,X
                    {
						int arg1 = consumeByte();
    					compare(getMemABX(arg1,consumeByte(),x),a);
						break;
                    }
    				case 0x0E: // DEC MEM,X
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),x);
						int v = rd(add)-1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xE0 - SBC & INC, CPX, plus following.
    		case 0xE0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: compare(consumeByte(),x); break; // CPX #
    				case 0x01: sub(getMemIN(consumeByte(),x)); break; // SBC (MEM,X)
    				case 0x04: compare(getMemZP(),x); break; // CPX MEM
    				case 0x05: sub(getMemZP()); break; // SBC MEM
    				case 0x06: // INC MEM
                    {
    					int add = consumeByte();
						int v= rd(add)+1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				case 0x08: x++; x&=0xFF; setArithmeticFlags(x); break; // INX
    				case 0x09: sub(consumeByte()); break; // SBC #
    				// Does nothing beyond the table cycles and the pc advance from upc.
    				case 0x0a: // NOP
                    {
                        break;
                    }
    				case 0x0C: compare(getMemAB(consumeByte(),consumeByte(),0),x); break; // CPX MEM
    				case 0x0D: // SBC MEM
                    {
						int arg1 = consumeByte();
    					sub(getMemAB(arg1,consumeByte(),0));
						break;
                    }
    				case 0x0E: // INC MEM
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),0);
						// Addition is evaluated before &, so 0xFF wraps to 0x00.
						int v = rd(add)+1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		// 0xF0 - BRANCHES, plus following.
    		case 0xF0:
    			switch (opcode & 0x0F)
    			{
    				case 0x00: // BEQ #
                    {
						int offset = consumeByte();
    					// As in the other branches, the taken case only records the offset;
    					// executeInstruction applies it and counts any page crossing.
    					if(getFlag(2))
                        {
                            tcycles++;
                            branch_offset = offset;
                        }
						break;
                    }
    				case 0x01: sub(getMemIIX(consumeByte(),y)); break; //SBC (MEM),Y
    				case 0x05: sub(getMemZPX(x)); break; // SBC MEM,X
    				case 0x06: // INC MEM,X
                    {
						int add = getAddressZPX(x);
						int v = rd(add)+1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
    					break;
                    }
    				// Sets D; add and sub in CPU6502 read it.
    				case 0x08: setFlag(8,1); break; // SED
    				case 0x09: // SBC MEM,Y
                    {
						int arg1 = consumeByte();
    					sub(getMemABX(arg1,consumeByte(),y));
						break;
                    }
    				case 0x0D: // SBC MEM,X
                    {
						int arg1 = consumeByte();
    					sub(getMemABX(arg1,consumeByte(),x));
						break;
                    }
    				case 0x0E: // INC MEM,X
                    {
						int arg1 = consumeByte();
    					int add = getAddressAB(arg1,consumeByte(),x);
						int v = rd(add)+1&0xFF;
						wr(add,v);
						setArithmeticFlags(v);
						break;
                    }
    				default:
    					instructionNotFound(opcode);
    			}
    			break;
    		default:
    			instructionNotFound(opcode);
    			break;
    	}
    }
}
