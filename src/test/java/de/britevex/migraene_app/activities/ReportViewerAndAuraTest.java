/*
 * Renders a report in the PDF viewer with native graphics, so that drawn pixels can be read back.
 * It also checks that the aura screen starts its overlay video from a file the same size as the
 * bundled asset.
 */
package de.britevex.migraene_app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.VideoView;

import com.github.barteksc.pdfviewer.PDFView;

import de.britevex.migraene_app.R;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

/** A report shown in the viewer; the aura simulation's overlay video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportViewerAndAuraTest {

    @Test
    public void thisYearsReportOpensInTheViewerWithItsFrame() {
        // Built without SkConfig.setFirstStart, and the year report is requested by calling the
        // button's click handler directly with no view.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.onClickThisYearBtn(null);
        EvaluationPdfActivity viewer = AttackInputTest.follow(dashboard, EvaluationPdfActivity.class);
        // Idling the main looper lets the viewer load and lay out the page before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        PDFView pdf = viewer.findViewById(R.id.pdfView);
        assertTrue(pdf.getPageCount() > 0);
        Bitmap shown = Bitmap.createBitmap(pdf.getWidth(), pdf.getHeight(), Bitmap.Config.ARGB_8888);
        pdf.draw(new Canvas(shown));
        // A white page, framed in grey by the activity's OnDrawListener.
        int y = pdf.getHeight() / 2;
        // Five pixels in from the left at mid height lies inside the page. Pixel 1 at the left
        // edge and pixel 1 at the top centre must be darker than near-white, which is the grey
        // frame.
        assertEquals(Color.WHITE, shown.getPixel(5, y));
        assertTrue(Color.red(shown.getPixel(1, y)) < 0xF0);
        assertTrue(Color.red(shown.getPixel(pdf.getWidth() / 2, 1)) < 0xF0);
    }

    @Test
    public void auraSimulationPlaysItsOverlayVideo() throws Exception {
        AuraSimulationActivity aura = Robolectric.buildActivity(AuraSimulationActivity.class).setup().get();
        ShadowVideoView video = shadowOf((VideoView) aura.findViewById(R.id.video_player));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        try (InputStream asset = aura.getAssets().open(AuraSimulationActivity.FILENAME)) {
            // The video path names a file whose length equals the asset stream's available byte
            // count.
            assertEquals(asset.available(), new File(video.getVideoPath()).length());
        }
    }
}
