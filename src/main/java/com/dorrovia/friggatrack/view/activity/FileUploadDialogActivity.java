/*
 * Lets the user pick an image through the system content picker, copies it into the cache folder,
 * and hands the presenter the file, the typed description and the device and order ids from the
 * intent. The result is set to failure in onCreate and only switches to success when the presenter
 * reports a successful upload, after which the screen closes. A failed upload leaves the screen
 * open so the user can try again.
 */
package com.dorrovia.friggatrack.view.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.constants.KEY;
import com.dorrovia.friggatrack.presenter.IFileUploadPresenter;
import com.dorrovia.friggatrack.presenter.impl.FileUploadPresenterImpl;
import com.dorrovia.friggatrack.view.IFileUploadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image and a description and uploads them to the order. The caller (request 200) always
 * gets "upload_result" and the "detail_extra" it passed in back, also when the user just leaves.
 */
public class FileUploadDialogActivity extends BaseActivity implements IFileUploadView {
    private static final String TAG = "FGA.Upload";
    private static final int REQUEST_PICK_IMAGE = 1;
    private IFileUploadPresenter fileUploadPresenter;
    private ImageView imgPreview;
    private EditText edtDesc;
    /**
     * The cached copy of the last image that was picked and copied; null before that and after a
     * failed copy.
     */
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_upload_dialog);
        // Set before anything else, so leaving by back or Cancel still returns RESULT_CANCELED
        // with both extras.
        setUploadResult(false);

        imgPreview = findViewById(R.id.imgPreview);
        edtDesc = findViewById(R.id.edtDesc);

        View.OnClickListener pickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        };
        imgPreview.setOnClickListener(pickListener);
        findViewById(R.id.btnSelectImage).setOnClickListener(pickListener);

        Button btnUpload = findViewById(R.id.btnUpload);
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageFile == null) {
                    Toast.makeText(FileUploadDialogActivity.this, R.string.file_upload_no_image, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The presenter only closes the dialog, so it is opened here.
                showProgressDialog();
                // The ids are read from the intent at click time; the description is trimmed and
                // may be empty.
                fileUploadPresenter.uploadFile(getIntent().getStringExtra(KEY.DEVICE_ID),
                        getIntent().getStringExtra(KEY.ORDER_ID), edtDesc.getText().toString().trim(), imageFile);
            }
        });

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created after the listeners are set, which is enough because no click is delivered
        // before onCreate returns.
        fileUploadPresenter = new FileUploadPresenterImpl(this);
    }

    private void setUploadResult(boolean uploaded) {
        Intent data = new Intent();
        data.putExtra("upload_result", uploaded);
        // The caller's detail extra is passed back unchanged, or null if none was given.
        data.putExtra("detail_extra", getIntent().getSerializableExtra("detail_extra"));
        setResult(uploaded ? RESULT_OK : RESULT_CANCELED, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick keeps the image chosen earlier.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                imageFile = copyToCache(data.getData());
                // Decoded through BitmapFactory: ImageDecoder (setImageURI) cannot read files under Robolectric.
                imgPreview.setImageDrawable(Drawable.createFromPath(imageFile.getPath()));
            } catch (IOException e) {
                Log.e(TAG, "copy picked image: ", e);
                // Clearing the file makes the upload button refuse until a new image has been
                // copied.
                imageFile = null;
            }
        }
    }

    /**
     * The upload needs a File, so the picked content is copied into the cache folder first.
     */
    private File copyToCache(Uri uri) throws IOException {
        // The timestamp gives each pick its own file; the .jpg suffix is used whatever type was
        // picked.
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            // Copies in 8 KB chunks until the stream ends; try-with-resources closes both streams
            // even when a read or write fails.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }

    @Override
    public void fileUploaded(boolean result, int fileType) {
        // fileType is not used; a false result leaves the result as failure and the screen open.
        if (result) {
            setUploadResult(true);
            finish();
        }
    }
}
