/*
 * Checks the intro screen opened with source LG. On the first build its login button is visible,
 * and the first link of the safety text starts the privacy centre. A second build with the same
 * intent hides the button, so the difference lies in what the first visit left in the app's state.
 * tapLink is shared with the privacy link tests.
 */
package com.transsion.xuanniao.account.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickUnderstandActivityTest {

    /** Taps the n-th link of a text view. */
    static void tapLink(TextView text, int n) {
        Spanned spanned = (Spanned) text.getText();
        // getSpans gives the links in no set order, so they are sorted by start offset to make n
        // count from the start of the text. For example, spans starting at 12 and 3 become 3, 12,
        // and n 0 fires the one at 3.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        java.util.Arrays.sort(links, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        // onClick is called directly, bypassing touch handling; an n past the last link throws
        // ArrayIndexOutOfBoundsException.
        links[n].onClick(text);
    }

    @Test
    public void seeMoreOpensThePrivacyCentreAndTheLoginButtonShowsOnTheFirstVisitOnly() {
        Intent intent = new Intent().putExtra("source", "LG");
        QuickUnderstandActivity intro = Robolectric.buildActivity(QuickUnderstandActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, intro.findViewById(R.id.login).getVisibility());
        tapLink(intro.findViewById(R.id.safeDetail), 0);
        assertEquals(PrivacyCenterActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        // Same intent as before, so only the state stored by the first visit can hide the button.
        intro = Robolectric.buildActivity(QuickUnderstandActivity.class, intent).setup().get();
        assertEquals(View.GONE, intro.findViewById(R.id.login).getVisibility());
    }
}
