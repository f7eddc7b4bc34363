/*
 * Moves finished emulator frames to the screen across three threads. The emulator hands each frame
 * to submitNESFrameImpl, which queues it and returns a spare buffer from a fixed pool. A
 * background thread converts each queued frame to RGB with the subclass's processNESFrame, copies
 * it into the pixmap and puts the buffer back in the pool. drawFrame then uploads the pixmap on
 * the render thread. The pixmap writer and reader both lock on screen, so an upload never sees a
 * half-copied frame.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalvelor.anyyes.video.NESTV;
import com.dalvelor.vnand.actors.PixelActor;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class GdxNESTV extends NESTV {
    final Stage stage;
    public final PixelActor screen;
    boolean requires_render;
    boolean f_odd, updated_latch;
    final Pixmap pixmap;
    int width, height;
    int start_index, end_index;

    final Thread thread;

    int[] rgb_temp;

    final LinkedBlockingQueue<int[]> buffer_pool;
    final LinkedBlockingQueue<int[]> screen_q;

    public GdxNESTV(Stage stage, int width, int height, PixelActor screen, final int pool_size) {
        this.stage = stage;
        this.width = width;
        this.height = height;
        // Rows are cropped evenly from top and bottom: height 224 gives top_cut 8, start_index
        // 2048 and end_index 59392, so rows 8–231 are copied.
        int top_cut = (240 - height) / 2;
        start_index = top_cut * 256;
        end_index = start_index + 256 * height;

        rgb_temp = new int[256*240];
        this.screen = screen;
        pixmap = screen.getPixmap();
        screen_q = new LinkedBlockingQueue<>();
        buffer_pool = new LinkedBlockingQueue<>();

        for (int i = 0; i < pool_size; i++) {
            buffer_pool.add(new int[256 * 240]);
        }

        this.thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!thread.isInterrupted()) {
                        int[] next = screen_q.take();

                        processNESFrame(next, rgb_temp);

                        rFrame(next);
                        buffer_pool.put(next);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Kept out of the constructor so that subclasses start the thread only after the fields their
     * processNESFrame uses exist.
     */
    protected final void startThread() {
        thread.start();
    }

    @Override
    public int[] submitNESFrameImpl(int[] frame){
        int[] cbuf = buffer_pool.poll();
            // With the pool empty, the emulator gets its own frame back to overwrite, so that
            // frame is never shown; pool_size bounds how many frames wait or are being converted.
            if (cbuf == null) return frame;
        try {
            screen_q.put(frame);
        } catch (Exception e) {
            System.out.println("ERROR!!!!");
        }
        requires_render = true;
        return cbuf;
    }

    private void rFrame(int[] frame) {
            synchronized (screen) {
                int bi = 0;
                int from_i = start_index;

                ByteBuffer buffer = pixmap.getPixels();
                for (; from_i < end_index; from_i++) {
                    int c = rgb_temp[from_i];
                    buffer.put(bi, (byte) (((c & 0x00FF0000) >> 16) & 0xFF));
                    buffer.put(bi + 1, (byte) (((c & 0x0000FF00) >> 8) & 0xFF));
                    buffer.put(bi + 2, (byte) (c & 0x000000FF));
                    bi += 3;
                }
                requires_render = true;
                // Setting updated_latch to differ from f_odd marks a new frame. drawFrame copies
                // it back into f_odd, so f_odd toggles once per displayed frame, however many
                // frames were copied in between.
                updated_latch = !f_odd;
            }
    }

    public abstract void processNESFrame(final int[] frame, int[] rgb_target);

    @Override
    public void drawFrame() {
        synchronized (screen) {
            if (!requires_render || f_odd == updated_latch) return;
            screen.setPixmap(pixmap);
            requires_render = false;
            f_odd = updated_latch;
        }
    }

    public void setTextureFilter(Texture.TextureFilter filter) {
        screen.setFilter(filter);
    }

    public void dispose() {
        screen.dispose();
        thread.interrupt();
    }

    @Override
    public void onAttach() {
        stage.addActor(screen);
    }

    @Override
    public void onDetach() {
        screen.remove();
    }
}
