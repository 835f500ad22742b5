/*
 * Checks the overlay service that shows the animal, started either from the show button or with
 * its statics set directly. It must add an overlay window, size and rotate the image from the
 * stored choices, and step through ten frames on the main looper, one per tick after the delay.
 * Frames are told apart by one pixel of the drawn bitmap, and the sound and the foreground
 * notification follow the stored flags.
 */
package mg.onscreen.firescpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
    private Context app;

    @Before
    public void resetStatics() {
        AnimalScreen_UserDataAdapter.Tpdata = null;
        AnimalScreen_ScreenService.cc = null;
        AnimalScreen_ScreenService.delay = 0;
        ShadowSettings.setCanDrawOverlays(true);
        app = RuntimeEnvironment.getApplication();
        // The host's part: the media that MediaPlayer.create finds for the sound a1.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://mg.onscreen.firescpr/" + R.raw.a1),
                new ShadowMediaPlayer.MediaInfo());
    }

    /** The service on a device that refuses it the overlay window, as without the permission. */
    public static class RefusedOverlayService extends AnimalScreen_ScreenService {
        /**
         * Only the window manager is wrapped: every call but addView goes to the real one, so the
         * service meets the failure just when it puts up its overlay.
         */
        @Override
        public Object getSystemService(String name) {
            Object service = super.getSystemService(name);
            if (!WINDOW_SERVICE.equals(name)) {
                return service;
            }
            return Proxy.newProxyInstance(getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("addView")) {
                    throw new WindowManager.BadTokenException("permission denied for window type 2010");
                }
                return method.invoke(service, args);
            });
        }
    }

    /**
     * Uses the very intent the show button sent, so whatever the activity sets in the intent or
     * the statics reaches the service.
     */
    private static AnimalScreen_ScreenService startFromShowButton() {
        AnimalScreen_MainActivity a = MainActivityTest.open();
        a.show_snake.performClick();
        Intent started = shadowOf(a).getNextStartedService();
        return Robolectric.buildService(AnimalScreen_ScreenService.class, started).create().startCommand(0, 1).get();
    }

    /**
     * Bypasses the settings screen: delay is given directly in ticks, so only choices saved
     * beforehand with save() take effect.
     */
    private static AnimalScreen_ScreenService start(int delay) {
        AnimalScreen_ScreenService.cc = null;
        AnimalScreen_ScreenService.delay = delay;
        return Robolectric.buildService(AnimalScreen_ScreenService.class).create().startCommand(0, 1).get();
    }

    private static ImageView image(AnimalScreen_ScreenService service) {
        return (ImageView) service.mOverlay.findViewById(R.id.imageView);
    }

    private void save(String key, String value) {
        AnimalScreen_UserDataAdapter.SavePref(key, value, app);
    }

    /**
     * The shadow keeps views added and not yet removed, so membership tells whether the overlay is
     * up.
     */
    private static List<View> windowViews(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    // One 100 ms step a tick: drawing moves the host's clock on a little after each.
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * The pixel at 32,32 of a frame's asset identifies that frame against the same pixel of the
     * shown bitmap; this needs the frames to differ there.
     */
    private int frameColour(int frame) throws Exception {
        return BitmapFactory.decodeStream(app.getAssets().open("animal_asset/Animal_" + frame + ".png")).getPixel(32, 32);
    }

    private static int shownColour(AnimalScreen_ScreenService service) {
        return ((BitmapDrawable) image(service).getDrawable()).getBitmap().getPixel(32, 32);
    }

    /**
     * At delay 0 frame 1 and the looping sound start at once, and frame 2 follows one tick later.
     * The image matches the screen and is turned 180 degrees, the rotation for the unsaved
     * direction 0.
     */
    @Test
    public void showButtonBringsUpTheLoopingAnimalWithNotificationAndSound() throws Exception {
        AnimalScreen_ScreenService service = startFromShowButton();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Tap to Stop", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        assertTrue(windowViews(wm).contains(service.mOverlay));
        assertEquals(AnimalScreen_Screen.Width, image(service).getLayoutParams().width);
        assertEquals(AnimalScreen_Screen.Height, image(service).getLayoutParams().height);
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, AnimalScreen_Screen.Width);
        assertEquals(180f, image(service).getRotation(), 0f);
        assertEquals(frameColour(1), shownColour(service));
        assertTrue(service.mp.isPlaying());
        assertTrue(service.mp.isLooping());
        assertTrue(ShadowLog.getLogsForTag("Probleem ").isEmpty());

        tick(1);
        assertEquals(frameColour(2), shownColour(service));
    }

    /**
     * Opening settings while the animal runs must remove the window view, end the foreground, set
     * mp to null and stop the service.
     */
    @Test
    public void openingSettingsStopsTheRunningAnimal() {
        AnimalScreen_ScreenService service = startFromShowButton();
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);

        Robolectric.buildActivity(AnimalScreen_MainActivity.class).setup();
        assertFalse(windowViews(wm).contains(service.mOverlay));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(service.mp);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /**
     * After addView fails, the service stops itself, and the next show tap still starts it, so the
     * failed start leaves no state blocking the button.
     */
    @Test
    public void refusedOverlayStopsTheServiceSoShowCanStartItAgain() {
        AnimalScreen_ScreenService service = Robolectric.buildService(RefusedOverlayService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());

        AnimalScreen_MainActivity a = MainActivityTest.open();
        a.show_snake.performClick();
        assertEquals(AnimalScreen_ScreenService.class.getName(),
                shadowOf(a).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Both sides are scaled by 1.3 and truncated, so a 320 by 470 screen gives 416 by 611.
     */
    @Test
    public void biggerSizesTheImageTo130PercentOfTheScreen() {
        save("catSize", "1");
        ImageView image = image(start(0));
        assertEquals((int) (AnimalScreen_Screen.Width * 1.3), image.getLayoutParams().width);
        assertEquals((int) (AnimalScreen_Screen.Height * 1.3), image.getLayoutParams().height);
    }

    /**
     * Stored directions 0 to 3 turn the image 180, 90, 270 and 0 degrees, which in the settings
     * screen's order is top, left, right and bottom.
     */
    @Test
    public void eachDirectionRotatesTheImage() {
        float[] rotations = {180, 90, 270, 0};
        for (int direction = 0; direction < rotations.length; direction++) {
            save("catDirection", direction + "");
            assertEquals(rotations[direction], image(start(0)).getRotation(), 0f);
        }
    }

    /**
     * A delay of 3 means two ticks with no picture and a silent player; the third tick brings
     * frame 1 and the sound together.
     */
    @Test
    public void delayTicksPassBeforeTheFirstFrameAndTheSound() throws Exception {
        save("sound", "1");
        AnimalScreen_ScreenService service = start(3);
        tick(2);
        assertNull(image(service).getDrawable());
        assertFalse(service.mp.isPlaying());

        tick(1);
        assertEquals(frameColour(1), shownColour(service));
        assertTrue(service.mp.isPlaying());
    }

    /**
     * Nine ticks from frame 1 reach frame 10, and the tenth goes back to frame 1.
     */
    @Test
    public void framesWrapFromTenBackToOne() throws Exception {
        AnimalScreen_ScreenService service = start(0);
        tick(9);
        assertEquals(frameColour(10), shownColour(service));
        tick(1);
        assertEquals(frameColour(1), shownColour(service));
        assertNotEquals(frameColour(10), frameColour(1));
    }

    /**
     * notif 1 gives no foreground notification and sound 0 leaves mp null.
     */
    @Test
    public void hiddenNotificationAndMutedSoundStartNeither() {
        save("notif", "1");
        save("sound", "0");
        AnimalScreen_ScreenService service = start(0);
        assertNull(shadowOf(service).getLastForegroundNotification());
        assertNull(service.mp);
    }
}
