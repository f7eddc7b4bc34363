package com.dalvelor.vnand;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Proxy;

/**
 * Starts one headless libGDX application for the tests (Gdx.app, Gdx.files, natives) and gives
 * it a GL that does nothing, so textures and fonts can be created without a display.
 */
public class HeadlessGdx {
    private static HeadlessApplication app;

    public static synchronized void start() {
        if (app != null) return;
        app = new HeadlessApplication(new ApplicationAdapter() {});
        Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(),
                new Class<?>[] {GL20.class}, (proxy, method, args) -> {
                    Class<?> t = method.getReturnType();
                    if (t == int.class) return 0;
                    if (t == boolean.class) return false;
                    if (t == float.class) return 0f;
                    return t == String.class ? "" : null;
                });
    }

}
