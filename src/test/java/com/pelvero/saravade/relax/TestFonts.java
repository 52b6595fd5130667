package com.pelvero.saravade.relax;

import android.widget.TextView;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/** Reads which asset a text view's typeface was made from. */
final class TestFonts {
    static String assetOf(TextView view) {
        ShadowLegacyTypeface typeface = Shadow.extract(view.getTypeface());
        return typeface.getFontDescription().getFamilyName();
    }
}
