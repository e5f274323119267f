/*
 * Reads from the intent whether a report or running data is wanted and for which device type, then
 * makes one of four presenter calls. showPdf later renders the file the presenter delivers, with
 * one ImageView per page.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.presenter.IPdfPresenter;
import com.dorrovia.friggatrack.presenter.impl.PdfPresenterImpl;
import com.dorrovia.friggatrack.view.IPdfView;
import com.dorrovia.friggatrack.widget.CommonTitleBar;

import java.io.File;
import java.io.IOException;

/**
 * Fetches the PDF of a device (deviceType 2: a tag) and shows its pages one under another. A report
 * is asked for by its order id, running data by the device id and the chosen time range.
 */
public class PdfActivity extends BaseActivity implements IPdfView {
    private static final String TAG = "FGA.PDF";
    private LinearLayout layoutPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        Intent intent = getIntent();
        boolean isReport = intent.getBooleanExtra(KEY.IS_REPORT, false);
        // A missing device type reads as 0, so it counts as not a tag.
        boolean isTag = intent.getIntExtra(KEY.DEVICE_TYPE, 0) == 2;
        String deviceId = intent.getStringExtra(KEY.DEVICE_ID);
        String orderId = intent.getStringExtra(KEY.ORDER_ID);
        // A missing time reads as 0; only the by-time requests use the range.
        long startTime = intent.getLongExtra(KEY.START_TIME, 0);
        long endTime = intent.getLongExtra(KEY.END_TIME, 0);

        CommonTitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setTitle(getString(isReport ? R.string.report : R.string.pdf_title));
        layoutPages = findViewById(R.id.layoutPages);

        IPdfPresenter pdfPresenter = new PdfPresenterImpl(this);
        if (isReport) {
            if (isTag) {
                pdfPresenter.getTagPdfDownloadLink(orderId);
            } else {
                pdfPresenter.getPdfDownloadLink(orderId);
            }
        } else if (isTag) {
            pdfPresenter.getTagPdfDownloadLinkByTime(deviceId, startTime, endTime);
        } else {
            pdfPresenter.getPdfDownloadLinkByTime(deviceId, startTime, endTime);
        }
    }

    @Override
    public void showPdf(String path) {
        // Clearing first makes a later call replace the pages instead of adding to them.
        layoutPages.removeAllViews();
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // E.g. a 612 x 792 page on a 1080 px wide screen gives a 1080 x 1397 bitmap
                // (integer division drops the .6), about 6 MB at 4 bytes per pixel.
                PdfRenderer.Page page = renderer.openPage(i);
                // Each page is drawn at the screen width, keeping its aspect ratio.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Pages without their own background render onto transparent pixels, so the bitmap
                // is painted white first.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // PdfRenderer allows only one open page at a time, so each page is closed before
                // the next openPage.
                page.close();

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                layoutPages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (IOException e) {
            // Pages drawn before the failure stay on screen; try-with-resources closes the
            // renderer and the descriptor.
            Log.e(TAG, "showPdf: ", e);
            Toast.makeText(this, R.string.pdf_open_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
