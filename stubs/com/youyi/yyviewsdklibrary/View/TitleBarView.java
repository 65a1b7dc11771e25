// Stands in for the youyi view SDK's title bar: back "返回", title (android:text), menu (android:hint).
package com.youyi.yyviewsdklibrary.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarView extends LinearLayout {
    public interface onItemClickListener {
        void onBackClick(View v);
        void onMenuClick(View v);
        void onTitleClick(View v);
    }

    private final TextView mTitle;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text, android.R.attr.hint});
        CharSequence title = a.getText(0), menu = a.getText(1);
        a.recycle();
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFF2D6CDF);
        add("返回", 0, 16);
        mTitle = add(title, 1, 18);
        add(menu, 0, 16).setVisibility(TextUtils.isEmpty(menu) ? GONE : VISIBLE);
    }

    private TextView add(CharSequence text, int weight, int sp) {
        TextView t = new TextView(getContext());
        t.setText(text);
        t.setTextColor(0xFFFFFFFF);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setGravity(Gravity.CENTER);
        int p = (int) (12 * getResources().getDisplayMetrics().density);
        t.setPadding(p, p, p, p);
        addView(t, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return t;
    }

    public void setTitle(String title) { mTitle.setText(title); }

    public void setOnItemClickListener(onItemClickListener l) {
        getChildAt(0).setOnClickListener(l::onBackClick);
        getChildAt(1).setOnClickListener(l::onTitleClick);
        getChildAt(2).setOnClickListener(l::onMenuClick);
    }
}
