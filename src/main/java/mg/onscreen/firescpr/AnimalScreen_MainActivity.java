/*
 * A settings screen that stores its choices through AnimalScreen_UserDataAdapter and then starts
 * AnimalScreen_ScreenService with the saved delay. onCreate writes defaults on first use and reads
 * the stored values. It marks the matching option boxes and wires listeners, each of which saves
 * one preference key as a string. Keys shared with other code are firstUse, delay, notif, sound,
 * catSize and catDirection; delay is -1 for immediate, 10, or a custom count. Pressing show_snake
 * goes through ShowCat, which scales the delay, starts the service and finishes this activity.
 */
package mg.onscreen.firescpr;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AnimalScreen_MainActivity extends AppCompatActivity {

    /**
     * The three delay option boxes; exactly one is shown pressed at a time, and delay is saved
     * whenever the pressed one changes.
     */
    ImageView iv_Immediately, iv_10sec, iv_custom;

    /**
     * Holds the custom delay count; it is read by the custom box listener and by the text watcher,
     * both of which parse it as an int.
     */
    EditText DelayTextView;
    /**
     * Kept as a field so the popup's row listeners can dismiss it; a new window replaces it on
     * each press of the more icon.
     */
    PopupWindow pwindow;
    ImageView iv_top, iv_left, iv_right, iv_bottom, iv_Normal, iv_Bigger;

    private CheckBox HideNotif;
    private CheckBox SnakeSound;

    ImageView show_snake;
    LinearLayout adView;
    LinearLayout nativeAdContainer;
    /**
     * Loaded once in onCreate and shown from most option listeners, each time only if isLoaded
     * reports true.
     */
    private InterstitialAd iad;

    /**
     * Order matters: stored values are read before the boxes are marked, and the checkboxes and
     * delay text are restored before their listeners are attached, so restoring does not write
     * preferences back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.animalscreen_activity_main);


        // The ad unit id comes from the string resource full; loading starts here and completes
        // later, which is why each show is guarded by isLoaded.
        iad = new InterstitialAd(this);

        iad.setAdUnitId(getString(R.string.full));

        AdRequest adRequest = new AdRequest.Builder().build();
        iad.loadAd(adRequest);

        // This local AdView hides the LinearLayout field with the same name; only the local is
        // loaded.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest1);

        //START USER DATA CODE
        boolean Firstuse = AnimalScreen_UserDataAdapter.LoadPref("firstUse", this) == 0;
        // First use is detected by firstUse loading as 0; once it is saved as 1, these defaults
        // are not written again, so later saved choices survive restarts.
        if (Firstuse) {
            AnimalScreen_UserDataAdapter.SavePref("firstUse", "1", this);
            AnimalScreen_UserDataAdapter.SavePref("delay", "-1", this);
            AnimalScreen_UserDataAdapter.SavePref("notif", "0", this);
            AnimalScreen_UserDataAdapter.SavePref("sound", "1", this);
            AnimalScreen_UserDataAdapter.SavePref("catSize", "0", this);
        }
        Log.e("firstuse", Firstuse + "");

        // Values loaded as ints from the stored strings; notif and sound count as on only when
        // they load as exactly 1.
        int dly = AnimalScreen_UserDataAdapter.LoadPref("delay", this);
        int catSize = AnimalScreen_UserDataAdapter.LoadPref("catSize", this);
        boolean notif = AnimalScreen_UserDataAdapter.LoadPref("notif", this) == 1;
        boolean snd = AnimalScreen_UserDataAdapter.LoadPref("sound", this) == 1;
        Log.e("notif is ", AnimalScreen_UserDataAdapter.LoadPref("notif", this) + "");
        //END USER DATA CODE

        //close any previous instance
        if (AnimalScreen_ScreenService.cc != null) {
            // If AnimalScreen_ScreenService.cc is set, finish() is called on it before the
            // settings can change; ShowCat later starts the service again with the saved values.
            AnimalScreen_ScreenService.cc.finish();
            Log.e("info", "snake was working and finished");
        } else {
            Log.e("info", "snake was off");
        }

        // Direction boxes map to the stored catDirection codes top 0, left 1, right 2 and bottom
        // 3, the same codes the switch further down reads back.
        iv_top = findViewById(R.id.iv_top);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        iv_bottom = findViewById(R.id.iv_bottom);

        iv_Normal = findViewById(R.id.iv_Normal);
        iv_Bigger = findViewById(R.id.iv_Bigger);

        // Each direction listener marks its own box pressed and the other three unpressed, then
        // saves its code, so the boxes and the stored value stay in step.
        iv_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_top.setImageResource(R.drawable.option_box_presed);
                iv_left.setImageResource(R.drawable.option_box_unpresed);
                iv_right.setImageResource(R.drawable.option_box_unpresed);
                iv_bottom.setImageResource(R.drawable.option_box_unpresed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catDirection", "0", AnimalScreen_MainActivity.this);

                if (iad.isLoaded()) {
                    iad.show();
                }

            }
        });

        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_top.setImageResource(R.drawable.option_box_unpresed);
                iv_left.setImageResource(R.drawable.option_box_presed);
                iv_right.setImageResource(R.drawable.option_box_unpresed);
                iv_bottom.setImageResource(R.drawable.option_box_unpresed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catDirection", "1", AnimalScreen_MainActivity.this);

                if (iad.isLoaded()) {
                    iad.show();
                }


            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_top.setImageResource(R.drawable.option_box_unpresed);
                iv_left.setImageResource(R.drawable.option_box_unpresed);
                iv_right.setImageResource(R.drawable.option_box_presed);
                iv_bottom.setImageResource(R.drawable.option_box_unpresed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catDirection", "2", AnimalScreen_MainActivity.this);

                if (iad.isLoaded()) {
                    iad.show();
                }


            }
        });
        iv_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_top.setImageResource(R.drawable.option_box_unpresed);
                iv_left.setImageResource(R.drawable.option_box_unpresed);
                iv_right.setImageResource(R.drawable.option_box_unpresed);
                iv_bottom.setImageResource(R.drawable.option_box_presed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catDirection", "3", AnimalScreen_MainActivity.this);

                if (iad.isLoaded()) {
                    iad.show();
                }


            }
        });
        // Normal saves catSize 0 and Bigger saves 1, matching the catSize switch below.
        iv_Normal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_Normal.setImageResource(R.drawable.option_box_presed);
                iv_Bigger.setImageResource(R.drawable.option_box_unpresed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catSize", "0", AnimalScreen_MainActivity.this);

                if (iad.isLoaded()) {
                    iad.show();
                }


            }
        });
        // Unlike the other option listeners, this one saves without showing the interstitial.
        iv_Bigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_Normal.setImageResource(R.drawable.option_box_unpresed);
                iv_Bigger.setImageResource(R.drawable.option_box_presed);
                //save user side preference
                AnimalScreen_UserDataAdapter.SavePref("catSize", "1", AnimalScreen_MainActivity.this);


            }
        });

        //resolve 3 stages of delay setting
        iv_Immediately = findViewById(R.id.iv_Immediately);
        // The listeners below reference DelayTextView, which is assigned further down; clicks
        // arrive only after onCreate returns, so it is set by then.
        iv_10sec = findViewById(R.id.iv_10sec);
        iv_custom = findViewById(R.id.iv_custom);

        // Immediate is stored as -1, which ShowCat turns into a start delay of 0.
        iv_Immediately.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_Immediately.setImageResource(R.drawable.option_box_presed);
                iv_10sec.setImageResource(R.drawable.option_box_unpresed);
                iv_custom.setImageResource(R.drawable.option_box_unpresed);
                ChangeSnakeDelay("-1");

                if (iad.isLoaded()) {
                    iad.show();
                }

            }
        });
        // Stores 10; ShowCat multiplies it by 10 and passes 100 to the service.
        iv_10sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_Immediately.setImageResource(R.drawable.option_box_unpresed);
                iv_10sec.setImageResource(R.drawable.option_box_presed);
                iv_custom.setImageResource(R.drawable.option_box_unpresed);
                ChangeSnakeDelay("10");

                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        });
        // Marks the custom box even when the text is empty, but in that case only a toast is shown
        // and the stored delay is left as it was.
        iv_custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_Immediately.setImageResource(R.drawable.option_box_unpresed);
                iv_10sec.setImageResource(R.drawable.option_box_unpresed);
                iv_custom.setImageResource(R.drawable.option_box_presed);
                if (DelayTextView.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(AnimalScreen_MainActivity.this, "Please Enter Seconds", Toast.LENGTH_SHORT).show();
                } else {
                    // 15 is the fallback when the text does not parse as an int, for example "abc"
                    // saves 15, while "30" saves 30.
                    int dl = 15;
                    try {
                        dl = Integer.parseInt(DelayTextView.getText().toString());
                    } catch (Exception ex) {

                    }
                    ChangeSnakeDelay(dl + "");
                }
            }
        });
        // The stored delay is kept as read into dly, the choice that the boxes below mark.
        ChangeSnakeDelay(dly + "");

        // These checkboxes mirror the notif and sound keys, stored as "1" when checked and "0"
        // when not.
        HideNotif = findViewById(R.id.hideNotification);
        SnakeSound = findViewById(R.id.SnakeSound);

        final TextView tv_title = findViewById(R.id.tv_title);
        final TextView tv1 = findViewById(R.id.tv1);
        final TextView tv2 = findViewById(R.id.tv2);
        final TextView tv3 = findViewById(R.id.tv3);
        final TextView tv4 = findViewById(R.id.tv4);
        final TextView tv5 = findViewById(R.id.tv5);
        final TextView tv6 = findViewById(R.id.tv6);
        final TextView tv7 = findViewById(R.id.tv7);
         final TextView tv8 = findViewById(R.id.tv8);
         final TextView tv9 = findViewById(R.id.tv9);
         final TextView tv10 = findViewById(R.id.tv10);
         final TextView tv11 = findViewById(R.id.tv11);
         final TextView tv12 = findViewById(R.id.tv12);
         final TextView tv13 = findViewById(R.id.tv13);
         final TextView tv14 = findViewById(R.id.tv14);
        final TextView tv15 = findViewById(R.id.tv15);


        // Only the title and tv1, tv6, tv9 and tv13 get the asset font; the other text views keep
        // the font from the layout.
        Typeface heavystyle = Typeface.createFromAsset(getAssets(), "font1.ttf");
        tv_title.setTypeface(heavystyle);
        tv1.setTypeface(heavystyle);

        tv6.setTypeface(heavystyle);

        tv9.setTypeface(heavystyle);

        tv13.setTypeface(heavystyle);



        DelayTextView = findViewById(R.id.DelayTextView);

        //reflect previous directions choice
        switch (AnimalScreen_UserDataAdapter.LoadPref("catDirection", this)) {
            // catDirection is not among the first-use defaults; any loaded value outside 0 to 3
            // leaves every direction box unpressed.
            case 0:
                iv_top.setImageResource(R.drawable.option_box_presed);
                break;
            case 1:
                iv_left.setImageResource(R.drawable.option_box_presed);
                break;
            case 2:
                iv_right.setImageResource(R.drawable.option_box_presed);
                break;
            case 3:
                iv_bottom.setImageResource(R.drawable.option_box_presed);
                break;
        }

        //reflect previous cat size choice
        switch (catSize) {
            case 0:
                iv_Normal.setImageResource(R.drawable.option_box_presed);
                break;
            case 1:
                iv_Bigger.setImageResource(R.drawable.option_box_presed);

                // This show runs during onCreate, soon after loading began, so it happens only if
                // the interstitial has already finished loading.
                if (iad.isLoaded()) {
                    iad.show();
                }

                break;
        }

        Log.e("notif", notif + "");
        Log.e("sound", snd + "");
        // Restored before the listeners at the next steps are attached, so setting the checked
        // state here does not save anything.
        HideNotif.setChecked(notif);
        SnakeSound.setChecked(snd);


        // Keeps the keyboard hidden when the screen opens even though DelayTextView is an editable
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Every toggle saves immediately; there is no separate save step.
        HideNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnimalScreen_UserDataAdapter.SavePref("notif", "1", AnimalScreen_MainActivity.this);
                } else {
                    AnimalScreen_UserDataAdapter.SavePref("notif", "0", AnimalScreen_MainActivity.this);

                }
            }
        });


        SnakeSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AnimalScreen_UserDataAdapter.SavePref("sound", "1", AnimalScreen_MainActivity.this);
                } else {
                    AnimalScreen_UserDataAdapter.SavePref("sound", "0", AnimalScreen_MainActivity.this);

                }
            }
        });

        //reflect previous delay
        if (dly == -1) {
            // The custom text is seeded with 15 whenever the stored delay is not a custom positive
            // count, for example dly 0 marks the custom box but shows 15, while dly 30 marks it
            // and shows 30.
            iv_Immediately.setImageResource(R.drawable.option_box_presed);
            DelayTextView.setText("15");
        } else if (dly == 10) {
            iv_10sec.setImageResource(R.drawable.option_box_presed);
            DelayTextView.setText("15");
        } else {
            iv_custom.setImageResource(R.drawable.option_box_presed);
            if (dly > 0) {
                DelayTextView.setText(dly + "");
            } else {
                DelayTextView.setText("15");
            }

        }

        // This watcher is attached only after the text was restored above, so restoring does not
        // save anything. Every later edit marks the custom box and saves the delay. Empty or
        // non-numeric text saves 15.
        DelayTextView.addTextChangedListener(new TextWatcher() {
            // Runs on every edit, so typing "30" saves 3 and then 30, and clearing the field saves
            // 15.
            public void afterTextChanged(Editable ss) {
                iv_Immediately.setImageResource(R.drawable.option_box_unpresed);
                iv_10sec.setImageResource(R.drawable.option_box_unpresed);
                iv_custom.setImageResource(R.drawable.option_box_presed);
                int dl = 15;
                try {
                    dl = Integer.parseInt(DelayTextView.getText().toString());
                } catch (Exception ex) {

                }
                ChangeSnakeDelay(dl + "");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

        });

        // The button image switches to stop before ShowCat finishes this activity.
        show_snake = findViewById(R.id.show_snake);
        show_snake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_snake.setImageResource(R.drawable.stop);

                // ShowCat reads the delay from storage rather than from the boxes, so the last
                // saved value is used.
                ShowCat();

                if (iad.isLoaded()) {
                    iad.show();
                }
            }
        });

        // Asked on every onCreate; the settings screen opens only while overlay drawing is not yet
        // allowed.
        checkDrawOverlayPermission(this);


        ImageView img_more = findViewById(R.id.more);
        img_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty BitmapDrawable background together with setOutsideTouchable lets a
                // touch outside the popup close it.
                pwindow = new PopupWindow(AnimalScreen_MainActivity.this);
                pwindow.setBackgroundDrawable(new BitmapDrawable());

                LayoutInflater inflater = getLayoutInflater();
                View contentView = inflater.inflate(R.layout.animalscreen_pop_window, null);

                pwindow.setContentView(contentView);

                LinearLayout rltell_your_friend = contentView.findViewById(R.id.ll_tell);
                LinearLayout rlRate = contentView.findViewById(R.id.ll_rate);
                LinearLayout rlprivacy_policy = contentView.findViewById(R.id.ll_pp);

                rltell_your_friend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shares a plain text message that names the app and its store page built
                        // from getPackageName, through a chooser so the user picks the target app.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, "Try this awesome application " + getResources().getString(R.string.app_name) + " .click the link to download now http://play.google.com/store/apps/details?id="
                                + getPackageName());
                        startActivity(Intent.createChooser(sharingIntent, "Share using"));
                        pwindow.dismiss();
                    }
                });

                // Opens this app's store page in any app that handles a web link; the popup is
                // dismissed first.
                rlRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwindow.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                        startActivity(i);

                    }
                });

                // Opens the fixed privacy policy page after dismissing the popup.
                rlprivacy_policy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pwindow.dismiss();
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://apps.example/privacy-policy.html"));
                        startActivity(i);
                    }
                });

                // Focusable lets the back key close the popup; showAsDropDown anchors it below the
                // more icon, shifted down by 20 pixels.
                pwindow.setFocusable(true);
                pwindow.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                pwindow.setOutsideTouchable(true);
                pwindow.showAsDropDown(v, 0, 20);
            }
        });

    }

    /**
     * From API level 23 overlay drawing needs explicit user consent, so when
     * Settings.canDrawOverlays is false this opens the system screen for this package; below that
     * level no check is made.
     */
    @SuppressLint("NewApi")
    public void checkDrawOverlayPermission(Context c) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // check if we already  have permission to draw over other apps
            if (!Settings.canDrawOverlays(c)) {
                // if not construct intent to request permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                // request permission via start activity for result
                startActivityForResult(intent, 11111);

            }
        }


    }

    /**
     * Matches the request code 11111 used in checkDrawOverlayPermission and checks the overlay
     * permission again after the user returns from the settings screen.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (requestCode == 11111) {
                if (Settings.canDrawOverlays(this)) {
                    // continue here - permission was granted
                }
            }
        }

    }

    /**
     * Converts the stored delay into the value passed to AnimalScreen_ScreenService.Start, then
     * closes this screen.
     */
    private void ShowCat() {
        int i = AnimalScreen_UserDataAdapter.LoadPref("delay", this);
        Log.e("delay", i + "-");
        // Negative delays, such as -1 for immediate, become 0; any other value is multiplied by
        // 10, so 15 becomes 150 and 0 stays 0.
        if (i < 0) {
            i = 0;
        } else {
            i = i * 10;

        }
        AnimalScreen_ScreenService.Start(this, i);
        finish();

    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    /**
     * Stores the delay string as given; callers pass "-1", "10" or a parsed int, so the value
     * always reads back as an int.
     */
    void ChangeSnakeDelay(String d) {
        AnimalScreen_UserDataAdapter.SavePref("delay", d, this);

    }


    public void ShowRatingWindow() {


    }


    /**
     * Tries the store's market scheme first; when no installed app handles it,
     * ActivityNotFoundException is caught and the web store page for the same package opens
     * instead.
     */
    public void OpenAppFromStore(String PackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + PackageName)));
        }
    }

}
