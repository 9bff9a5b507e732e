package de.britevex.migraene_app.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alphamovie.lib.AlphaMovieView;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.utilities.CameraPreview;

/**
 * Shows the aura video over a live camera preview when the camera is available.
 */
public class AuraSimulationActivity extends AppCompatActivity {
    private static final String TAG = "AuraSimulationActivity";

    private Camera mCamera;
    private CameraPreview mPreview;
    private AlphaMovieView alphaMovieView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Window features must be requested before setContentView, or Android throws.
        window.requestFeature(Window.FEATURE_ACTION_BAR);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activitiy_tutorial);

        setContentView(R.layout.activity_aura_simulation);
        getSupportActionBar().hide();

        // Request code 50 must match onRequestPermissionsResult. Without permission, the camera
        // starts only after it is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted; request it
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    50);
        } else {
            startCamera();
        }

        // The video is set up whether or not the camera preview is shown.
        alphaMovieView = findViewById(R.id.video_player);
        alphaMovieView.setVideoFromAssets(FILENAME);
    }

    private void startCamera() {
        mCamera = getCameraInstance();

        if (mCamera == null) {
            Toast.makeText(this, getString(R.string.aura_simulation_camera_error), Toast.LENGTH_LONG).show();
            return;
        }

        // Create our Preview view and put it behind the other views of the camera frame.
        mPreview = new CameraPreview(this, mCamera);
        FrameLayout preview = findViewById(R.id.camera_preview);
        // Index 0 places the preview behind the other children of the frame.
        preview.addView(mPreview, 0);
    }

    @Override
    protected void onDestroy() {
        // The camera stays open while the screen exists and is given back when it closes.
        if (mCamera != null) {
            mCamera.release();
        }
        super.onDestroy();
    }

    /**
     * Returns null when the camera is in use, absent or fails to open. Callers must check for
     * null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // On denial, no preview is shown and only the video plays.
        if (requestCode == 50) {
            // Request for camera permission.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start camera preview.
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                startCamera();
            } else {
                // Permission request was denied.
                Log.i(TAG, "CAMERA permission was NOT granted.");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static final String FILENAME = "simulation.mp4";
}
