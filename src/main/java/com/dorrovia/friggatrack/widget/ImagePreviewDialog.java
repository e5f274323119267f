/*
 * Full-screen dialog that loads an image from a URL with Glide, showing a progress indicator until
 * it arrives and an error layout if loading fails. Loads are started through the handler: onCreate
 * posts the first one once the views are found, and setShowImage swaps the URL and posts again.
 * The cancel flag controls both back-press and outside-touch dismissal, and tapping the image
 * dismisses the dialog.
 */
package com.dorrovia.friggatrack.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorrovia.friggatrack.R;

public class ImagePreviewDialog extends Dialog {
    private final Context context;
    private String url;
    private final boolean canCancle;
    private ImageView imageView;
    private ProgressBar progressLoading;
    private RelativeLayout layoutError;

    /**
     * Defaults to cancelable, so both back and an outside touch close it.
     */
    public ImagePreviewDialog(Context context, String url) {
        this(context, url, true);
    }

    public ImagePreviewDialog(Context context, String url, boolean canCancle) {
        super(context, R.style.ShowImageDialog);
        this.context = context;
        this.url = url;
        this.canCancle = canCancle;
    }

    /**
     * Replaces the URL and queues message 0, so the new image loads when the handler processes the
     * message rather than inside this call.
     */
    public void setShowImage(String url) {
        this.url = url;
        handler.sendEmptyMessage(0);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, and
     * only message 0 starts a load.
     */
    private final Handler handler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        Glide.with(context)
                                .load(url)
                                .listener(
                                        new RequestListener<Drawable>() {
                                            @Override
                                            public boolean onLoadFailed(
                                                    GlideException e,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                                                // Hide the spinner and reveal the error layout;
                                                // returning false lets Glide carry on with its
                                                // normal failure handling for the target.
                                                progressLoading.setVisibility(View.GONE);
                                                layoutError.setVisibility(View.VISIBLE);
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(
                                                    Drawable resource,
                                                    Object model,
                                                    Target<Drawable> target,
                                                    DataSource dataSource,
                                                    boolean isFirstResource) {
                                                // Returning false lets Glide set the drawable on
                                                // imageView itself, so only the spinner needs hiding
                                                // here.
                                                progressLoading.setVisibility(View.GONE);
                                                return false;
                                            }
                                        })
                                .into(imageView);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preview_image);
        imageView = findViewById(R.id.imageView);
        progressLoading = findViewById(R.id.progressLoading);
        layoutError = findViewById(R.id.layoutError);
        // The initial load is posted only after the three views are assigned, since the listener
        // and into() use them.
        handler.sendEmptyMessage(0);
        setCanceledOnTouchOutside(canCancle);
        setCancelable(canCancle);

        WindowManager.LayoutParams lp;
        Window window = getWindow();
        if (window != null) {
            // lp is the window's own attribute object, so the offsets are set on it directly, and
            // onWindowAttributesChanged then applies the change to the window.
            lp = window.getAttributes();
            lp.x = 0;
            lp.y = 40;
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            lp = null;
        }
        onWindowAttributesChanged(lp);

        imageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
    }
}
