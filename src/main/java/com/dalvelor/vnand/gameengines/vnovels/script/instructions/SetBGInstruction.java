/*
 * Builds one background-change step for a visual-novel script: execute fetches a single image or a
 * frame animation from the current screen's vn, then hands it to that screen either with a fade-in
 * or through addBackground directly.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.VNSprite;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class SetBGInstruction extends VNInstruction {
    String name;
    boolean animated;
    String[] names;
    float fade_in_time;
    float delay;
    int loop_times;

    public SetBGInstruction(String name){
        this.name = name;
        fade_in_time = 0;
        animated = false;
    }

    public SetBGInstruction(String name, float fade_in_time){
        this.name = name;
        this.fade_in_time = fade_in_time;
        animated = false;
    }

    /**
     * Animated form: the frames, delay and loop_times go unchanged to getBackgroundAnimation, and
     * name stays null.
     */
    public SetBGInstruction(String[] names, float delay, int loop_times, float fade_in_time){
        this.names = names;
        this.fade_in_time = fade_in_time;
        this.animated = true;
        this.delay = delay;
        this.loop_times = loop_times;
    }

    protected void init(){}

    public void execute(){
        VNSprite new_bg;
        if (!animated){
            new_bg = ((VNScreen)VNAnd.current_screen).vn.getImage(name, "background");
        }
        else{
            new_bg = ((VNScreen)VNAnd.current_screen).vn.getBackgroundAnimation(names, delay, loop_times);
        }
        // The fade path is taken only for a positive fade_in_time and a name not already in
        // background_locs; zero, a negative time or an already listed name goes through
        // addBackground instead.
        if (!(fade_in_time <= 0) && !((VNScreen)VNAnd.current_screen).background_locs.contains(name)){
            ((VNScreen)VNAnd.current_screen).addFadeInBackground(new_bg, name, fade_in_time);
        }
        else{
            ((VNScreen)VNAnd.current_screen).addBackground(new_bg, name);
        }
    }

    public boolean report(){
        return false;
    }
}
