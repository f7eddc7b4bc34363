/*
 * Script step that writes a value into the novel's variable store, either replacing the stored
 * value or adding to or subtracting from it. The constructor overload fixes the value type
 * (string, int or float) and the mode symbol, and execute picks the matching handle method and
 * stores its result under varname with the local flag.
 */
package com.dalvelor.vnand.gameengines.vnovels.script.instructions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.gameengines.vnovels.script.VNInstruction;
import com.dalvelor.vnand.screens.VNScreen;

public class SetVariableInstruction extends VNInstruction {
    private String varname;
    private String sval;
    private float fval;
    private int ival;
    /**
     * is_string and is_int pick the branch in execute; both false means float, which the float
     * constructor gets because is_int keeps its default false.
     */
    private boolean is_string;
    private boolean is_int;
    private boolean local;
    private Mode mode;

    /**
     * string2Mode produces only EQL, ADD and SUB; MUL and DIV have no symbol mapped and fall to
     * the default case of each handler.
     */
    public enum Mode{
        ADD, SUB, MUL, DIV, EQL;
    }

    public SetVariableInstruction(String varname, float value, String mode, boolean local){
        this.varname = varname;
        this.local = local;

        fval = value;
        is_string = false;

        this.mode = string2Mode(mode);
    }

    public SetVariableInstruction(String varname, String value, String mode, boolean local){
        this.varname = varname;
        this.local = local;

        sval = value;
        is_string = true;

        this.mode = string2Mode(mode);
    }

    public SetVariableInstruction(String varname, int value, String mode, boolean local){
        this.varname = varname;
        this.local = local;

        ival = value;
        is_string = false;
        is_int = true;

        this.mode = string2Mode(mode);
    }

    /**
     * Maps "=", "+" and "-" to EQL, ADD and SUB; any other symbol, including "*" and "/", yields
     * null.
     */
    private Mode string2Mode(String mode){
        if (mode.equals("=")){
            return Mode.EQL;
        }
        if (mode.equals("+")){
            return Mode.ADD;
        }
        if (mode.equals("-")){
            return Mode.SUB;
        }
        return null;
    }

    protected void init(){}

    /**
     * Each branch writes the result of the handler for the value type given to the constructor:
     * string, int or float.
     */
    public void execute(){
        if (is_string){
            ((VNScreen)VNAnd.current_screen).vn.variables.setVariable(varname, handleModeString(), local);
        }
        else if (is_int){
            ((VNScreen)VNAnd.current_screen).vn.variables.setVariable(varname, handleModeInt(), local);
        }
        else{
            ((VNScreen)VNAnd.current_screen).vn.variables.setVariable(varname, handleModeFloat(), local);
        }
    }

    /**
     * sval is resolved through getValAsString, so for ADD and SUB both the target and the operand
     * must read as integers: with varname holding "3" and sval resolving to "4", ADD returns "7".
     * Non-integer text makes Integer.parseInt throw NumberFormatException.
     */
    private String handleModeString(){
        int v;
        switch(mode){
            case EQL:
                return ((VNScreen)VNAnd.current_screen).vn.variables.getValAsString(sval);
            case ADD:
                v = Integer.parseInt(((VNScreen)VNAnd.current_screen).vn.variables.getValAsString(varname));
                v += Integer.parseInt(((VNScreen)VNAnd.current_screen).vn.variables.getValAsString(sval));
                return ""+v;
            case SUB:
                v = Integer.parseInt(((VNScreen)VNAnd.current_screen).vn.variables.getValAsString(varname));
                v -= Integer.parseInt(((VNScreen)VNAnd.current_screen).vn.variables.getValAsString(sval));
                return ""+v;
            default:
                return "";
        }
    }

    private int handleModeInt(){
        int v;
        switch(mode){
            case EQL:
                return ival;
            case ADD:
                // The current value is cast to int, dropping any fraction, before ival is applied,
                // so 5.9 plus 2 gives 7.
                v = (int)((VNScreen)VNAnd.current_screen).vn.variables.getVal(varname);
                v += ival;
                return v;
            case SUB:
                v = (int)((VNScreen)VNAnd.current_screen).vn.variables.getVal(varname);
                v -= ival;
                return v;
            // Any other mode yields -1, and execute still stores it.
            default:
                return -1;
        }
    }

    private float handleModeFloat(){
        float v;
        switch(mode){
            case EQL:
                return fval;
            case ADD:
                v = ((VNScreen)VNAnd.current_screen).vn.variables.getVal(varname);
                v += fval;
                return v;
            case SUB:
                v = ((VNScreen)VNAnd.current_screen).vn.variables.getVal(varname);
                v -= fval;
                return v;
            default:
                return -1;
        }
    }

    public boolean report(){
        return false;
    }
}
