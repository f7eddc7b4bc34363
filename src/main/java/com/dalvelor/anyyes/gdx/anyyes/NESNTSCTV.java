/*
 * Converts frames through a per-scanline NTSC signal simulation, splitting the 240 scanlines
 * across a fixed thread pool. processNESFrame publishes the frame and the target in shared fields,
 * then invokeAll blocks until every band is done. Each worker therefore reads those fields only
 * during that call.
 */
package com.dalvelor.anyyes.gdx.anyyes;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.dalvelor.anyyes.video.NESNTSC;
import com.dalvelor.util.math.SineTable;
import com.dalvelor.vnand.actors.PixelActor;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NESNTSCTV extends GdxNESTV {
    public boolean dirty;
    final ExecutorService executor;
    final ArrayList<Callable<Object>> worker_tasks = new ArrayList<Callable<Object>>();

    int[] read_frame;
    int[] write_rgb;

    public class WorkerRunnable implements Runnable {
        int scanline;
        int length;
        final NESNTSC ntsc;

        public WorkerRunnable(int scanline, int length, SineTable sine_table) {
            this.scanline = scanline;
            this.length = length;
            ntsc = new NESNTSC(256, sine_table);
        }

        @Override
        public void run() {
            // The start value advances 2048 per scanline and shifts by 8 on alternate displayed
            // frames, through the inherited f_odd.
            int s_frame = scanline * 256 * 8 + (f_odd ? 8 : 0);

            ntsc.calcRGB(read_frame, write_rgb, s_frame, scanline, length);
        }
    }

    public NESNTSCTV(Stage stage, int width, int height, PixelActor screen, int worker_threads) {
        super(stage, width, height, screen, 2);
        SineTable sine_table = new SineTable(512);
        // The last worker takes the remainder: with 7 workers each gets 34 lines, and the last
        // gets 36 starting at scanline 204. A worker_threads of 0 throws ArithmeticException.
        final int length = 240 / worker_threads;
        int last_add = 240 - (length * worker_threads);

        for (int i = 0; i < worker_threads; i++) {
            int ul = length + (i == worker_threads - 1 ? last_add : 0);
            worker_tasks.add(Executors.callable(new WorkerRunnable(i * length, ul, sine_table)));
        }

        // Created before startThread, because the conversion thread calls processNESFrame, which
        // uses the executor.
        executor = Executors.newFixedThreadPool(worker_threads);
        startThread();
    }

    @Override
    public void processNESFrame(final int[] frame, int[] rgb_target) {
        read_frame = frame;
        write_rgb = rgb_target;

        try {
            executor.invokeAll(worker_tasks);
        } catch (Exception e) {;}
    }

    @Override public void dispose() {
        super.dispose();
        executor.shutdown();
    }
}
