package com.pelvero.saravade.relax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Checks two information screens. InfoActivity's text must use link movement, so that tapping its
 * first URL span opens a VIEW intent for that URL. ProgramInfoActivity must show the program_info
 * string in the first text view of its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    @Test
    public void infoTextLinksRespondToTaps() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        TextView text = (TextView) info.findViewById(R.id.info);
        // Without LinkMovementMethod, spans in the text would not react to taps.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        Spanned spanned = (Spanned) text.getText();
        // Takes the first link only; the text must contain at least one.
        URLSpan link = spanned.getSpans(0, spanned.length(), URLSpan.class)[0];
        // Calling onClick directly opens the URL the same way a tap would.
        link.onClick(text);
        Intent opened = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link.getURL(), opened.getDataString());
    }

    @Test
    public void programInfoShowsItsText() {
        ProgramInfoActivity activity = Robolectric.buildActivity(ProgramInfoActivity.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The layout's root is the first child of the content frame, and the text view is that
        // root's first child.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(activity.getString(R.string.program_info), text.getText().toString());
    }
}
