/*
 * Button action that, when fired, stores the integer val under the name var in the variables of
 * the visual novel held by the current screen, which must be a VNScreen.
 */
package com.dalvelor.vnand.actors.buttonactions;

import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.IButtonAction;
import com.dalvelor.vnand.screens.VNScreen;

public class SetVarButtonAction implements IButtonAction {
    public String var;
    public int val;

    public SetVarButtonAction() {
    }

    public SetVarButtonAction(String var, int val) {
        this.var = var;
        this.val = val;
    }

    @Override
    public void buttonAction() {
        ((VNScreen) VNAnd.current_screen).vn.variables.setVariable(var, val);
    }
}
