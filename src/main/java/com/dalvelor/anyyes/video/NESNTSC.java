/*
 * Converts scanlines of NES palette indices to packed RGB by building a composite signal of 8
 * samples per pixel and decoding it back through YIQ. calcRGB walks the scanlines and advances the
 * phase by width*8 per line. calcScanlineRGB fills signal_scan for one line through calcNTSCPixel
 * and calcNTSCSignal. calcYIQColors then averages a 12-sample window per pixel, and YIQ2RGB
 * applies gamma and packs the result. signal_scan is shared scratch space, so one instance
 * converts one line at a time.
 */
package com.dalvelor.anyyes.video;

import com.dalvelor.util.math.SineTable;

/**
 * Converts NES palette colors to RGB by simulating the NTSC signal.
 */
public class NESNTSC {
	int width;
	final float[] signal_scan;
	final int[] rgb_scan;
	float gamma;
	float gamma_pow = 2.2f/gamma;
	SineTable sine_table;
	
	public static final float V_BLACK = .518f;
	public static final float V_WHITE = 1.962f;
	public static final float V_ATTEN = .746f;
	public static final float V_WHITE_M_BLACK = 1.444f;
	
	public NESNTSC(int width, SineTable sine_table) {
		this.width = width;
		this.sine_table = sine_table;
		signal_scan = new float[width*8];
		rgb_scan = new int[width];
		setGamma(2);
	}
	
	public static final float[] levels = new float[] {
		.350f, .518f, .962f, 1.550f, // Signal low
		1.094f, 1.506f, 1.962f, 1.962f
	};

	private static final boolean isInColorPhase(int color, int phase) {
		return ((color+phase)%12)<6;
	}
	
	public final void setGamma(float gamma) {
		this.gamma = gamma;
		this.gamma_pow = 2.2f/gamma;
	}
	
	public static final float calcNTSCSignal(int nes_color, int phase) {
		int color = nes_color&0x0f;
		// The low four bits pick the hue, bits 4-5 the level and bits 6 and up the emphasis flags.
		// For example, 0x16 gives color 6, level 1 and a signal of .518 or 1.506.
		int level = (nes_color>>4) & 0x03;
		int emphasis = nes_color >>6;
		
		if(color > 13) level = 1;
		
		float low = levels[level];
		float high = levels[4+level];
		// Color 0 stays flat at the high level and colors 13-15 stay flat at the low level, so
		// none of them carries hue.
		if(color == 0) low = high;
		if(color > 12) high = low;
		
		float signal = isInColorPhase(color, phase) ? high : low;
		if(emphasis != 0 && (
				(((emphasis&0x01)!=0) && isInColorPhase(0, phase))
				|| (((emphasis&0x02)!=0) && isInColorPhase(4, phase))
				|| (((emphasis&0x04)!=0) && isInColorPhase(8, phase)) )) {
			signal *= V_ATTEN;
		}
		return signal;
	}
	
	public static final void calcNTSCPixel(float[] scan, int x, int nes_color, int phase) {
		for(int p = 0; p < 8; p++) {
			float signal = calcNTSCSignal(nes_color, phase+p);
			// Maps V_BLACK to 0 and V_WHITE to 1: 1.962 gives (1.962-.518)/1.444 = 1.
			signal = (signal-V_BLACK)/V_WHITE_M_BLACK;
			scan[x*8+p] = signal;
		}
	}
	
	public final void calcYIQColors(float[] scan, int[] rgb, int scanline, int width, int phase) {
		float fphase = (8.2f+phase)%12.0f;
		int base = scanline*width;
		for(int x = 0; x < width; x++) {
			// With width 256, center is x*8, the first sample of pixel x. Summing samples from
			// begin to end-1, each divided by 12, averages 12 samples. For example, x=10 covers
			// samples 74 through 85.
			int center = (x*2048) / width;
			int begin = center - 6;
			if(begin < 0) begin = 0;
			int end = center + 6;
			if(end > 2048) end = 2048;
			float y = 0, i = 0, q = 0;
			for(int p = begin; p < end; p++) {
				float level = scan[p]/12.0f;
				y += level;
				i += level*sine_table.cos((float)(Math.PI*(fphase+p)/6));
				q += level*sine_table.sin((float)(Math.PI*(fphase+p)/6));
			}
			rgb[base+x] = YIQ2RGB(y, i, q);
		}
	}
	
	public final int YIQ2RGB(final float y, final float i, final float q) {
		// Red goes in bits 16-23, green in 8-15 and blue in 0-7. gammaFix never returns less than
		// 0, and 255.95 times 1 truncates to 255.
		return (65536*clamp((int)(255.95*gammaFix(y + .946882f*i + .623557f*q))))
                + (256*clamp((int)(255.95*gammaFix(y + -.274788f*i + -.635691f*q))))
                + (1*clamp((int)(255.95*gammaFix(y + -1.108545f*i + 1.709007f*q))));
	}
	
	private final float gammaFix(float f) {
        return f <= 0.f ? 0.f : (float)Math.pow(f, gamma_pow);
    }
	
	private static final int clamp(int val) {
        return val>255 ? 255 : val; // Shouldn't ever be below zero here.
    }
	
	public final void calcScanlineRGB(int[] nes_colors, int[] rgb, int scanline, int phase) {
		int base = scanline * width;
		for(int x = 0; x < width; x++, phase+=8) {
			int i = base + x;
			calcNTSCPixel(signal_scan, x, nes_colors[i], phase);
		}
		
		calcYIQColors(signal_scan, rgb, scanline, width, phase);
	}
	
	public final void calcRGB(int[] nes_colors, int[] rgb, int phase, int start, int length) {
		int phase_jump = width*8;
		for(int scanline = start; scanline < start+length; scanline++) {
			// phase is passed by value, so the per-pixel steps inside calcScanlineRGB don't carry
			// over. Each line starts exactly width*8 after the previous one.
			calcScanlineRGB(nes_colors, rgb, scanline, phase);
			phase += phase_jump;
		}
	}
}
