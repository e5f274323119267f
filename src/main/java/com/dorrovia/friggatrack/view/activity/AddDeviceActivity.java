/*
 * Lets the user register a device from two inputs, a device id and an additional code, each of
 * which can be typed or filled in by scanning. Each scan icon calls startScan with a request code
 * that names its target field. If the camera permission is missing, it is requested first, and the
 * scan is then started from onRequestPermissionsResult using the saved scanCode. onActivityResult
 * writes the returned barCode extra into the matching field, and addNewDevice passes both trimmed
 * fields to the presenter.
 */
package com.dorrovia.friggatrack.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.presenter.IAddDevicePresenter;
import com.dorrovia.friggatrack.presenter.impl.AddDevicePresenterImpl;
import com.dorrovia.friggatrack.thirdparty.zxing.activity.CaptureActivity;
import com.dorrovia.friggatrack.utils.PermissionUtils;

public class AddDeviceActivity extends BaseActivity {
    /**
     * Request codes for CaptureActivity. onActivityResult uses them to choose the field that
     * receives the scan, so the two values must stay distinct.
     */
    private static final int SCAN_DEVICE_ID = 0;
    private static final int SCAN_ADDITIONAL_CODE = 1;
    private IAddDevicePresenter addDevicePresenter;
    /**
     * Request code of the last scan asked for. It is kept because the permission callback only
     * receives the permission request code, not the scan target.
     */
    private int scanCode;
    private EditText edtDeviceId;
    private EditText edtAdditionalCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);

        edtDeviceId = findViewById(R.id.edtDeviceId);
        edtAdditionalCode = findViewById(R.id.edtAdditionalCode);

        ImageView imgScanDeviceId = findViewById(R.id.imgScanDeviceId);
        imgScanDeviceId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(AddDeviceActivity.SCAN_DEVICE_ID);
            }
        });

        ImageView imgScanAdditionalCode = findViewById(R.id.imgScanAdditionalCode);
        imgScanAdditionalCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScan(AddDeviceActivity.SCAN_ADDITIONAL_CODE);
            }
        });

        addDevicePresenter = new AddDevicePresenterImpl(this);
    }

    private void startScan(int requestCode) {
        Intent intent = new Intent(this, CaptureActivity.class);
        // Saved before the permission check so that a scan started after the permission prompt
        // still fills the right field.
        scanCode = requestCode;

        if (PermissionUtils.isGranted(this, Manifest.permission.CAMERA)) {
            this.startActivityForResult(intent, requestCode);
        } else {
            // Request code 2 is the value that onRequestPermissionsResult matches, so the two must
            // be changed together.
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 2, R.string.scan_permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request raised in startScan is handled here; any other request code is
        // passed to the superclass.
        if (requestCode == 2) {
            // An empty grantResults array is treated as a denial. In that case the scan_permission
            // message is shown and no scan starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, CaptureActivity.class);
                this.startActivityForResult(intent, scanCode);
            } else {
                Toast.makeText(this, this.getString(R.string.scan_permission), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void addNewDevice(View v) {
        // Trimming removes spaces around typed or pasted values before they reach the presenter.
        String deviceId = edtDeviceId.getText().toString().trim();
        String additionalCode = edtAdditionalCode.getText().toString().trim();

        addDevicePresenter.add(deviceId, additionalCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan leaves both fields as they were.
        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("barCode");

            // The request code decides the target field, e.g. 0 fills edtDeviceId and 1 fills
            // edtAdditionalCode.
            if (requestCode == SCAN_DEVICE_ID) {
                setScanResult(edtDeviceId, result);
            } else if (requestCode == SCAN_ADDITIONAL_CODE) {
                setScanResult(edtAdditionalCode, result);
            }
        }
    }

    private void setScanResult(EditText editText, String result) {
        editText.setText(result);

        Editable editable = editText.getText();
        // Moves the cursor to the end of the inserted text, e.g. after a 12-character code the
        // cursor sits at position 12, so further typing appends.
        Selection.setSelection(editable, editable.length());
    }
}
