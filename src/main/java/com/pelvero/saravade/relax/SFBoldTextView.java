/*
 * Text view that loads a bold font from the app's bundled assets in its constructor and applies
 * it, reading the asset on each creation.
 */
package com.pelvero.saravade.relax;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SFBoldTextView extends AppCompatTextView {
    public SFBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "san_francisco_display_bold.otf");
        setTypeface(tf);
    }
}
