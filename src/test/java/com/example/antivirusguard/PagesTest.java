/*
 * Opens the About us, instructions and user agreement pages from the My tab and checks what each
 * shows. It also checks that each page's back control finishes it. One test calls
 * UserAgreementActivity.getString directly on a byte stream.
 */
package com.example.antivirusguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The info pages that the My tab and About us open. */
public class PagesTest extends AppTest {

    @Test
    public void aboutUsShowsTheVersionAndOpensThePolicy() throws Exception {
        AboutUsActivity about = open(launch(), R.id.aboutUsItem);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        // The policy row reaches the same UserAgreementActivity as the agreement row, but with
        // type 2 instead of 1.
        UserAgreementActivity policy = open(about, R.id.privacy_policy_item);
        assertEquals(2, policy.getIntent().getIntExtra("type", 0));
        assertBackCloses(about, R.id.aboutBack);
    }

    @Test
    public void instructionsLoadTheirPage() throws Exception {
        InstructionsActivity instructions = open(launch(), R.id.instructionsItem);
        assertEquals("https://www.vendor.example/CP/A02/A02.html",
                shadowOf((android.webkit.WebView) instructions.findViewById(R.id.webView)).getLastLoadedUrl());
        assertBackCloses(instructions, R.id.instructionsBack);
    }

    @Test
    public void userAgreementShowsItsTitle() throws Exception {
        UserAgreementActivity agreement = open(launch(), R.id.userAgreementItem);
        assertEquals(agreement.getString(R.string.UserAgreement),
                ((TextView) agreement.findViewById(R.id.userAgreementTitle)).getText().toString());
        assertBackCloses(agreement, R.id.userAgreementBack);
    }

    @Test
    public void getStringEndsEachLineWithANewline() {
        // A CRLF line end and a non-ASCII letter: the CRLF becomes a newline, the last line gains
        // one, and the two-byte ø must come back as one character.
        String text = "første\r\nsecond";
        assertEquals("første\nsecond\n", UserAgreementActivity.getString(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static void assertBackCloses(Activity activity, int backId) {
        // isFinishing is true as soon as finish() has been called, before any further lifecycle
        // step runs.
        activity.findViewById(backId).performClick();
        assertTrue(activity.isFinishing());
    }
}
