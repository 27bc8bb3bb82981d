/*
 * Inflates its layout into itself and forces its size to full screen width by 163dp. This is the
 * same band height that MainHorizontalScrollView treats as the operator area.
 */
package com.dorronex.business.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dorronex.R;
import com.dorronex.config.BaseApplication;
import com.dorronex.util.DisplayHelper;

public final class MainOperatorView extends LinearLayout {

  private final DisplayHelper screenUtil = DisplayHelper.getInstance(BaseApplication.getContext());

  public MainOperatorView(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.view_main_perator, this);
  }

  public MainOperatorView(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.view_main_perator, this);
  }

  public MainOperatorView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.view_main_perator, this);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Children are measured with the original specs by super, then the view's own size is replaced
    // regardless of what the parent asked for.
    setMeasuredDimension(screenUtil.getScreenWidth(),
        screenUtil.dpToPx(163));
  }
}
