/*
 * Runs one delivery pass: first all unsent tracking rows, then all unsent questionnaire rows, one
 * request at a time. For each row the loop hands the request to ZdgRequestManager and blocks on a
 * one-count latch until a callback releases it. The row is marked sent only after success or a 409
 * reply, and the loop then pauses 200 ms before the next row. Rows that fail stay unsent for the
 * next pass, and an interrupt ends the pass.
 */
package de.britevex.migraene_app.zdg.utilities;

import android.util.Log;

import de.britevex.migraene_app.MigraineApplication;
import de.britevex.migraene_app.zdg.model.ZdgQuestionnaireRequest;
import de.britevex.migraene_app.zdg.model.ZdgTrackingRequest;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

class RequestWorkerRunnable implements Runnable {

    private static final String TAG = "RequestWorkerRunnable";

    /**
     *
     * 1. get all requests with "sent" status false from db
     * 2. send the requests serial
     * 3. wait for the request to finish (sync)
     * 4. if sent successfully or non-retryable-error -> update "sent" status. else -> retry on a later run
     * 5. sleep a little
     * 6. next
     */
    @Override
    public void run() {
        Log.d(TAG, "run: ######## start worker ######## ");
        sendTrackingRequests();
        sendQuestionnaireRequests();
        Log.d(TAG, "run: ######## finished worker ######## ");
    }

    private void sendTrackingRequests() {
        ArrayList<ZdgTrackingRequest> requests = ZdgTrackingRequest.getUnsentRequests();
        Log.d(TAG, "run: found " + requests.size() + " tracking requests");
        for (final ZdgTrackingRequest request : requests) {
            // The flag stays set, so the questionnaire loop stops too. Returning here leaves this
            // row and all later rows unsent.
            if (Thread.currentThread().isInterrupted()) return;
            // Volley delivers callbacks on the main thread, so this wait only returns when the
            // loop runs on another thread, as it does under ZdgRequestWorker.
            final CountDownLatch latch = new CountDownLatch(1);
            Log.d(TAG, "run: perform tracking request for " + request);
            // A one-element array is a flag the anonymous callbacks can set; countDown before
            // await returns makes the write visible here.
            final boolean[] shouldCommitSend = {false};
            ZdgRequestManager.getInstance().performTrackingRequest(request,
                    new ZdgRequestManager.WebServerRequestResult(MigraineApplication.getContext()) {
                        @Override
                        public void onRequestFinished() {
                            // Error replies arrive here through the base onError, which calls
                            // onRequestFinished, so the flag stays false and the row is retried
                            // later.
                            super.onRequestFinished();
                            latch.countDown();
                        }

                        @Override
                        public void onUuidAlreadyExists() {
                            Log.d(TAG, "onUuidAlreadyExists: ");
                            // 409 means the server already holds this id, so the row counts as
                            // delivered.
                            shouldCommitSend[0] = true;
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            // Overridden without super, so onRequestFinished is skipped and the
                            // latch is counted down only once.
                            Log.d(TAG, "onSuccess: request sent successful");
                            shouldCommitSend[0] = true;
                            latch.countDown();
                        }
                    });
            try {
                Log.d(TAG, "run: wait for request to be executed");
                latch.await();
                Log.d(TAG, "run: request has been executed - shouldCommitSend=" + shouldCommitSend[0]);
                if (shouldCommitSend[0]) {
                    // Runs on the same worker thread that queried the row, because Realm objects
                    // may only be used on the thread that loaded them.
                    request.commitSend();
                }
                Log.d(TAG, "run: sleep 200");
                Thread.sleep(200);
                Log.d(TAG, "run: end of sleep 200");
            } catch (InterruptedException e) {
                // Restores the flag that the exception cleared, so sendQuestionnaireRequests also
                // stops at its first check.
                Thread.currentThread().interrupt();
                return;
            }
        }
        Log.d(TAG, "sendTrackingRequests: #finished");
    }

    private void sendQuestionnaireRequests() {
        ArrayList<ZdgQuestionnaireRequest> requests = ZdgQuestionnaireRequest.getUnsentRequests();
        Log.d(TAG, "run: found " + requests.size() + " questionnaire requests");
        for (final ZdgQuestionnaireRequest request : requests) {
            if (Thread.currentThread().isInterrupted()) return;
            final CountDownLatch latch = new CountDownLatch(1);
            Log.d(TAG, "run: perform tracking request for " + request);
            final boolean[] shouldCommitSend = {false};
            ZdgRequestManager.getInstance().performQuestionnaireRequest(request,
                    new ZdgRequestManager.WebServerRequestResult(MigraineApplication.getContext()) {
                        @Override
                        public void onRequestFinished() {
                            super.onRequestFinished();
                            // Same latch rule as the tracking loop: errors come here by way of
                            // onError.
                            latch.countDown();
                        }

                        @Override
                        public void onUuidAlreadyExists() {
                            Log.d(TAG, "onUuidAlreadyExists: ");
                            shouldCommitSend[0] = true;
                            latch.countDown();
                        }

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "onSuccess: request sent successful");
                            shouldCommitSend[0] = true;
                            latch.countDown();
                        }
                    });
            try {
                Log.d(TAG, "run: wait for request to be executed");
                latch.await();
                Log.d(TAG, "run: request has been executed - shouldCommitSend=" + shouldCommitSend[0]);
                if (shouldCommitSend[0]) {
                    // Commit only after success or 409; any other outcome leaves the row for a
                    // later trigger.
                    request.commitSend();
                }
                Log.d(TAG, "run: sleep 200");
                Thread.sleep(200);
                Log.d(TAG, "run: end of sleep 200");
            } catch (InterruptedException e) {
                // Ends the pass; this row and all later rows stay unsent.
                return;
            }
        }
        Log.d(TAG, "sendQuestionnaireRequests: #finished");
    }
}
