package com.dalvelor.util;

public class TextUtils {

	public static String wrapText(String t, int charnum){
		StringBuilder sb = new StringBuilder(t);
		int i = 0;
		int j;
		// First pass turns the last space within each charnum window into a newline; the window
		// starts where the line does, and a line with no space in it is left to the second pass.
		while (i + charnum < sb.length() && (j = sb.lastIndexOf(" ", i + charnum)) >= i) {
		    sb.replace(j, j + 1, "\n");
		    i = j + 1;
		}
		
		boolean dirty;
		// Second pass hard-breaks any line still longer than charnum; it repeats until no line is
		// too long.
		do{
			String[] test = sb.toString().split("\n");
			int loc = 0;
			dirty = false;
			for (int ln = 0; ln < test.length; ln++){
				if (test[ln].length() > charnum){
					sb.insert(loc + charnum, "\n");
					// Each inserted newline shifts later offsets by one.
					loc++;
					dirty = true;
				}
				loc += test[ln].length() + 1; // and its newline
			}
		} while (dirty);
		
		return sb.toString();
	}

	public static String[] wrapSplitText(String t, int charnum){
		return wrapText(t, charnum).split("\n");
	}

}
