/*
 * Drives the settings screen through taps and text edits and checks each choice twice: as a
 * pressed option image or checkbox, and as the integer stored under its key. It then builds a
 * fresh activity that must restore the choice. Further tests cover the show button starting the
 * overlay service, the overlay permission request, the more menu's share, rate and privacy links,
 * and store links with a web fallback.
 */
package mg.onscreen.firescpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String STORE_PAGE = "http://play.google.com/store/apps/details?id=";

    /**
     * Statics may keep values from an earlier test in the same run, so they are cleared first.
     * Overlay permission is granted so that open() sends no permission request; only the
     * permission test turns it off.
     */
    @Before
    public void resetStatics() {
        AnimalScreen_UserDataAdapter.Tpdata = null;
        AnimalScreen_ScreenService.cc = null;
        AnimalScreen_ScreenService.delay = 0;
        ShadowSettings.setCanDrawOverlays(true);
    }

    static AnimalScreen_MainActivity open() {
        return Robolectric.buildActivity(AnimalScreen_MainActivity.class).setup().get();
    }

    /**
     * Reads through the same store the activity writes to, so a value here proves the tap was
     * saved, not just drawn.
     */
    static int pref(String key) {
        return AnimalScreen_UserDataAdapter.LoadPref(key, RuntimeEnvironment.getApplication());
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so equal states mean the box shows
     * the pressed image; the unpressed image gives false.
     */
    static boolean marked(ImageView box) {
        return box.getDrawable().getConstantState()
                == box.getContext().getDrawable(R.drawable.option_box_presed).getConstantState();
    }

    static CheckBox check(AnimalScreen_MainActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * A first start writes the defaults: delay -1 for the Immediately option, sound on,
     * notification shown and normal size, while the custom field still shows 15.
     */
    @Test
    public void firstUseSavesAndShowsDefaults() {
        AnimalScreen_MainActivity a = open();
        assertEquals(1, pref("firstUse"));
        assertEquals(-1, pref("delay"));
        assertEquals(0, pref("notif"));
        assertEquals(1, pref("sound"));
        assertEquals(0, pref("catSize"));
        assertTrue(marked(a.iv_Immediately));
        assertTrue(marked(a.iv_Normal));
        assertTrue(check(a, R.id.SnakeSound).isChecked());
        assertFalse(check(a, R.id.hideNotification).isChecked());
        assertEquals("15", a.DelayTextView.getText().toString());
    }

    /**
     * After every tap exactly one box is pressed and catDirection holds its index: top 0, left 1,
     * right 2, bottom 3. Ending on right makes the rebuilt activity prove it restores a choice
     * other than the default top.
     */
    @Test
    public void directionMarksOnlyTheTappedBoxAndIsRestored() {
        AnimalScreen_MainActivity a = open();
        ImageView[] boxes = {a.iv_top, a.iv_left, a.iv_right, a.iv_bottom};
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].performClick();
            for (int j = 0; j < boxes.length; j++) {
                assertEquals(i == j, marked(boxes[j]));
            }
            assertEquals(i, pref("catDirection"));
        }
        a.iv_right.performClick();

        AnimalScreen_MainActivity b = open();
        assertTrue(marked(b.iv_right));
        assertFalse(marked(b.iv_top));
    }

    /**
     * Normal stores 0 and Bigger 1; ending on Bigger makes the restore check a non-default choice.
     */
    @Test
    public void sizeMarksTheTappedBoxAndIsRestored() {
        AnimalScreen_MainActivity a = open();
        a.iv_Bigger.performClick();
        assertTrue(marked(a.iv_Bigger));
        assertFalse(marked(a.iv_Normal));
        assertEquals(1, pref("catSize"));
        a.iv_Normal.performClick();
        assertTrue(marked(a.iv_Normal));
        assertFalse(marked(a.iv_Bigger));
        assertEquals(0, pref("catSize"));
        a.iv_Bigger.performClick();

        AnimalScreen_MainActivity b = open();
        assertTrue(marked(b.iv_Bigger));
        assertFalse(marked(b.iv_Normal));
    }

    /**
     * Fixed options store their own value, 10 or -1, while the custom field saves on every text
     * change, so setting "42" alone stores 42. Tapping custom after ten seconds takes 42 back from
     * the field.
     */
    @Test
    public void delayOptionsAndEditedTextAreSavedAndRestored() {
        AnimalScreen_MainActivity a = open();
        a.iv_10sec.performClick();
        assertTrue(marked(a.iv_10sec));
        assertFalse(marked(a.iv_Immediately));
        assertEquals(10, pref("delay"));
        a.iv_Immediately.performClick();
        assertTrue(marked(a.iv_Immediately));
        assertFalse(marked(a.iv_10sec));
        assertEquals(-1, pref("delay"));

        a.DelayTextView.setText("42");
        assertEquals(42, pref("delay"));
        a.iv_10sec.performClick();
        a.iv_custom.performClick();
        assertTrue(marked(a.iv_custom));
        assertFalse(marked(a.iv_10sec));
        assertEquals(42, pref("delay"));

        AnimalScreen_MainActivity b = open();
        assertTrue(marked(b.iv_custom));
        assertFalse(marked(b.iv_Immediately));
        assertEquals("42", b.DelayTextView.getText().toString());
        assertEquals(42, pref("delay"));
    }

    /**
     * With an empty field, tapping custom only shows a toast and leaves the stored 7. Text that
     * overflows an int, such as 99999999999, makes the tap store 15 instead.
     */
    @Test
    public void customDelayWithEmptyOrNonIntegerText() {
        AnimalScreen_MainActivity a = open();
        a.DelayTextView.setText("");
        AnimalScreen_UserDataAdapter.SavePref("delay", "7", a);
        a.iv_custom.performClick();
        assertEquals("Please Enter Seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(7, pref("delay"));

        a.DelayTextView.setText("99999999999");
        AnimalScreen_UserDataAdapter.SavePref("delay", "7", a);
        a.iv_custom.performClick();
        assertEquals(15, pref("delay"));
    }

    /**
     * Each checkbox tap flips one stored flag: hiding stores notif 1 and muting stores sound 0,
     * and tapping both again puts back 0 and 1.
     */
    @Test
    public void optionCheckBoxesAreSavedAndRestored() {
        AnimalScreen_MainActivity a = open();
        check(a, R.id.hideNotification).performClick();
        check(a, R.id.SnakeSound).performClick();
        assertEquals(1, pref("notif"));
        assertEquals(0, pref("sound"));

        AnimalScreen_MainActivity b = open();
        assertTrue(check(b, R.id.hideNotification).isChecked());
        assertFalse(check(b, R.id.SnakeSound).isChecked());
        check(b, R.id.hideNotification).performClick();
        check(b, R.id.SnakeSound).performClick();
        assertEquals(0, pref("notif"));
        assertEquals(1, pref("sound"));
    }

    /**
     * The service's static delay is the stored seconds times ten, which the service counts down
     * one 100 ms tick at a time. Ten seconds gives 100 ticks, and Immediately, stored as -1, gives
     * 0 rather than -10.
     */
    @Test
    public void showButtonStartsServiceWithTenfoldDelayAndCloses() {
        AnimalScreen_MainActivity a = open();
        a.show_snake.performClick();
        assertEquals(a.getDrawable(R.drawable.stop).getConstantState(), a.show_snake.getDrawable().getConstantState());
        assertEquals(AnimalScreen_ScreenService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
        assertEquals(0, AnimalScreen_ScreenService.delay);
        assertTrue(a.isFinishing());

        AnimalScreen_MainActivity b = open();
        b.iv_10sec.performClick();
        b.show_snake.performClick();
        assertEquals(100, AnimalScreen_ScreenService.delay);
    }

    /**
     * Without overlay permission, opening the screen requests the system's overlay settings page
     * for this package with request code 11111; with permission, nothing is requested.
     */
    @Test
    public void asksForOverlayPermissionOnlyWithoutIt() {
        ShadowSettings.setCanDrawOverlays(false);
        ShadowActivity.IntentForResult request = shadowOf(open()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:mg.onscreen.firescpr", request.intent.getDataString());
        assertEquals(11111, request.requestCode);

        ShadowSettings.setCanDrawOverlays(true);
        assertNull(shadowOf(open()).getNextStartedActivityForResult());
    }

    /**
     * Sharing sends a chooser whose inner intent's text holds the app name and its http store
     * page. Rating opens that page, and sharing or the privacy link closes the popup.
     */
    @Test
    public void moreMenuSharesRatesAndOpensPrivacyPolicy() {
        AnimalScreen_MainActivity a = open();
        a.findViewById(R.id.more).performClick();
        assertTrue(a.pwindow.isShowing());
        a.pwindow.getContentView().findViewById(R.id.ll_tell).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(a.getString(R.string.app_name)));
        assertTrue(text.contains(STORE_PAGE + "mg.onscreen.firescpr"));
        assertFalse(a.pwindow.isShowing());

        a.findViewById(R.id.more).performClick();
        a.pwindow.getContentView().findViewById(R.id.ll_rate).performClick();
        assertEquals(STORE_PAGE + "mg.onscreen.firescpr", shadowOf(a).getNextStartedActivity().getDataString());

        a.findViewById(R.id.more).performClick();
        a.pwindow.getContentView().findViewById(R.id.ll_pp).performClick();
        assertEquals("http://apps.example/privacy-policy.html", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.pwindow.isShowing());
    }

    /**
     * Robolectric records any started intent unless checkActivities is on, so the first call shows
     * the market link is tried first. With checking on, the market link has no handler and fails.
     * The call then falls back to the http page, which resolves only because a browser is
     * registered for exactly that intent.
     */
    @Test
    public void openAppFromStoreFallsBackToWebPage() {
        AnimalScreen_MainActivity a = open();
        a.OpenAppFromStore("com.example.other");
        assertEquals("market://details?id=com.example.other", shadowOf(a).getNextStartedActivity().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + "com.example.other"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.OpenAppFromStore("com.example.other");
        assertEquals(web.getDataString(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * The layout's ad view is the stub, whose ads never load; option taps must then start no
     * activity and leave the screen open.
     */
    @Test
    public void optionTapsWorkThroughAdsThatNeverLoad() {
        AnimalScreen_MainActivity a = open();
        assertTrue(a.findViewById(R.id.adView) instanceof AdView);
        a.iv_Normal.performClick();
        a.iv_top.performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }
}
