package de.britevex.migraene_app.zdg.utilities;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ZdgRequestWorker {

    private static final String TAG = "ZdgRequestWorker";

    /**
     * Tries to perform all pending network requests
     */
    public static void trigger() {
        Log.d(TAG, "trigger: ------------------------------------------------------------------------------------");
        // Every call creates its own executor, so passes started by separate triggers can run at
        // the same time. Shut down after its one pass, its thread ends when the pass is done.
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(new RequestWorkerRunnable());
        executor.shutdown();
    }

}
