/*
 * Exercises MainActivity's first screen: the three-page pager that only the tabs move, the privacy
 * prompt whose answer is kept in shared preferences, and the prompt's link to the policy page.
 * Each launch builds a new MainActivity through AppStart.launch. Preferences written earlier in
 * the same test stay in place.
 */
package com.example.antivirusguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.antivirusguard.fragment.HomeFragment;
import com.example.antivirusguard.fragment.NoScrollViewPager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void startsOnHomeWithThreePagesThatDoNotSwipe() throws Exception {
        MainActivity activity = launch();
        NoScrollViewPager pager = activity.findViewById(R.id.homeViewPager);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        long now = SystemClock.uptimeMillis();
        // A down event and a move event both return false from NoScrollViewPager, and the item
        // stays at 0.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0)));
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 100, 0)));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void privacyPromptStopsOnlyOnceAgreed() throws Exception {
        launch();
        // Refusing stores no agreement, so the next launch must open a new dialog.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(agreed());
        Dialog rejected = ShadowDialog.getLatestDialog();
        launch();
        assertNotSame(rejected, ShadowDialog.getLatestDialog());

        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(agreed());
        Dialog agreedDialog = ShadowDialog.getLatestDialog();
        launch();
        // Once the user has agreed, a launch shows no dialog, so the latest one is still the
        // dialog that was agreed to.
        assertSame(agreedDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void privacyPromptLooksOverThePolicy() throws Exception {
        MainActivity activity = launch();
        answer(DialogInterface.BUTTON_NEUTRAL);
        UserAgreementActivity policy = (UserAgreementActivity) start(activity);
        // The neutral button opens UserAgreementActivity with type 2, which shows the
        // privacy-policy title and loads the policy page.
        assertEquals(2, policy.getIntent().getIntExtra("type", 0));
        assertEquals(policy.getString(R.string.PrivacyPolicy),
                ((TextView) policy.findViewById(R.id.userAgreementTitle)).getText().toString());
        assertEquals("http://www.policy-host.example/yinsi.html",
                shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void tabsMoveThePager() throws Exception {
        MainActivity activity = launch();
        NoScrollViewPager pager = activity.findViewById(R.id.homeViewPager);
        activity.findViewById(R.id.device).performClick();
        assertEquals(1, pager.getCurrentItem());
        activity.findViewById(R.id.my).performClick();
        assertEquals(2, pager.getCurrentItem());
        activity.findViewById(R.id.homepage).performClick();
        assertEquals(0, pager.getCurrentItem());
        // getItem returns the list's own fragment, so its fields are the views that MainActivity
        // fills.
        HomeFragment home = (HomeFragment) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        // With no lamp connected, the battery text is the zero string.
        assertEquals(activity.getString(R.string.electricityZero), home.electricityTextView.getText().toString());
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the click's handler and any work it posted finish before the next check.
        idle();
    }

    private static boolean agreed() {
        // Reads the same preference file and key the prompt writes, defaulting to not agreed.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("IsAgreePrivacyPolicy", Context.MODE_PRIVATE)
                .getBoolean("isAgreePrivacy", false);
    }
}
