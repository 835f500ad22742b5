/*
 * Checks that stored preferences read back as ints: a key never saved and text that is no number
 * both give 0, while "1" gives 1.
 */
package mg.onscreen.firescpr;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDataAdapterTest {

    /**
     * Tpdata is static, so it is set to null to start each test from the same state.
     */
    @Before
    public void resetStatics() {
        AnimalScreen_UserDataAdapter.Tpdata = null;
    }

    @Test
    public void missingKeyAndTextThatIsNoNumberReadAsZero() {
        Context ctx = RuntimeEnvironment.getApplication();
        assertEquals(0, AnimalScreen_UserDataAdapter.LoadPref("catSize", ctx));

        AnimalScreen_UserDataAdapter.SavePref("catSize", "big", ctx);
        assertEquals(0, AnimalScreen_UserDataAdapter.LoadPref("catSize", ctx));

        AnimalScreen_UserDataAdapter.SavePref("catSize", "1", ctx);
        assertEquals(1, AnimalScreen_UserDataAdapter.LoadPref("catSize", ctx));
    }
}
