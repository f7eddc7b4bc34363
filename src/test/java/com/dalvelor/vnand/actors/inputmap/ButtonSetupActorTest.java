/*
 * Tests input mapping with a fake gamepad made as a dynamic proxy, so no controller hardware is
 * needed. Each actor gets two fields with built-in keyboard mappings; the tests then record pad
 * buttons and hat moves in record mode, save and reload the text config, and check that built-in
 * mappings survive a remap yet never reach the saved text.
 */
package com.dalvelor.vnand.actors.inputmap;

import static org.junit.Assert.*;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.files.FileHandle;
import com.dalvelor.vnand.screens.Headless;
import java.io.File;
import java.lang.reflect.Proxy;
import org.junit.BeforeClass;
import org.junit.Test;

public class ButtonSetupActorTest {
    @BeforeClass
    public static void gdx() {
        // The headless application is started once for the class, before any actor or FileHandle
        // is made.
        Headless.start();
    }

    /** A gamepad named "pad" whose button 3 is held and whose hat points north. */
    static Controller pad() {
        // Only the named methods answer; any other boolean method returns false and every other
        // returns null. getButton(3) is true, getButton(1) false.
        return (Controller)Proxy.newProxyInstance(Controller.class.getClassLoader(),
                new Class<?>[] {Controller.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getName": return "pad";
                        // Identity equality, so the pad is found again in the actor's lists.
                        case "equals": return proxy == args[0];
                        case "getButton": return (Integer)args[0] == 3;
                        case "getPov": return PovDirection.north;
                        case "getAxis": return 0f;
                        default: return method.getReturnType() == boolean.class ? false : null;
                    }
                });
    }

    /** The two fields of a screen, each with a built-in key, and the pad connected. */
    ButtonSetupActor actor(Controller pad) {
        ButtonSetupActor actor = new ButtonSetupActor(new IMapEvent() {
            public void remapFinished() {}
            public void anyButtonPressed() {}
        });
        actor.addField("A");
        actor.addMapping(0).setAsKey(Keys.X).setBuiltin(true);
        actor.addField("Up");
        actor.addMapping(1).setAsKey(Keys.UP).setBuiltin(true);
        // The pad is added directly to the actor's lists, with the name "pad" mapped to index 0.
        actor.controllers.add(pad);
        actor.controllername2id.put("pad", 0);
        return actor;
    }

    @Test
    public void builtinMappingsSurviveRemapAndAreNotSaved() {
        ButtonSetupActor actor = actor(pad());
        InputField a = actor.fields.get(0);
        // Button 3 of controller 0, which the proxy reports as held, so the field reads pressed.
        FieldMapping button = new FieldMapping(actor).setAsJButton(0, 3);
        a.addMapping(button);
        assertTrue(a.isPressed());
        // The built-in X key is left out of the text; only the recorded button line appears.
        assertEquals("\"A\", J_BUTTON, \"pad\", 3\n", a.toString());
        // The recorded button is removed while the built-in key stays, so the field is no longer
        // pressed.
        a.removeAllMappings();
        assertEquals(1, a.mappings.size());
        assertTrue(a.mappings.get(0).builtin);
        assertEquals("", a.toString());
        assertFalse(a.isPressed());
    }

    @Test
    public void recordedButtonAndHatSaveAndLoadBack() throws Exception {
        Controller pad = pad();
        ButtonSetupActor actor = actor(pad);
        // In record mode each input goes to the next field in order: button 3 to A, hat north to
        // Up.
        actor.remapFields();
        actor.buttonDown(pad, 3);
        actor.povMoved(pad, 0, PovDirection.north);
        actor.buttonDown(pad, 1);
        // By the third input both fields are full; button 1 lands nowhere, as field A reloads with
        // just its built-in key and button 3.
        assertFalse(actor.record_mode);

        FileHandle config = new FileHandle(File.createTempFile("input", ".txt"));
        actor.saveConfig(config);
        assertFalse(config.readString().contains("K_KEY"));

        // A fresh actor brings the same built-ins; loading adds the saved pad mappings on top, so
        // both texts match.
        ButtonSetupActor loaded = actor(pad);
        loaded.loadConfig(config);
        assertEquals(actor.toString(), loaded.toString());
        assertEquals(2, loaded.fields.get(0).mappings.size());
        assertEquals(ButtonSetupActor.MappingType.J_POV, loaded.fields.get(1).mappings.get(1).field_type);
        // Both fields read pressed because the proxy holds button 3 and always points north.
        assertTrue(loaded.isFieldPressed(0));
        assertTrue(loaded.isFieldPressed(1));
        config.delete();
    }

    @Test
    public void releasedHatIsNotRecorded() {
        Controller pad = pad();
        ButtonSetupActor actor = actor(pad);
        actor.remapFields();
        actor.povMoved(pad, 0, PovDirection.north);
        // Returning to center records nothing, so the next input, button 3, goes to the second
        // field.
        actor.povMoved(pad, 0, PovDirection.center);
        actor.buttonDown(pad, 3);
        assertEquals("\"A\", J_POV, \"pad\", 0, U, D\n\"Up\", J_BUTTON, \"pad\", 3\n", actor.toString());
    }
}
