/*
 * Shows a PDF from the app's private files directory, draws grey page borders over it, and shares
 * it through a chooser. The file name and subject come from the launching Intent. The file is
 * deleted when the user leaves with the home button. Sharing exposes the file through a
 * FileProvider content URI with read permission.
 */
package de.britevex.migraene_app.activities;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import de.britevex.migraene_app.R;
import de.britevex.migraene_app.zdg.utilities.ZdgTrackingManager;

import java.io.File;

public class EvaluationPdfActivity extends ParentActivity implements OnLoadCompleteListener, OnDrawListener {
    private static final String TAG = "EvaluationPdfActivity";

    private PDFView mPdfView;
    private String mTitle;
    private String mFilename;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_pdf);

        getSupportActionBar().setTitle("Auswertung");
        showCancelButton();

        // The "filename" extra is required: with a null child name, the File constructor on the
        // next use throws a NullPointerException.
        mTitle = getIntent().getStringExtra("title");
        mFilename = getIntent().getStringExtra("filename");

        setup();

        mPdfView = findViewById(R.id.pdfView);
        mFile = new File(getFilesDir(), mFilename);

        mPdfView.fromFile(mFile).onLoad(this).onDraw(this).load();
    }


    @Override
    public void loadComplete(int nbPages) {
    }

    @Override
    public void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage) {
        Paint paint = new Paint();
        int color = Color.parseColor("#cccccc");
        paint.setColor(color);

        // Each page is pageWidth wide and stacked vertically; the 1-pixel insets keep the lines
        // inside the page edges. For example, with displayedPage 2, width 50 and height 100,
        // pageLeft is -99, pageRight is -51, pageTop is 201 and displayedPageBottom is 299.
        float pageLeft = (-displayedPage * pageWidth) + 1;
        float pageRight = (-displayedPage * pageWidth) + pageWidth - 1;
        // Bottom edge of the last page, so the side borders run the full height of the document.
        float pageBottom = (mPdfView.getPageCount() * pageHeight) - 1;
        float pageTop = (displayedPage * pageHeight) + 1;
        float displayedPageBottom = (displayedPage + 1) * pageHeight - 1;

        canvas.drawLine(pageLeft, 1, pageLeft, pageBottom, paint);
        canvas.drawLine(pageRight, 1, pageRight, pageBottom, paint);
        canvas.drawLine(pageLeft, 1, pageRight, 1, paint);

        // Draws the lower edge of the pages before the displayed one; with displayedPage 2 and
        // height 100, only i = 0 runs, at y = 99.
        for (int i = 0; i < displayedPage - 1; i++) {
            // Stops if the displayed page index is larger than the page count.
            if (i >= mPdfView.getPageCount()) {
                break;
            }

            float yPos = (i + 1) * pageHeight - 1;
            canvas.drawLine(pageLeft, yPos, pageRight, yPos, paint);
        }

        canvas.drawLine(pageLeft, pageTop, pageRight, pageTop, paint);
        canvas.drawLine(pageLeft, displayedPageBottom, pageRight, displayedPageBottom, paint);

        // Draws the lower edge of each page after the displayed one; with 4 pages and
        // displayedPage 2, only i = 3 runs, at y = 399.
        for (int i = displayedPage + 1; i < mPdfView.getPageCount(); i++) {
            float yPos = (i + 1) * pageHeight - 1;
            canvas.drawLine(pageLeft, yPos, pageRight, yPos, paint);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.evaluation_mail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Removes the PDF before closing, so the activity is the last user of the file.
            mFile.delete();
            finish();
            return true;
        } else if (id == R.id.action_mail) {
            openEmail();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openEmail() {
        // Counts the export as soon as the chooser is opened, even if the user then cancels.
        ZdgTrackingManager.trackExport();

        String[] mimeTypes = {"application/pdf"};
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        // The authority string must match a FileProvider declared in the app's manifest, or
        // getUriForFile throws an IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(this, "de.britevex.migraene_app.provider", mFile);

        ClipData clipData = new ClipData("A label describing your file to the user", mimeTypes,
                new ClipData.Item(pdfUri));

        // Setting both ClipData and EXTRA_STREAM lets the read grant below reach the receiving app
        // through the clip as well as the extra.
        intent.setClipData(clipData);
        intent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        // Without this flag, the receiving app cannot open the content URI; setFlags replaces any
        // flags already on the Intent.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);

        startActivity(chooser);
    }
}
