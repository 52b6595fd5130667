/*
 * Text view that applies a light font loaded from the app's assets, skipping the load in edit mode
 * so layout editor previews keep the default typeface.
 */
package com.pelvero.saravade.relax;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SFLightTextView extends AppCompatTextView {

    public SFLightTextView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "san_francisco_text_light.otf");
            setTypeface(tf);
        }

    }
}
