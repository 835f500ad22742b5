package mg.onscreen.firescpr;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows a splash for five seconds, then opens the main activity and, if ready, an interstitial ad.
 */
public class AnimalScreen_SplashActivity extends AppCompatActivity {
    /**
     * Duration of wait
     **/
    private final int SPLASH_DISPLAY_LENGTH = 5000;
    private InterstitialAd iad;
    private final Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animalscreen_activity_splash);


        iad = new InterstitialAd(this);
        iad.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);

        // The ad is requested before the wait starts; if it is not loaded after five seconds it is
        // skipped for this launch.
        handler.postDelayed(new Runnable() {
            public void run() {
                /* Create an Intent that will start the main activity. */
                Intent mainIntent = new Intent(AnimalScreen_SplashActivity.this, AnimalScreen_MainActivity.class);
                AnimalScreen_SplashActivity.this.startActivity(mainIntent);
                if (iad.isLoaded()) {
                    iad.show();
                }
                // Finished so going back does not return to the splash.
                AnimalScreen_SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash by back cancels the wait, so the main activity does not open after.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
