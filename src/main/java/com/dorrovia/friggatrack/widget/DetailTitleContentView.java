/*
 * Compound view pairing a title with a content text, inflated from a shared detail layout. The XML
 * constructor reads three styleable attributes into fields before initView runs, because initView
 * applies them once to the freshly inflated views. Later changes come only through setTitle and
 * setContent.
 */
package com.dorrovia.friggatrack.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrovia.friggatrack.R;

public class DetailTitleContentView extends LinearLayout {
    private String title;
    private boolean lightColor;
    private boolean smallText;
    private TextView tvTitle;
    private TextView tvContent;

    /**
     * Code-built instances keep title null and both flags false, so the content uses the layout's
     * default size and color.
     */
    public DetailTitleContentView(Context context) {
        super(context);
        initView(context);
    }

    public DetailTitleContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailTitleContentView);
        // styleable indices: 0 light color, 1 small text, 2 title
        title = typedArray.getString(2);
        lightColor = typedArray.getBoolean(0, false);
        smallText = typedArray.getBoolean(1, false);
        typedArray.recycle();
        initView(context);
    }

    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.detail_title_content, this, true);
        tvTitle = findViewById(R.id.title);
        tvTitle.setText(title);
        tvContent = findViewById(R.id.content);
        // Small text forces the content to 12sp, and lightColor swaps in the darkGray color
        // resource; the title is not affected by either flag.
        if(smallText){
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        if(lightColor) {
            tvContent.setTextColor(getResources().getColor(R.color.darkGray));
        }
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setContent(String content){
        tvContent.setText(content);
    }
}
