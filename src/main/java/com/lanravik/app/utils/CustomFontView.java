/*
 * Text view whose every constructor replaces its typeface with a font loaded from the app's assets
 * at fonts/IcoMoon.ttf, so that file must be bundled with the app.
 */
package com.lanravik.app.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomFontView extends AppCompatTextView {
    private Context context;

    public CustomFontView(Context context) {
        super(context);

        updateFont();
    }

    public CustomFontView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        updateFont();
    }

    public CustomFontView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        updateFont();
    }

    private void updateFont()
    {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/IcoMoon.ttf"));
    }
}
