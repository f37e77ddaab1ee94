package com.example.antivirusguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/** The fragments' controls and the info pages they open. */
public class PagesTest extends AppTest {

    @Test
    public void fragmentControlsOpenTheirActivities() throws Exception {
        MainActivity main = launch();
        assertOpens(main, R.id.homeStartButton, CustomTimeActivity.class, 1);
        assertOpens(main, R.id.homeTimingButton, CustomTimeActivity.class, 2);
        assertOpens(main, R.id.scanDeviceButton, SearchDeviceActivity.class, 0);
        assertOpens(main, R.id.lightLogItem, LightLogActivity.class, 0);
        assertOpens(main, R.id.instructionsItem, InstructionsActivity.class, 0);
        assertOpens(main, R.id.userAgreementItem, UserAgreementActivity.class, 1);
        assertOpens(main, R.id.aboutUsItem, AboutUsActivity.class, 0);
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensThePolicy() throws Exception {
        AboutUsActivity about = open(launch(), R.id.aboutUsItem);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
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
        String text = "første\r\nsecond";
        assertEquals("første\nsecond\n", UserAgreementActivity.getString(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    private static void assertOpens(Activity from, int viewId, Class<?> activity, int type) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
        assertEquals(type, next.getIntExtra("type", 0));
    }

    private static void assertBackCloses(Activity activity, int backId) {
        activity.findViewById(backId).performClick();
        assertTrue(activity.isFinishing());
    }
}
