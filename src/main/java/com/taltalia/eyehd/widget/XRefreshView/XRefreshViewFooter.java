/*
 * Shows a load-more footer whose look follows a refresh state: a hint text in the normal and ready
 * states, and a progress view in its place while loading. The constructor inflates the layout into
 * the footer itself and then calls setState(STATE_NORMAL), so both children start with matching
 * visibility whatever the layout declares.
 */
package com.taltalia.eyehd.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltalia.eyehd.R;

/**
 * Load-more footer (R.layout.xrefreshview_footer): a hint text, replaced by a progress view
 * while loading.
 */
public class XRefreshViewFooter extends LinearLayout implements XRefreshFooterViewBase {

    private final View mProgress;
    private final TextView mHint;

    public XRefreshViewFooter(Context context) {
        this(context, null);
    }

    public XRefreshViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xrefreshview_footer, this, true);
        mProgress = findViewById(R.id.xrefreshview_footer_progressbar);
        mHint = (TextView) findViewById(R.id.xrefreshview_footer_hint_textview);
        setState(XRefreshViewState.STATE_NORMAL);
    }

    public void setState(XRefreshViewState state) {
        switch (state) {
            case STATE_READY:
                mProgress.setVisibility(GONE);
                mHint.setVisibility(VISIBLE);
                mHint.setText(R.string.xrefreshview_footer_hint_ready);
                break;
            case STATE_LOADING:
                mProgress.setVisibility(VISIBLE);
                // The hint is hidden but keeps its last text; each other branch sets the text
                // again when loading ends.
                mHint.setVisibility(GONE);
                break;
            // Every state other than READY and LOADING, STATE_REFRESHING among them, shows the
            // normal hint.
            default:
                mProgress.setVisibility(GONE);
                mHint.setVisibility(VISIBLE);
                mHint.setText(R.string.xrefreshview_footer_hint_normal);
                break;
        }
    }
}
