/*
 * Run-length encodes ints onto a list of (count, value) pairs and plays them back one value at a
 * time. The newest run waits in current_value and current_num until flush appends it; toString,
 * getRLESize, getRLEArray and startPlaying each flush first. An add after a flush reopens the last
 * pair when the value matches, so the flush does not split the run.
 */
package com.dalvelor.util.compression;

import java.util.ArrayList;

public class RLETapeInt {
	
	/**
	 * Even indices hold run lengths and odd indices the value repeated.
	 */
	ArrayList<Integer> tape = new ArrayList<Integer>();
	int current_value, current_num;
	boolean init;
	int values;
	int playing_i, playing_j;
	
	public void add(int value){
		if (!init){
			if (tape.size() == 0 || value != tape.get(tape.size() - 1)){
				current_value = value;
				current_num = 1;
			} else {
				// The value is popped before the count, so tape 3,7 followed by add(7) resumes a
				// run of four sevens.
				current_value = tape.remove(tape.size() - 1);
				current_num = tape.remove(tape.size() - 1) + 1;
			}
			init = true;
		} else {
			if (value == current_value){
				current_num++;
			} else {
				tape.add(current_num);
				tape.add(current_value);
				current_value = value;
				current_num = 1;
			}
		}
		values++;
	}
	
	public void add(int[] values){
		for (int i = 0; i < values.length; i++){
			add(values[i]);
		}
	}
	
	private void flush(){
		if (init){
			tape.add(current_num);
			tape.add(current_value);
			init = false;
		}
	}
	
	@Override
	public String toString(){
		flush();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tape.size(); i+=2){
			sb.append(tape.get(i));
			sb.append("x");
			sb.append(tape.get(i+1));
			sb.append(" ");
		}
		sb.append("\nValues: ");
		sb.append(getUncompressedSize());
		sb.append(", RLE: ");
		sb.append(getRLESize());
		return sb.toString();
	}
	
	public int getRLESize(){
		flush();
		return tape.size();
	}
	
	public int getUncompressedSize(){
		return values;
	}
	
	public int[] getRLEArray(){
		flush();
		int[] array = new int[tape.size()];
		for (int i = 0; i < array.length; i++){
			array[i] = tape.get(i);
		}
		return array;
	}
	
	public void startPlaying(){
		flush();
		playing_i = 0;
		playing_j = 0;
	}
	
	public boolean hasNext(){
		return (playing_i < tape.size());
	}
	
	public int getNext(){
		int rval = tape.get(playing_i + 1);
		// playing_j counts values already returned from the pair at playing_i; reaching that
		// pair's count moves on to the next pair.
		playing_j++;
		if (playing_j >= tape.get(playing_i)){
			playing_i += 2;
			playing_j = 0;
		}
		return rval;
	}
	
	public void clear(){
		init = false;
		tape = new ArrayList<Integer>();
		values = 0;
		playing_i = 0;
		playing_j = 0;
	}
	
	/**
	 * Only the pairs are replaced; values and any pending run are left as they were.
	 */
	public void setRLE(int[] rle){
		tape = new ArrayList<Integer>();
		for (int i = 0; i < rle.length; i++){
			tape.add(rle[i]);
		}
	}
	
}
