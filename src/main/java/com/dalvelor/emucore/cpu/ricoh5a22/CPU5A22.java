package com.dalvelor.emucore.cpu.ricoh5a22;

// not much here yet

public class CPU5A22 {
	
}
