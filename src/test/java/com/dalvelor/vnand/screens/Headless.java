package com.dalvelor.vnand.screens;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.dalvelor.vnand.VNAnd;
import com.dalvelor.vnand.actors.VNEntry;
import com.dalvelor.vnand.gameloader.AsyncRecognizer;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** A headless libGDX application for the menu tests, with a GL that does nothing. */
public class Headless {
    public static void start() {
        // Start may be called by every test; only the first call builds the application, and later
        // ones reuse it.
        if (Gdx.app != null) return;
        new HeadlessApplication(new ApplicationAdapter() {});
        // Every GL call answers 0, false or null: textures get handle 0, shaders never compile.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    Class<?> t = method.getReturnType();
                    if (t == int.class) return 0;
                    if (t == boolean.class) return false;
                    if (t == float.class) return 0f;
                    if (t == String.class) return "";
                    return null;
                });
        // One recognizer thread, so a task queued after a listing runs after all of it.
        VNAnd.cores = 1;
    }

    /** A batch with a given (uncompiled) shader, since the default one cannot compile here. */
    static SpriteBatch batch() {
        return new SpriteBatch(16, new ShaderProgram("", ""));
    }

    /** Runs r on the application (render) thread and waits for it. */
    static void onAppThread(Runnable r) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // countDown follows r, so if r throws, the latch stays up and the assert fails after 10
        // seconds.
        Gdx.app.postRunnable(() -> { r.run(); done.countDown(); });
        // await gives false on timeout, so a stuck application thread fails the test instead of
        // hanging it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    /** Waits for the screen's recognition to finish and its entries to be added. */
    static void settle(GameMenuScreen screen) throws Exception {
        onAppThread(() -> {}); // runs what makeGame posted
        // The executor is private. With cores at 1, waiting on an empty task also waits for every
        // task queued before it.
        Field f = AsyncRecognizer.class.getDeclaredField("executor");
        f.setAccessible(true);
        ((ExecutorService) f.get(screen.recognizer)).submit(() -> {}).get(10, TimeUnit.SECONDS);
        // Runs what the recognizer posted back to the application thread.
        onAppThread(() -> {});
    }

    /** The entries in order, as "Class name". */
    static List<String> entries(GameMenuScreen screen) {
        List<String> out = new ArrayList<String>();
        for (VNEntry e : screen.entries) out.add(e.getClass().getSimpleName() + " " + e.name);
        return out;
    }
}
