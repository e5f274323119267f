/*
 * Title bar view with a back button, a title and three optional icons: status, setup and a
 * Celsius/Fahrenheit switcher. The two-argument constructor copies the title and visibility flags
 * from XML attributes before initViews, which inflates the layout and hides each icon whose flag
 * is false. Tapping the switcher opens a confirmation dialog whose OK button flips the unit kept
 * in Storage between 0 and 1, redraws the icon and calls the single registered
 * OnTempUnitChangeListener. The public setters return this so calls can be chained.
 */
package com.dorrovia.friggatrack.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dorrovia.friggatrack.R;
import com.dorrovia.friggatrack.utils.Storage;

public class CommonTitleBar extends ConstraintLayout {

    private String title;
    private boolean showStatus;
    private boolean showSetup;
    private boolean showTempUnitSwitcher;

    private TextView tvTitle;
    private ImageView imgStatus;
    private ImageButton imgBtnSetup;
    private ImageView imgTempUnitSwitcher;
    private OnTempUnitChangeListener listener;

    /**
     * This constructor and the three-argument one skip attribute parsing, so all three optional
     * icons start hidden and no title is applied.
     */
    public CommonTitleBar(Context context) {
        super(context);
        initViews(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position within R.styleable.CommonTitleBar: 3 is the title, 1
        // status, 0 setup, 2 the unit switcher. The TypedArray is recycled before initViews, which
        // only uses the copied fields.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        title = typedArray.getString(3);
        showStatus = typedArray.getBoolean(1, false);
        showSetup = typedArray.getBoolean(0, false);
        showTempUnitSwitcher = typedArray.getBoolean(2, false);
        typedArray.recycle();

        initViews(context);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_title_bar, this, true);

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only works when the view was created with an Activity context; otherwise
                // the tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });

        tvTitle = findViewById(R.id.tvTitle);
        if (title != null) {
            tvTitle.setText(title);
        }

        imgStatus = findViewById(R.id.imgStatus);
        if (!showStatus) {
            imgStatus.setVisibility(GONE);
        }

        imgBtnSetup = findViewById(R.id.imgBtnSetup);
        if (!showSetup) {
            imgBtnSetup.setVisibility(GONE);
        }

        imgTempUnitSwitcher = findViewById(R.id.imgTempUnitSwitcher);
        if (!showTempUnitSwitcher) {
            imgTempUnitSwitcher.setVisibility(GONE);
        } else {
            imgTempUnitSwitcher.setImageResource(getTempUnitIcon());
            imgTempUnitSwitcher.setOnClickListener(unitOnClickListener);
        }
    }

    /**
     * As a field initializer this is assigned before the constructor body runs, so it is already
     * set when initViews attaches it to the switcher.
     */
    private final OnClickListener unitOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

            builder.setTitle(R.string.change_temp_unit_title);
            builder.setMessage(R.string.change_temp_unit_content);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Any unit other than 0 flips to 0, so only 0 and 1 are ever written here.
                    if (Storage.getTempUnit() == 0) {
                        Storage.setTempUnit(1);
                    } else {
                        Storage.setTempUnit(0);
                    }

                    imgTempUnitSwitcher.setImageResource(getTempUnitIcon());
                    if (listener != null) {
                        listener.onChange();
                    }
                }
            });

            // Cancel has no handler, so the unit and icon stay as they were.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    };

    private int getTempUnitIcon() {
        if (Storage.getTempUnit() == 0) {
            return R.mipmap.temp_unit_c;
        } else {
            return R.mipmap.temp_unit_f;
        }
    }

    /**
     * Needed when the unit changes outside this view, since the icon is otherwise only redrawn
     * after this view's own dialog.
     */
    public void refreshUnitIcon() {
        imgTempUnitSwitcher.setImageResource(getTempUnitIcon());
    }

    public CommonTitleBar setTitle(String title) {
        tvTitle.setText(title);
        return this;
    }

    public CommonTitleBar setImgStatus(int resId) {
        imgStatus.setImageResource(resId);
        return this;
    }

    /**
     * The listener is attached only if the setup icon is enabled at call time, so call
     * showSetupIcon(true) first when the XML flag is off.
     */
    public CommonTitleBar setImgBtnSetupListener(OnClickListener listener) {
        if (showSetup) {
            imgBtnSetup.setOnClickListener(listener);
        }
        return this;
    }

    public CommonTitleBar showSetupIcon(boolean show) {
        this.showSetup = show;
        if (show) {
            imgBtnSetup.setVisibility(VISIBLE);
        } else {
            imgBtnSetup.setVisibility(GONE);
        }
        return this;
    }

    public CommonTitleBar showStatusIcon(boolean show) {
        this.showStatus = show;
        if (show) {
            imgStatus.setVisibility(VISIBLE);
        } else {
            imgStatus.setVisibility(GONE);
        }
        return this;
    }

    /**
     * There is a single listener slot, so registering replaces any previous listener.
     */
    public void registerTempUnitChangeListener(OnTempUnitChangeListener listener) {
        this.listener = listener;
    }

    public void unregisterTempUnitChangeListener() {
        this.listener = null;
    }

    public interface OnTempUnitChangeListener {
        void onChange();
    }
}
