package com.dorrovia.friggatrack.thirdparty.zxing.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.view.activity.BaseActivity;
import com.dorrovia.friggatrack.widget.CommonTitleBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.List;

/**
 * Scans a bar code or QR code from the camera preview and returns its text as the "barCode" extra
 * with RESULT_OK. "scan_item_title" and "scan_item_tip" replace the default title and tip.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "FGA.Capture";
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceHolder surfaceHolder;
    private boolean hasSurface;
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        String title = getIntent().getStringExtra(KEY.SCAN_ITEM_TITLE);
        String tip = getIntent().getStringExtra(KEY.SCAN_ITEM_TIP);
        CommonTitleBar titleBar = findViewById(R.id.commonTitleBar);
        titleBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.scan_title) : title);
        TextView tvScanTip = findViewById(R.id.tvScanTip);
        if (TextUtils.isEmpty(tip)) {
            tvScanTip.setVisibility(View.GONE);
        } else {
            tvScanTip.setText(tip);
        }

        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceView)).getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera: ", e);
        }
        if (camera == null) {
            Toast.makeText(this, R.string.scan_permission, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        Camera.Size size = parameters.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Back cameras are mounted for landscape (90 degrees): turn the preview to the screen's rotation.
        int screenDegrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        camera.setDisplayOrientation((90 - screenDegrees + 360) % 360);
        camera.setPreviewCallback(this);
        if (hasSurface) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        releaseCamera();
        super.onPause();
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "start preview: ", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Result result = decode(data, previewWidth, previewHeight);
        if (result == null) {
            // A 1D code held level on a portrait screen lies across the landscape frame: try it turned.
            result = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
        }
        if (result != null) {
            releaseCamera();
            Intent intent = new Intent();
            intent.putExtra("barCode", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private Result decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * Turns the luminance (Y) plane of an NV21 frame 90 degrees clockwise.
     */
    private static byte[] rotate(byte[] data, int width, int height) {
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - 1 - y] = data[y * width + x];
            }
        }
        return rotated;
    }
}
