package com.dalvelor.vnand.gameengines.vnovels;

import com.dalvelor.vnand.actors.VNButton;

import java.util.ArrayList;

/**
 * This class keeps track of a clean save state for visual novels.
 * 
 * 
 */
public class VNSave
{
	public String script;
	public int position;

	public String music;
	public boolean music_looping;

	public ArrayList<String> backgrounds;
	/**
	 * Entry i of sprites, sprite_x and sprite_y describe one sprite.
	 */
	public ArrayList<String> sprites; // must match length of the following
	// lists so they can be accessed linearly
	public ArrayList<Float> sprite_x;
	public ArrayList<Float> sprite_y;

	public boolean show_text;
	public String latest_text;
	public String latest_font;
	public ArrayList<? extends VNButton> buttons; // actor buttons that handle
	// the GUI for the visual
	// novel

	public ArrayList<String> variable_names;
	public ArrayList<String> variable_values;
	/**
	 * Only local variables are saved. Global ones are expected to persist on their own.
	 */
	public void saveVariables(VariableBox v){
		this.variable_names = new ArrayList<String>();
		this.variable_values = new ArrayList<String>();
		for(String n:v.variables.keySet()){
			Variable var = v.getVariable(n);
			if(!var.local)
				continue;
			variable_names.add(n);
			variable_values.add(var.value);
		}
	}
	
	/**
	 * Restored variables are marked local, and existing entries are overwritten rather than
	 * cleared.
	 */
	public void loadVariables(VariableBox v){
		for(int i=0;i<variable_names.size();i++){
			v.setVariable(variable_names.get(i), variable_values.get(i), true);
		}
	}
}
