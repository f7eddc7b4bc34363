/*
 * Parses a script of bracketed sections, whose '@'-prefixed entries are read by INILoader, into
 * instructions appended to iset. parseScript groups the reader's lines into lowercased sections,
 * reads directory paths and the first scene from setup, and emits a goto to that scene before any
 * scene label. Every section other than setup and title becomes a labelled scene: background,
 * music, sound, description text, then option buttons whose choice is stored in "selected" and
 * compared to jump through generated labels to linked scenes. Scene names, the first scene and
 * link targets are all lowercased so labels and gotos match.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.kamishibaiparse;

import com.dalvelor.util.config.INILoader;
import com.dalvelor.vnand.actors.IButtonAction;
import com.dalvelor.vnand.actors.buttonactions.SetVarButtonAction;
import com.dalvelor.vnand.gameengines.vnovels.script.InstructionSet;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.AddTextButtonInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.AnimatedTextInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearBGInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearButtonsInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.ClearTextInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.CompareInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.GotoInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.PlayMusicInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.PlaySoundInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.SetBGInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.StopMusicInstruction;
import com.dalvelor.vnand.gameengines.vnovels.script.instructions.WaitForButtonInstruction;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class KamishibaiParser {
    public InstructionSet iset;
    public String sound_loc;
    public String image_loc;
    public String music_loc;
    public String start_loc;
    /**
     * Named speeds in frames per second; parseSection turns the value into a per-frame delay of
     * 1/fps, so slow, medium and fast give 1, about 0.167 and about 0.083 seconds.
     */
    private static final HashMap<String, Integer> animspeeds;
    static{
        animspeeds = new HashMap<String, Integer>();
        animspeeds.put("slow", 1);
        animspeeds.put("medium", 6);
        animspeeds.put("fast", 12);
    }

    public KamishibaiParser(InstructionSet iset){
        this.iset = iset;
    }

    public void parseScript(BufferedReader reader) throws IOException{
        HashMap<String, ArrayList<String>> sections = findSections(reader);
        parseSetup(sections.get("setup"));
        parseTitle(sections.get("title"));
        iset.addInstruction(new GotoInstruction(start_loc));
        for (String key: sections.keySet()){
            if (!key.equals("setup") && !key.equals("title")){
                parseSection(key.toLowerCase(), sections.get(key));
            }
        }
    }

    /**
     * Keys match case-insensitively and unknown keys are ignored; firstscene is lowercased because
     * section names, and so labels, are lowercased too.
     */
    private void parseSetup(ArrayList<String> setup){
        HashMap<String, String> ini = INILoader.loadBasicINI(setup);
        String ukey;
        for (String key: ini.keySet()){
            ukey = key.toLowerCase();
            if (ukey.equals("musicdir")){
                music_loc = ini.get(key);
            }
            else if (ukey.equals("sounddir")){
                sound_loc = ini.get(key);
            }
            else if (ukey.equals("imagedir")){
                image_loc = ini.get(key);
            }
            else if (ukey.equals("firstscene")){
                start_loc = ini.get(key).toLowerCase();
            }
        }
    }

    private void parseTitle(ArrayList<String> title){

    }

    private void parseSection(String scene_name, ArrayList<String> scene){
        // anim holds one null entry until an image or anim key replaces it; fps defaults to medium
        // (6) and loop_times to -1.
        String[] anim = new String[1];
        float fps = animspeeds.get("medium");
        int loop_times = -1;
        String music = null;
        String sound = null;
        // Four slots each: option1 to option4 and link1 to link4 map to indexes 0 to 3, and a
        // higher number throws ArrayIndexOutOfBoundsException.
        String[] option_text = new String[]{null, null, null, null};
        String[] option_label = new String[]{null, null, null, null};
        String description = "";

        HashMap<String, String> data = INILoader.loadBasicINI(scene);
        String ukey;
        String lres;
        int i;
        for (String key: data.keySet()){
            String result = data.get(key);
            ukey = key.toLowerCase();
            if (ukey.equals("anim")){
                // A comma-separated frame list is split and trimmed: "a.png, b.png" gives
                // {"a.png", "b.png"}.
                anim = result.split(",");
                for (i=0;i<anim.length;i++){
                    anim[i] = anim[i].trim();
                }
            }
            else if (ukey.equals("image")){
                anim = new String[]{result.trim()};
            }
            else if (ukey.equals("music")){
                music = result.trim();
            }
            else if (ukey.equals("sound")){
                sound = result;
            }
            else if (ukey.startsWith("option")){
                // The digits after "option" choose the slot: option2 becomes index 1.
                i = Integer.parseInt(ukey.substring(6))-1;
                option_text[i] = result;
            }
            else if (ukey.startsWith("link")){
                i = Integer.parseInt(ukey.substring(4))-1;
                // Lowercased so the target matches the lowercased section names used as labels.
                option_label[i] = result.trim().toLowerCase();
            }
            else if (ukey.equals("animspeed")){
                lres = result.toLowerCase().trim();
                if (animspeeds.containsKey(lres)){
                    fps = animspeeds.get(lres);
                }
                else{
                    // Text that isn't a named speed is read as frames per second directly;
                    // non-integer text throws NumberFormatException.
                    fps = Integer.parseInt(lres);
                }
                // Zero or negative speeds are clamped so 1/fps below stays finite, giving a
                // 100000-second delay.
                if (fps <= 0){
                    fps = 0.00001f;
                }
            }
            else if (ukey.equals("animloop")){
                lres = result.toLowerCase().trim();
                if (lres.equals("forever")){
                    // Leaves loop_times at its -1 default, the value used for forever.
                    continue;
                }
                else if (lres.equals("once")){
                    loop_times = 1;
                }
                else{
                    loop_times = Integer.parseInt(lres);
                }
            }
            else if (ukey.equals("description")){
                description = result;
            }
        }
        iset.addLabel(scene_name);
        iset.addInstruction(new ClearBGInstruction());
        iset.addInstruction(new ClearTextInstruction());
        float anim_delay = 1/fps;
        // The animated background fades in over 0.17 seconds.
        iset.addInstruction(new SetBGInstruction(anim, anim_delay, loop_times, 0.17f));
        // Any music key stops the current music first; the value "stop" ends there, and any other
        // value starts that track with the true flag.
        if (music != null){
            iset.addInstruction(new StopMusicInstruction());
            if (!music.equals("stop")){
                iset.addInstruction(new PlayMusicInstruction(music, true));
            }
        }
        if (sound != null){
            iset.addInstruction(new PlaySoundInstruction(sound, 0, 0));
        }
        iset.addInstruction(new AnimatedTextInstruction(description, "default", 50.0f));
        makeButtons(scene_name, option_text, option_label);
    }

    private void makeButtons(String scene, String[] option_text, String[] option_label){
        IButtonAction action;
        for (int i=0;i<option_text.length;i++){
            if (option_text[i] != null){
                action = new SetVarButtonAction("selected", i);
                iset.addInstruction(new AddTextButtonInstruction(option_text[i], "default", action, 10.0f, 10*i));
            }
        }
        iset.addInstruction(new WaitForButtonInstruction());
        iset.addInstruction(new ClearButtonsInstruction());
        for (int i=0;i<option_text.length;i++){
            if (option_text[i] != null){
                iset.addInstruction(new CompareInstruction("selected", "==", ""+i, "@OPBTN_"+scene+"__"+i));
            }
        }
        for (int i=0;i<option_label.length;i++){
            if (option_label[i] != null){
                iset.addLabel("@OPBTN_"+scene+"__"+i);
                iset.addInstruction(new GotoInstruction(option_label[i]));
            }
        }
    }

    /**
     * Each line is trimmed and cut at the first "//", and blank lines are skipped. A line starting
     * with '@' begins a new entry stored without the '@', and any other line is joined to the
     * section's previous entry with a newline. So every line needs a header above it, and a
     * continuation line needs an earlier '@' line in its section. A repeated header replaces the
     * earlier section's list.
     */
    private HashMap<String, ArrayList<String>> findSections(BufferedReader reader) throws IOException{
        String fline;
        String tline;
        String fp;
        String current_section = null;
        int comment;
        HashMap<String, ArrayList<String>> sections = new HashMap<String, ArrayList<String>>();
        ArrayList<String> heresection;
        while ((fline = reader.readLine()) != null){
            tline = fline.trim();
            comment = tline.indexOf("//");
            if (comment >= 0){
                tline = tline.substring(0, tline.indexOf("//")).trim();
            }
            if (tline.equals("")){
                continue;
            }
            if (tline.charAt(0) == '['){
                // Drops the first and last characters: "[Intro]" gives "intro".
                current_section = tline.substring(1, tline.length()-1).toLowerCase();
                sections.put(current_section, new ArrayList<String>());
                continue;
            }
            if (tline.charAt(0) != '@'){
                // Continuation line: append to the previous entry of this section
                heresection = sections.get(current_section);
                fp = heresection.remove(heresection.size()-1);
                heresection.add(fp+"\n"+tline);
                continue;
            }
            sections.get(current_section).add(tline.substring(1));
        }
        return sections;
    }
}
