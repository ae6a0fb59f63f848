package com.prirovia.common.widget.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirovia.common.R;

/**
 * The screens' title bar: back on the left, the title in the middle, and on the right an option
 * shown as a text (setRightText) or as the icon iv_right (setRightIconIsVisibility).
 * <p>
 * Under a see-through status bar (SysStatusBarUtil.setImmersionStatusBar) it grows by the status
 * bar's height, so give it a wrap_content height.
 */
public class CustomToolBar extends RelativeLayout {
    private final TextView tvBack;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;
    private View.OnClickListener backListener;

    public CustomToolBar(Context context) {
        this(context, null);
    }

    public CustomToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_custom_toolbar, this);
        tvBack = findViewById(R.id.tv_toolbar_back);
        tvTitle = findViewById(R.id.tv_toolbar_title);
        tvRight = findViewById(R.id.tv_toolbar_right);
        ivRight = findViewById(R.id.iv_right);
        setFitsSystemWindows(true);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A bar added after the window laid out (in a fragment) asks for the insets again.
        ViewCompat.requestApplyInsets(this);
    }

    public View.OnClickListener getBackListener() {
        return backListener;
    }

    public void setBackListener(View.OnClickListener backListener) {
        this.backListener = backListener;
        tvBack.setOnClickListener(backListener);
    }

    public String getTitleText() {
        return tvTitle.getText().toString();
    }

    /** Shows title; the same title again leaves the bar as laid out (offset listeners set it on every layout). */
    public void setTitleText(String title) {
        if (!TextUtils.equals(tvTitle.getText(), title)) {
            tvTitle.setText(title);
        }
    }

    /** Shows text as the right option; an empty text hides it. */
    public void setRightText(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setRightIconIsVisibility(boolean visible) {
        ivRight.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Called when the right option, text or icon, is tapped. */
    public void setRightOptionListener(View.OnClickListener listener) {
        tvRight.setOnClickListener(listener);
        ivRight.setOnClickListener(listener);
    }
}
