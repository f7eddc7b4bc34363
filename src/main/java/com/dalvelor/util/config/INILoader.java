/*
 * Reads key=value text, either every pair into a map or the value of one key under a [section]
 * header. loadBasicINI has no notion of sections, so headers are just lines without "=" and are
 * skipped; getSpecificValue tracks which section it is in.
 */
package com.dalvelor.util.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class INILoader {

	public static HashMap<String, String> loadBasicINI(List<String> lines){
		HashMap<String, String> data = new HashMap<String, String>();
		for (String line : lines){
			String[] sides = line.split("=");
			// String.split drops trailing empty parts, so "key=" also yields one side and is
			// skipped.
			if (sides.length < 2)
				continue;
			String lside = sides[0];
			// Any further "=" separators are put back when the right side is rejoined, so "a=b=c"
			// gives "b=c".
			String rside = getRightSide(sides);
			data.put(lside.trim(), rside.trim());
		}
		return data;
	}
	
	public static HashMap<String, String> loadBasicINI(BufferedReader r) throws IOException{
		List<String> lines = new ArrayList<String>();
		String fline;
		while ((fline = r.readLine()) != null){
			lines.add(fline);
		}
		return INILoader.loadBasicINI(lines);
	}
	
	public static String getSpecificValue(BufferedReader r, String section, String value) throws IOException{
		String result = null;
		String fline;
		// With an empty section name, keys before the first header match.
		boolean in_section = (section.equals(""));
		fline = r.readLine();
		while (fline != null){
			String uline = fline.trim();
			// Reading ahead here lets the continue below move on without losing a line.
			fline = r.readLine();
			if (uline.length() == 0)
				continue;
			if (uline.charAt(0) == '['){
				// check if it's the section we're looking for
				String current_section = uline.substring(1, uline.length() - 1);
				in_section = current_section.equals(section);
			} else {
				if (in_section){
					String[] sides = uline.split("=");
					if (sides.length >= 2 && sides[0].trim().equals(value)){
						// The first match wins and, unlike loadBasicINI, the value is returned
						// untrimmed.
						return getRightSide(sides);
					}
				}
			}
		}
		return null;
	}
	
	private static String getRightSide(String[] sides){
		StringBuilder rside = new StringBuilder();
		for (int i = 1; i < sides.length; i++){
			if (i > 1)
				rside.append("=");
			rside.append(sides[i]);
		}
		return rside.toString();
	}
	
}
