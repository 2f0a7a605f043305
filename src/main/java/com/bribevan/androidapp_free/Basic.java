/*
 * Runs a calculator screen: key presses become a list of tokens, which the equals key converts to
 * postfix order with a shunting-yard pass and evaluates in doubles. onClick maps each button
 * through tokenForButton and edits the shared state inputTokens, currentToken, lastKey and
 * parenDepth so that only accepted sequences form, then redraws through buildDisplayText, which
 * renders powers and roots as HTML superscripts. evaluate appends the pending token and any
 * missing brackets, computes the value, removes those additions again and sets ans, expression and
 * result for saveHistory. Settings pick the theme, number format and mode, text scales with the
 * screen height, and ad pacing counters live in SharedPreferences.
 */
package com.bribevan.androidapp_free;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity is the click listener for every calculator key, so onClick is the single entry
 * point for input; it also receives rewarded-video callbacks, of which only onRewarded does any
 * work.
 */
public class Basic extends AppCompatActivity implements
        View.OnClickListener, RewardedVideoAdListener {

    // Keeps track last button type input
    char lastKey = 'x';

    // Can be DEG or RAD
    char angleMode = 'd';

    // Can be NORMAL or INVERSE
    char inverseMode = 'n';

    /**
     * ans is the value of the last successful evaluation, shown in the hint and substituted for
     * the Ans constant; memory is the register changed by M+, M- and MC and read by MR.
     */
    double ans = 0, memory = 0;

    /**
     * Committed tokens in entry order. Binary operators are stored padded with spaces, as " + ",
     * which is how tokenType tells a binary " - " from an unpadded sign "-"; the pending token
     * joins this list only when a later key commits it.
     */
    LinkedList<String> inputTokens = new LinkedList<>();
    /**
     * Every key token pressed in this activity instance, oldest first; it is only attached to
     * crash reports as context.
     */
    LinkedList<String> keySequence = new LinkedList<>();
    /**
     * The pending token still being edited: a partial number, an unpadded operator, "(", a
     * constant, the placeholder "_" for a missing exponent or root index, or the previous result
     * after equals. lastKey holds its type code, using tokenType's letters plus 'x' for nothing
     * entered and '=' for a shown result; null means nothing is pending.
     */
    String currentToken = null;
    /**
     * Brackets the user has opened, a function's own '(' included, minus those closed; the ')' key
     * is refused while this is zero. evaluate and buildDisplayText do not read it and recount
     * brackets from the tokens instead.
     */
    int parenDepth = 0;

    // SharedPreferences keeps track of saved preferences
    // historyPrefs stores the calculator history
    SharedPreferences historyPrefs, savedPrefs;

    // expression and result are shown at the end of calculation
    String expression = "0";
    /**
     * Both are written by evaluate or showError: expression is the HTML form of the evaluated
     * input with its brackets closed, result the formatted answer or the error text shown after
     * equals.
     */
    String result = "0";

    /**
     * Only the label of the decimal key: tokens always use '.', because the dot key appends the
     * token "." whatever this holds.
     */
    char decimalSeparator;

    /**
     * True when settings choose the scientific calculator; in portrait it shows the extra key
     * groups, shrinks unitSize and decides which memory-recall key gets recoloured.
     */
    boolean scientificMode;

    // Formats numbers according to the chosen number format
    NumberFormatter formatter;

    /**
     * hintView shows the finished expression or "Ans = value"; outputView shows the input being
     * built or the result, and a long press on it opens the copy and paste dialog.
     */
    TextView hintView, outputView;

    // AdMob variables
    private RewardedVideoAd rewardedAd;
    /**
     * Stays null when onCreate finds ads paused by a reward, which is why the clear-all key checks
     * it for null before showing an ad.
     */
    InterstitialAd interstitialAd;

    // Have to wait several invocations before showing interstitial ad
    long adInterval, lastAdHour;

    /**
     * Set by the equals key and cleared when an interstitial is shown, so an ad can appear on
     * clear-all only after at least one calculation since the previous ad.
     */
    boolean equalsPressed = false;

    // UI elements
    AudioManager audioManager;
    Vibrator vibrator;
    /**
     * Text-size unit in pixels, computed once in onCreate; resizeViews and adjustDisplayTextSize
     * derive every key and display font from it.
     */
    int unitSize;

    /**
     * Analytics handle used to log the sale-dialog and interstitial events.
     */
    private FirebaseAnalytics analytics;

    /**
     * Order matters here: the layout must be set from the theme before any findViewById, the
     * formatter must exist before restored state is rendered, and unitSize must be computed before
     * resizeViews runs. Listeners, key labels and ads are wired last.
     */
    @Override
    protected void onCreate(Bundle instanceState) {
        super.onCreate(instanceState);

        // Saved preferences
        savedPrefs = getSharedPreferences("saved_data", 0);

        // Setup the default theme from settings
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(com.bribevan.androidapp_free.Basic.this);
        // The theme preference picks one of three layouts and the matching tint for the
        // clear-entry icon; the tint starts at the first theme's value.
        String defaultTheme = pref.getString("theme", "0");
        int keyColour = 0xffeeeeee;
        switch (defaultTheme) {
            case "0":
                setContentView(R.layout.activity_basic_classic);
                keyColour = 0xffeeeeee;
                break;

            case "1":
                setContentView(R.layout.activity_basic);
                keyColour = 0xff4688f1;
                break;

            case "2":
                setContentView(R.layout.activity_basic_orange);
                keyColour = 0xff1e1e1e;
                break;
        }

        // Tint the clear-entry key
        ImageButton btn = findViewById(R.id.btn_ce);
        // The clear-entry key is an ImageButton, so its colour comes from an image tint rather
        // than text colour.
        ColorStateList c_list = ColorStateList.valueOf(keyColour);
        ImageViewCompat.setImageTintList(btn, c_list);

        // Set up number format
        if(pref.getString("format", null) == null) {
            // Runs only while the user has never chosen a format: a device whose time zone is one
            // of these zone ids but whose locale country is not the matching country gets format
            // "1" stored, which selects the en-IN grouping below. A device whose locale already
            // names that country keeps the default "0".
            if((TimeZone.getDefault().getID().equals("Asia/Kolkata")
                    || TimeZone.getDefault().getID().equals("Asia/Calcutta"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("IN")) {
                // Default to Indian format
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("format", "1");
                // commit writes synchronously, so the format read back a few lines below already
                // sees the stored value.
                editor.commit();
            } else if((TimeZone.getDefault().getID().equals("Asia/Dhaka")
                    || TimeZone.getDefault().getID().equals("Asia/Dacca"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("BD")) {
                // Default to Indian format
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("format", "1");
                editor.commit();
            } else if((TimeZone.getDefault().getID().equals("Asia/Kathmandu")
                    || TimeZone.getDefault().getID().equals("Asia/Katmandu"))
                    && !Locale.getDefault().getCountry().toUpperCase().equals("NP")) {
                // Default to Indian format
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("format", "1");
                editor.commit();
            }
        }
        // Decimal places come from the saved_data store under dpv, 6 if never set. Format "0"
        // formats for the device locale, "1" for the en-IN locale and "2" for US conventions.
        int decimalPlaces = savedPrefs.getInt("dpv", 6);
        String formatString = pref.getString("format", "0");
        switch (formatString) {
            case "0":
                formatter = new NumberFormatter(decimalPlaces);
                break;

            case "1":
                formatter = new NumberFormatter(new Locale("en", "in"), decimalPlaces);
                break;

            case "2":
                formatter = new NumberFormatter(Locale.US, decimalPlaces);
                break;
        }

        // Initialize the history store
        historyPrefs = getSharedPreferences("calc_history", MODE_PRIVATE);

        // Determine calculator mode
        String calculatorMode = pref.getString("calculatormode", "0");
        // "0" selects the basic calculator and "1" the scientific one; any other value leaves
        // scientificMode false.
        switch (calculatorMode) {
            case "0":
                scientificMode = false;
                break;

            case "1":
                scientificMode = true;
                break;
        }

        // Crash reporting starts before any key can be pressed, since onClick writes crash keys on
        // every press.
        Fabric.with(this, new Crashlytics());
        analytics = FirebaseAnalytics.getInstance(this);

        hintView = findViewById(R.id.txt_hint);
        outputView = findViewById(R.id.txt_out);

        // Recover saved data
        // Restore the state saved in onSaveInstanceState. angleMode, inverseMode and parenDepth
        // are not saved, so after a restore they are back at their defaults.
        if (instanceState != null) {
            // Reads back what onSaveInstanceState wrote under the same keys, then redraws the
            // pending input from the tokens rather than from saved text, so it is rendered with
            // the formatter just built.
            ans = instanceState.getDouble("ans");

            memory = instanceState.getDouble("mreg");

            currentToken = instanceState.getString("current_token");

            lastKey = instanceState.getChar("lastkey");

            // The array is copied into a new LinkedList because Arrays.asList returns a fixed-size
            // list, while inputTokens is later offered to and polled from.
            inputTokens = new LinkedList<>(Arrays.asList(instanceState.getStringArray("input_tokens")));

            outputView.setText(toSpanned(buildDisplayText(true)));
        }

        // Set up the UI
        int screenHeight;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
        // unitSize is a ninth of the screen height; a 1920 px tall screen gives 213. Scientific
        // portrait below uses a twelfth instead, giving 160 for the same screen.
        unitSize = screenHeight / 9;
        if (scientificMode &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            unitSize = screenHeight / 12;
            // Only in scientific portrait are the key groups switched here, replacing the basic
            // group with the two scientific groups.
            findViewById(R.id.sci_group1).setVisibility(View.VISIBLE);
            findViewById(R.id.sci_group2).setVisibility(View.VISIBLE);
            findViewById(R.id.basic_group1).setVisibility(View.GONE);
        }
        // Walks the whole view tree once so every key and both displays get a font size
        // proportional to unitSize.
        resizeViews(findViewById(R.id.mainLayout));

        // Attach a listener to all buttons
        findViewById(R.id.btn_0).setOnClickListener(this);
        // Every key shares this activity as listener; onClick tells them apart by view id through
        // tokenForButton.
        findViewById(R.id.btn_1).setOnClickListener(this);
        findViewById(R.id.btn_2).setOnClickListener(this);
        findViewById(R.id.btn_3).setOnClickListener(this);
        findViewById(R.id.btn_4).setOnClickListener(this);
        findViewById(R.id.btn_5).setOnClickListener(this);
        findViewById(R.id.btn_6).setOnClickListener(this);
        findViewById(R.id.btn_7).setOnClickListener(this);
        findViewById(R.id.btn_8).setOnClickListener(this);
        findViewById(R.id.btn_9).setOnClickListener(this);
        findViewById(R.id.btn_clear).setOnClickListener(this);
        findViewById(R.id.btn_ce).setOnClickListener(this);
        findViewById(R.id.btn_divide).setOnClickListener(this);
        findViewById(R.id.btn_multiply).setOnClickListener(this);
        findViewById(R.id.btn_subtract).setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_equals).setOnClickListener(this);
        findViewById(R.id.btn_dot).setOnClickListener(this);
        findViewById(R.id.btn_00).setOnClickListener(this);
        findViewById(R.id.btn_000).setOnClickListener(this);
        findViewById(R.id.btn_percent).setOnClickListener(this);
        findViewById(R.id.btn_ans).setOnClickListener(this);
        findViewById(R.id.btn_leftbracket).setOnClickListener(this);
        findViewById(R.id.btn_rightbracket).setOnClickListener(this);

        // Scientific keys
        findViewById(R.id.btn_drflag).setOnClickListener(this);
        // The second-function key does not change listeners; it changes which token the sin, cos,
        // tan, ln, log, root and power keys produce.
        findViewById(R.id.btn_invflag).setOnClickListener(this);
        findViewById(R.id.btn_sin).setOnClickListener(this);
        findViewById(R.id.btn_cos).setOnClickListener(this);
        findViewById(R.id.btn_tan).setOnClickListener(this);
        findViewById(R.id.btn_pi).setOnClickListener(this);
        findViewById(R.id.btn_e).setOnClickListener(this);
        findViewById(R.id.btn_factorial).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        findViewById(R.id.btn_exp).setOnClickListener(this);
        findViewById(R.id.btn_ln).setOnClickListener(this);
        findViewById(R.id.btn_log).setOnClickListener(this);
        findViewById(R.id.btn_sqrt).setOnClickListener(this);
        findViewById(R.id.btn_pow).setOnClickListener(this);

        findViewById(R.id.btn_mp).setOnClickListener(this);
        findViewById(R.id.btn_mm).setOnClickListener(this);
        findViewById(R.id.btn_mc).setOnClickListener(this);
        findViewById(R.id.btn_mr).setOnClickListener(this);

        // The second set of memory keys is wired only in portrait; M+ and M- recolour btn_mr2
        // instead of btn_mr in basic portrait.
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.btn_mp2).setOnClickListener(this);
            findViewById(R.id.btn_mm2).setOnClickListener(this);
            findViewById(R.id.btn_mr2).setOnClickListener(this);
            findViewById(R.id.btn_mc2).setOnClickListener(this);
        }

        // Set up the calculator mode
        updateAngleButton();
        // Sets the angle and second-function labels from angleMode and inverseMode, which start as
        // 'd' and 'n' on every creation since neither is saved.
        updateInverseButtons();

        ((Button) findViewById(R.id.btn_invflag)).setText(toSpanned("2<sup><small>nd</small></sup>"));

        // Format "0" takes the locale's decimal separator for the key label; the en-IN and US
        // formats both label it '.'.
        String format = pref.getString("format", "0");
        switch (format) {
            case "0":
                decimalSeparator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
                break;

            case "1":
                decimalSeparator = '.';
                break;

            case "2":
                decimalSeparator = '.';
                break;
        }
        ((Button) findViewById(R.id.btn_dot)).setText(String.valueOf(decimalSeparator));

        // AdMob setup
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        // The same rewarded-ad instance is paused, resumed and destroyed in the lifecycle methods
        // below, and this activity receives its callbacks.
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(this);

        // Load the rewarded video unless ads are paused for most of a day
        long noAdUntil = savedPrefs.getLong("noad_until", 0);
        // Remaining ad-free hours are computed with integer division, which truncates toward zero.
        // The video is preloaded unless at least 23 full hours remain: a reward earned just now
        // leaves 24 hours and loads nothing, while 10 hours left does load one for the back-key
        // offer.
        if (noAdUntil == 0 || ((noAdUntil - System.currentTimeMillis()) / (1000 * 60 * 60)) < 23) {
            loadRewardedAd();
        }

        // Interstitials are set up only when no reward was ever stored or the pause ended at least
        // a full hour ago: 30 minutes past the end gives 0, which is not below zero. Otherwise
        // interstitialAd stays null for this creation.
        if (noAdUntil == 0 || ((noAdUntil - System.currentTimeMillis()) / (1000 * 60 * 60)) < 0) {
            // Setup interstitial ad
            adInterval = savedPrefs.getLong("interval", 0);
            savedPrefs.getLong("day", System.currentTimeMillis() / 86400000);
            // lastAdHour is counted in hours since the epoch and defaults to the current hour;
            // adInterval counts stops since the last interstitial.
            lastAdHour = savedPrefs.getLong("hour", System.currentTimeMillis() / 3600000);

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            loadInterstitialAd();

            // Loading the next interstitial as soon as one closes keeps one ready for a later
            // clear-all.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
        }

        // Clear the hint after two seconds
        final Handler timerHandler = new Handler();
        final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                hintView.setText("");
            }
        };
        // Whatever the hint shows at start is cleared 2000 ms later; the Handler is created on the
        // main thread here, so the runnable runs there.
        timerHandler.postDelayed(mRunnable, 2000);

        View.OnLongClickListener copyPasteClicked = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showCopyPasteDialog();
                return true;
            }
        };
        // Returning true from the long-click listener consumes the press, so no click follows it.
        outputView.setOnLongClickListener(copyPasteClicked);
    }

    /**
     * Reloads the ad counters each time the activity becomes visible, since onStop may have
     * written newer values.
     */
    @Override
    protected void onStart(){
        super.onStart();

        // Get ad parameters
        adInterval = savedPrefs.getLong("interval", 0);
        savedPrefs.getLong("day", System.currentTimeMillis() / 86400000);
        lastAdHour = savedPrefs.getLong("hour", System.currentTimeMillis() / 3600000);
    }

    /**
     * Each stop persists adInterval plus one, so the stored count grows by one per visit until an
     * interstitial resets it, and stores today's day number and the last ad hour. The clear-all
     * key shows an interstitial once the count reaches 3 or more than 2 hours have passed.
     */
    @Override
    protected void onStop(){
        SharedPreferences.Editor editor = savedPrefs.edit();
        editor.putLong("interval", adInterval + 1);
        editor.putLong("day", System.currentTimeMillis() / 86400000);
        editor.putLong("hour", lastAdHour);
        editor.commit();
        super.onStop();
    }

    /**
     * Resumes the rewarded ad, fetches the audio and vibrator services that onClick uses for key
     * feedback, and then decides whether to show the sale dialog.
     */
    @Override
    public void onResume(){
        super.onResume();
        rewardedAd.resume(this);

        // Get system audio and vibrator services
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Sale promotion
        long now = System.currentTimeMillis();
        long packageInstallTime;
        try {
            // If the install time cannot be read it is taken as now, which makes the one-day age
            // test below fail, so no dialog is shown.
            packageInstallTime = getPackageManager().getPackageInfo("com.bribevan.androidapp_free", 0).firstInstallTime;
        } catch (Exception e) {
            packageInstallTime = now;
        }

        long jNov11;
        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            // Start of the sale window; if parsing fails the start becomes now, so the test that
            // now is after the start fails and the dialog stays hidden.
            Date nov11 = dateFormatter.parse("11-11-2019");
            jNov11 = nov11.getTime();
        } catch (ParseException ex) {
            jNov11 = now;
        }

        // All four must hold: the marker stored by either button is absent, the app was first
        // installed more than one day (86400000 ms) ago, and now lies after the window start and
        // before the start plus one week less one hour.
        if(!savedPrefs.getString("sale_id", "").equals("sale8")
                && (now - packageInstallTime) > 86400000
                && now > jNov11
                && now < (jNov11 + 604800000 - 3600000)) {
            // Show the sale dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sale_title);
            builder.setMessage(R.string.sale_message);
            // Both buttons store the same marker, so after either choice the first condition above
            // fails on later resumes; the positive button also opens the store page.
            builder.setPositiveButton(R.string.sale_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Update the Shared Pref
                    SharedPreferences.Editor editor = savedPrefs.edit();
                    editor.putString("sale_id", "sale8");
                    editor.commit();

                    openStoreListing();
                }
            });
            builder.setNegativeButton(R.string.sale_negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Update the Shared Pref
                    SharedPreferences.Editor editor = savedPrefs.edit();
                    editor.putString("sale_id", "sale8");
                    editor.commit();
                }
            });

            builder.show();

            // Logged when the dialog is shown, whatever the user later chooses.
            Bundle extras = new Bundle();
            extras.putString("full_text", "Sale dialog");
            analytics.logEvent("act_event", extras);
        }
    }

    @Override
    protected void onPause() {
        // Paused here, resumed in onResume and destroyed in onDestroy, each with this activity as
        // the Context.
        rewardedAd.pause(this);
        super.onPause();
    }

    /**
     * Releases the rewarded ad after the activity is gone, and writes the value 3 under
     * usage_count on every destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        rewardedAd.destroy(this);
        SharedPreferences.Editor editor = savedPrefs.edit();
        editor.putInt("usage_count", 3);
        editor.commit();
    }

    /**
     * Saves the pending token, its type code, ans, memory and the committed tokens; onCreate reads
     * them back and rebuilds the display from them.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        savedState.putString("current_token", currentToken);
        savedState.putChar("lastkey", lastKey);

        savedState.putDouble("ans", ans);
        savedState.putDouble("mreg", memory);

        // Must store the LinkedList contents in an array
        String[] tokenList = new String[inputTokens.size()];
        for(int i = 0; i < inputTokens.size(); i++) {
            tokenList[i] = inputTokens.get(i);
        }
        savedState.putStringArray("input_tokens", tokenList);

        super.onSaveInstanceState(savedState);
    }

    /**
     * Back either leaves at once or, at most once per day, offers a rewarded video first.
     */
    @Override
    public void onBackPressed() {
        long noAdUntil = savedPrefs.getLong("noad_until", 0);
        long adServedAt = savedPrefs.getLong("interval", -1);

        long videoNagLastAt = savedPrefs.getLong("video_last_prompt", 0);

        // Leaves at once when any holds: interval was never stored, meaning the activity has never
        // been stopped; the user was already asked today, counted in days since the epoch; no
        // video is loaded; or at least 23 full hours of ad-free time remain. Otherwise
        // super.onBackPressed is not called, so the activity stays until a button is chosen.
        if (adServedAt == -1
                || videoNagLastAt == (System.currentTimeMillis()/86400000)
                || !rewardedAd.isLoaded()
                || (noAdUntil != 0
                && (((noAdUntil - System.currentTimeMillis()) / (1000 * 60 * 60)) >= 23))) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.reward_title));
            builder.setMessage(R.string.reward_text);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setPositiveButton(R.string.reward_yes,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Show the necessary video ad
                    rewardedAd.show();
                    Answers.getInstance().logContentView(new ContentViewEvent()
                            .putContentName("Reward video"));
                }
            });
            builder.setNegativeButton(R.string.reward_no,
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Declining the video finishes the activity directly.
                    Basic.super.finish();
                }
            });
            builder.show();
            
            // The day number is stored when the prompt is shown, before any answer, so dismissing
            // the dialog still counts as today's prompt.
            SharedPreferences.Editor editor = savedPrefs.edit();
            editor.putLong("video_last_prompt", System.currentTimeMillis()/86400000);
            editor.commit();
        }
    }

    /**
     * Records crash context, plays key feedback, then changes currentToken, inputTokens, lastKey
     * and parenDepth according to the key and the type of the pending token, and finally resizes
     * the output text. Branches that change the input redraw outputView from
     * buildDisplayText(true), which shows unclosed brackets as dimmed ')'.
     */
    @Override
    public void onClick(View button) {
        // If the calculator crashes, then the information about
        // the screen at that time will be recorded by Crashlytics
        Crashlytics.setString("input_queue", inputTokens.toString());
        Crashlytics.setString("current_token", currentToken);
        Crashlytics.setString("last_key_token", String.valueOf(lastKey));

        // An id missing from tokenForButton's switch gives "", which matches no case below, so
        // only the crash keys and the feedback run.
        String tokenID = tokenForButton(button.getId());
        Crashlytics.setString("current_key", tokenID);

        // The whole growing sequence is attached to each crash report.
        keySequence.offer(tokenID);
        Crashlytics.setString("key_sequence", keySequence.toString());

        // Read sound and vibration settings
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // Play key sound and vibrate if configured
        if (pref.getBoolean("sound", false)) {
            // Sound is off unless enabled, default false, plays only for button views, and needs
            // the AudioManager that onResume fetches.
            if ((button instanceof Button) || (button instanceof ImageButton)) {
                if (audioManager != null) {
                    audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
                }
            }
        }

        // Vibration is on by default; the 50 ms pulse uses VibrationEffect on API 26 and later and
        // the older duration call before that.
        if (pref.getBoolean("vibration", true)) {
            if ((button instanceof Button) || (button instanceof ImageButton)) {
                if (vibrator != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(50);
                    }
                }
            }
        }

        // After a result, any other key first moves the previous answer into the hint as "Ans =
        // value".
        if (lastKey == '=' && !tokenID.equals("=")) {
            hintView.setText("Ans = " + formatter.format(ans));
        }

        switch (tokenID) {
            // Zero differs from the other digits in two ways: it is not appended to a lone "0", so
            // no leading zeros form, and it does nothing straight after 'E', so an exponent cannot
            // start with 0.
            case "0":
                // Block if the number has run into infinity
                if (currentToken != null
                        && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    // A pending Infinity, -Infinity or NaN, left by a previous result, blocks
                    // typing here; the clear keys can still remove it.
                    break;
                }

                // If the last entry was a number
                if (lastKey == 'n') {
                    // No leading zeros
                    if (!currentToken.equals("0")) {
                        currentToken += tokenID;
                        lastKey = 'n';
                    }
                } else if (lastKey != 'E') {
                    // Commits the pending token according to its type: after a sign or '(' as it
                    // is, after an operator padded with spaces, after a constant, ')' or '!'
                    // followed by an implied " × ". In the states 'x', '=', 'p' and 'b' nothing is
                    // committed, so a previous result or the "_" placeholder is replaced by the
                    // digit.
                    if (lastKey == 'u' || lastKey == '(') {
                        inputTokens.offer(currentToken);
                    } else if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == 'c' || lastKey == ')' || lastKey == 'r') {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    }
                    currentToken = tokenID;
                    lastKey = 'n';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "00":
            case "000":
                // Block if the number has run into infinity
                if (currentToken != null
                        && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    break;
                }

                // Only extends a number that is already being entered
                if (lastKey == 'n' && !currentToken.equals("0")) {
                    // "00" and "000" only extend a number already being typed and never a lone
                    // "0": "5" becomes "500", while "0" stays "0".
                    currentToken += tokenID;
                    lastKey = 'n';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
            case "6":
            case "7":
            case "8":
            case "9":
                // Block if the number has run into infinity
                if (currentToken != null
                        && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    break;
                }

                // If the last entry was a number
                if (lastKey == 'n') {
                    currentToken += tokenID;
                } else {
                    // Unlike zero, 1 to 9 also commit a pending 'E' and start its exponent: "2"
                    // with "E" pending, then 5, gives tokens "2", "E" and pending "5". Other
                    // states drop the pending token as for zero.
                    switch (lastKey) {
                        case 'c':
                        case ')':
                        case 'r':
                            inputTokens.offer(currentToken);
                            inputTokens.offer(" \u00d7 ");
                            break;

                        case 'u':
                        case '(':
                        case 'E':
                            inputTokens.offer(currentToken);
                            break;

                        case 'o':
                            inputTokens.offer(" " + currentToken + " ");
                            break;
                    } // ends switch statement
                    currentToken = tokenID;
                } // ends integer else branch
                lastKey = 'n';

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "+":
            case "\u00d7":
            case "\u00f7":
                // '+', '×' and '÷' are binary only, so they need a left operand; the first branch
                // supplies "0" when nothing was entered, so × pressed first reads "0 ×".
                if (lastKey == 'x') {
                    // Nothing entered yet, so the first operand is zero
                    inputTokens.offer("0");
                    currentToken = tokenID;
                    lastKey = 'o';
                } else if (lastKey == 'n'
                        || lastKey == ')'
                        || lastKey == 'c'
                        || lastKey == 'r'
                        || (lastKey == '=' && currentToken != null)) {
                    // A complete operand, which is a number, ')', a constant, '!' or a successful
                    // result, is committed and the operator becomes pending. After '(', a sign, a
                    // power or root placeholder, 'E' or a failed result, the key changes nothing.
                    inputTokens.offer(currentToken);
                    currentToken = tokenID;
                    lastKey = 'o';
                } else if (lastKey == 'o') {
                    // Replace the previous operator
                    currentToken = tokenID;
                    lastKey = 'o';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            // Minus is both sign and operator. With nothing entered or at a missing exponent or
            // root index it replaces the pending token as a sign; after '(' or 'E' it commits that
            // token first; after an operand it is the binary operator; after a binary operator it
            // becomes the sign of the next operand. A minus after a sign does nothing.
            case "-":
                // If operator follows number
                if (lastKey == 'p' || lastKey == 'x' || lastKey == 'b') {
                    // The token is currently empty
                    // Prepend '-' instead
                    currentToken = tokenID;
                    // lastKey 'u' makes buildDisplayText leave this minus unpadded, so it is drawn
                    // and later committed as a sign.
                    lastKey = 'u';
                } else if (lastKey == '(' || lastKey == 'E') {
                    inputTokens.offer(currentToken);
                    currentToken = tokenID;
                    lastKey = 'u';
                } else if (lastKey == 'n'
                        || lastKey == ')'
                        || lastKey == 'c'
                        || lastKey == 'r'
                        || (lastKey == '=' && currentToken != null)) {
                    inputTokens.offer(currentToken);
                    currentToken = tokenID;
                    // The pending binary minus stays unpadded like the other operators; lastKey
                    // 'o' is what makes later commits and buildDisplayText pad it as " - ".
                    lastKey = 'o';
                } else if (lastKey == 'o') {
                    // A minus after an operator negates the next operand
                    inputTokens.offer(" " + currentToken + " ");
                    lastKey = 'u';
                    currentToken = tokenID;
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case ".":   // Decimal point entered
                if (currentToken != null
                        && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    // Give up on the last-failed calculation
                    break;
                }

                // If continuing the last number
                if (lastKey == 'n') {
                    // A dot is added once per number and never to an exponent: it is refused when
                    // the last committed token is 'E', or is a sign right after 'E'. With "2",
                    // "E", "-" committed and "3" pending, the dot leaves "3" unchanged.
                    if (!currentToken.contains(tokenID)) {
                        if (tokenType(inputTokens.peekLast()) == 'u') {
                            if (inputTokens.size() < 2
                                    || (inputTokens.size() >= 2
                                    && tokenType(inputTokens.get(inputTokens.size() - 2)) != 'E')) {
                                currentToken += tokenID;
                            }
                        } else if (tokenType(inputTokens.peekLast()) != 'E') {
                            currentToken += tokenID;
                        }

                    }
                } else if (lastKey != 'E') {
                    // Without a number in progress the dot starts "0.", committing the pending
                    // token the way the digit keys do; right after 'E' it does nothing.
                    switch (lastKey) {
                        case 'u':
                        case '(':
                            inputTokens.offer(currentToken);
                            break;

                        case 'o':
                            inputTokens.offer(" " + currentToken + " ");
                            break;

                        case 'c':
                        case ')':
                        case 'r':
                            inputTokens.offer(currentToken);
                            inputTokens.offer(" \u00d7 ");
                            break;
                    }
                    currentToken = "0" + tokenID;
                    lastKey = 'n';
                }
                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "%":
                // The percent sign stays inside the number token, and lastKey becomes ')' so a
                // following digit or constant implies multiplication instead of extending the
                // value. With nothing entered or after '(' the token is "0%"; after an operator
                // the operator is committed first and the token is "0%".
                if (lastKey == 'x' || lastKey == '(') {
                    currentToken = "0%";
                    lastKey = ')';
                } else if (lastKey == 'n'
                        || (lastKey == '=' && currentToken != null)) {
                    if (tokenType(inputTokens.peekLast()) != 'E') {
                        currentToken += tokenID;
                    }

                    lastKey = ')';
                } else if (lastKey == 'o') {
                    inputTokens.offer(" " + currentToken + " ");
                    currentToken = "0%";
                    lastKey = ')';
                }
                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            // Equals evaluates only when something was entered, logs the outcome through
            // saveHistory and keeps the result as the pending token so it can be continued with an
            // operator; a failed evaluation leaves null. The committed tokens are cleared either
            // way, and pressing equals again keeps the same display.
            case "=":
                equalsPressed = true;
                if (lastKey == '=') {
                    // Do nothing, continue to display the same result
                } else {
                    if (lastKey != 'x') {
                        boolean evaluationOK = evaluate();
                        saveHistory(evaluationOK);
                        if (evaluationOK) {
                            // The pending token is built from the formatted result text through
                            // formatter.unformat, not from ans directly.
                            currentToken = formatter.unformat(result);
                            lastKey = '=';
                        } else {
                            currentToken = null;
                            lastKey = '=';
                        }
                        inputTokens.clear();
                    }
                    // The evaluation closed every bracket, so the count restarts at zero. With
                    // nothing entered the hint and output show the expression and result kept from
                    // the last evaluation.
                    parenDepth = 0;
                    hintView.setText(toSpanned(expression + " = "));
                    outputView.setText(result);
                }
                break;

            // An opening bracket does nothing after 'E'. After an operator it commits the padded
            // operator; with nothing entered, at a missing exponent or root index, or after a
            // result it drops the pending token; otherwise it commits it, and evaluate supplies
            // the implied × after a number, constant, ')' or '!'.
            case "(":
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey != 'x'
                            && lastKey != 'p'
                            && lastKey != 'b'
                            && lastKey != '=') {
                        inputTokens.offer(currentToken);
                    }
                    currentToken = "(";
                    parenDepth++;
                    lastKey = '(';
                }
                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case ")":
                // A closing bracket needs a complete operand before it and an open bracket to
                // match; otherwise nothing changes, not even the display.
                if (lastKey == 'n'
                        || lastKey == ')'
                        || lastKey == 'c'
                        || lastKey == 'r') {
                    if (parenDepth > 0) {
                        inputTokens.offer(currentToken);
                        currentToken = ")";
                        parenDepth--;
                        lastKey = ')';
                    }
                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "sin":
            case "cos":
            case "tan":
            case "arcsin":
            case "arccos":
            case "arctan":
            case "sqrt":
            case "log":
            case "ln":
                // Functions do nothing after 'E'. The function name is committed and its own '('
                // becomes pending and counted, so sin gives the token "sin" with "(" pending. A
                // constant before it gets an explicit " × " here; a number, ')' or '!' gets the
                // implied × in evaluate; with nothing entered, a placeholder or a result, the
                // pending token is dropped.
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == 'c') {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    } else if (lastKey == 'x'
                            || lastKey == 'p'
                            || lastKey == 'b'
                            || lastKey == '=') {
                        // Do nothing
                    } else {
                        inputTokens.offer(currentToken);
                    }

                    inputTokens.offer(tokenID);
                    currentToken = "(";

                    parenDepth++;
                    lastKey = '(';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "pow_inv":
                // The root key needs a complete operand as radicand: it commits the operand and
                // the root marker "b" and leaves "_" pending for the index. Pressing 8, root and 3
                // gives tokens "8", "b" with "3" pending, which evaluate computes as 8 to the
                // power 1/3 and buildDisplayText draws as a small 3 before √8.
                if (lastKey == 'n'
                        || lastKey == 'c'
                        || lastKey == ')'
                        || lastKey == 'r'
                        || (lastKey == '=' && currentToken != null)) {
                    inputTokens.offer(currentToken);
                    inputTokens.offer("b");
                    currentToken = "_";
                    lastKey = 'b';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "pow_10":
                // Special code for superscript display
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    // The tokens "10" and "^" are inserted with "_" pending for the exponent. An
                    // operand before them is committed with " × ", so 3 then this key reads 3 × 10
                    // to a missing power. A failed result, lastKey '=' with null, skips the second
                    // branch and falls into the third, so it is simply replaced.
                    if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == 'n'
                            || lastKey == 'c'
                            || lastKey == ')'
                            || lastKey == 'r'
                            || (lastKey == '=' && currentToken != null)) {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    } else if (lastKey == 'x'
                            || lastKey == 'p'
                            || lastKey == 'b'
                            || lastKey == '=') {
                        // Do nothing
                    } else {
                        inputTokens.offer(currentToken);
                    }

                    inputTokens.offer("10");
                    inputTokens.offer("^");
                    currentToken = "_";
                    lastKey = 'p';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "pow_e":
                // Special code for superscript display
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    // Built like 10ˣ with ℯ as base, but '!' is committed without " × " and any
                    // result after equals is dropped rather than multiplied.
                    if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == 'n'
                            || lastKey == ')'
                            || lastKey == 'c') {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    } else if (lastKey == 'u'
                            || lastKey == '('
                            || lastKey == 'r') {
                        inputTokens.offer(currentToken);
                    }

                    inputTokens.offer("\u212f");
                    inputTokens.offer("^");
                    currentToken = "_";
                    lastKey = 'p';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "random":
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == ')'
                            || lastKey == 'c'
                            || lastKey == 'r'
                            || lastKey == 'n') {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    } else if (lastKey == 'u' || lastKey == '(') {
                        inputTokens.offer(currentToken);
                    } else {
                        // Do nothing
                    }

                    // Math.random is rounded to seven decimals: 0.12345678 × 10^7 rounds to
                    // 1234568, giving 0.1234568. lastKey ')' makes the value a finished operand,
                    // so a following digit implies multiplication instead of extending it.
                    currentToken = String.valueOf(Math.round(Math.random()*10000000) / 10000000.);
                    lastKey = ')';
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            case "switch_fn":
                // Toggling changes labels and the tokens tokenForButton returns from now on;
                // tokens already entered keep their function.
                if (inverseMode == 'y') {
                    inverseMode = 'n';
                } else {
                    inverseMode = 'y';
                }

                updateInverseButtons();
                break;

            case "switch_am":
                // The angle mode is read when evaluate runs, so switching it also changes how an
                // expression already entered will be computed.
                if (angleMode == 'd') {
                    angleMode = 'r';
                } else {
                    angleMode = 'd';
                }

                updateAngleButton();
                break;

            case "E":
                if (currentToken != null && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    // Give up on the last-failed calculation
                    break;
                }

                // 'E' needs a number or a result as mantissa; it commits it and leaves "E"
                // pending, and the digits typed next form the exponent that evaluate reads as × 10
                // to that power.
                if ((lastKey == 'n')
                        || (lastKey == '=' && currentToken != null)) {
                    inputTokens.offer(currentToken);
                    currentToken = tokenID;
                    lastKey = 'E';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "\u03c0":
            case "\u212f":
            case "Ans":
                // A constant after another constant or ')' implies multiplication
                if (lastKey == 'E') {
                    // Do nothing
                } else {
                    // After a number, sign, '(' or '!' the pending token is committed as it is,
                    // and evaluate supplies the × after a number or '!'. After an operator it is
                    // padded, and after another constant or ')' an explicit " × " is added, so π π
                    // reads π × π. With nothing entered, a placeholder or a result, the pending
                    // token is replaced.
                    if (lastKey == 'u'|| lastKey == '(' || lastKey == 'n' || lastKey == 'r') {
                        inputTokens.offer(currentToken);
                    } else if (lastKey == 'o') {
                        inputTokens.offer(" " + currentToken + " ");
                    } else if (lastKey == 'c' || lastKey == ')') {
                        inputTokens.offer(currentToken);
                        inputTokens.offer(" \u00d7 ");
                    } else {
                        // Do nothing
                    }
                    currentToken = tokenID;
                    lastKey = 'c';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "!":
                if (currentToken != null && (currentToken.equals("Infinity")
                        || currentToken.equals("-Infinity")
                        || currentToken.equals("NaN"))) {
                    // Give up on the last-failed calculation
                    break;
                }

                // Factorial takes a number being typed, or a result, whose token has no '.', and
                // not an exponent after 'E'; it commits that number and leaves "!" pending as
                // lastKey 'r'.
                if ((lastKey == 'n'
                        || (lastKey == '=' && currentToken != null))
                        && !currentToken.contains(".")
                        && tokenType(inputTokens.peekLast()) != 'E') {
                    inputTokens.offer(currentToken);
                    currentToken = tokenID;
                    lastKey = 'r';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "squared":
                // x² commits the operand, then "^" with "2" pending. lastKey ')' rather than 'n'
                // keeps a typed digit from extending the exponent: 3, x², 5 gives 3^2 × 5 = 45,
                // not 3^25.
                if (lastKey == 'n'
                        || lastKey == 'c'
                        || lastKey == ')'
                        || lastKey == 'r'
                        || (lastKey == '=' && currentToken != null)) {
                    inputTokens.offer(currentToken);
                    inputTokens.offer("^");
                    currentToken = "2";
                    lastKey = ')';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            case "pow":
                // xʸ commits the operand and "^" and leaves "_" for the exponent; a following
                // digit, minus or '(' replaces the placeholder.
                if (lastKey == 'n'
                        || lastKey == 'c'
                        || lastKey == ')'
                        || lastKey == 'r'
                        || (lastKey == '=' && currentToken != null)) {
                    inputTokens.offer(currentToken);
                    inputTokens.offer("^");
                    currentToken = "_";
                    lastKey = 'p';

                    outputView.setText(toSpanned(buildDisplayText(true)));
                }
                break;

            // Clear-all empties the input and the bracket count and shows the last answer in the
            // hint; ans and memory are kept.
            case "clear_all":
                currentToken = null;
                inputTokens.clear();
                lastKey = 'x';
                parenDepth = 0;
                hintView.setText("Ans = " + formatter.format(ans));
                outputView.setText(toSpanned(buildDisplayText(true)));

                // Displays an interstitial ad
                if (adInterval >= 3
                        || ((System.currentTimeMillis() / 3600000) - lastAdHour > 2)) {
                    // An interstitial needs one set up and loaded, equals pressed since the last
                    // one, and either 3 or more stops since then or more than 2 hours passed; with
                    // lastAdHour 1000 the hour 1003 qualifies. Showing it resets the flag, the
                    // counter and the hour.
                    if (interstitialAd != null
                            && interstitialAd.isLoaded()
                            && equalsPressed) {
                        interstitialAd.show();
                        equalsPressed = false;
                        adInterval = 0;

                        Bundle extras = new Bundle();
                        extras.putString("full_text", "Interstitial calc");
                        analytics.logEvent("ad_event", extras);

                        lastAdHour = System.currentTimeMillis() / 3600000;
                    }
                }
                break;

            // Clear-entry removes the last unit of input: one character of a plain number, or else
            // the whole pending token, after which the last committed token becomes pending again
            // with lastKey from tokenType.
            case "clear_entry":
                switch (lastKey) {
                    case 'n':
                        // A number token containing 'E' is removed whole rather than character by
                        // character.
                        int exIndex = currentToken.indexOf('E');

                        if (currentToken.length() > 1 && exIndex == -1) {
                            // Sequence of digits e.g. '123456'
                            if (currentToken.equals("Infinity")
                                    || currentToken.equals("-Infinity")
                                    || currentToken.equals("NaN")) {
                                // An infinite or NaN value is removed whole and the last committed
                                // token, if any, comes back as the pending token.
                                currentToken = inputTokens.pollLast();
                                if (currentToken == null) {
                                    lastKey = 'x';
                                }
                            } else {
                                // Remove the rightmost digit
                                currentToken = currentToken.substring(0, currentToken.length() - 1);
                                // "123" becomes "12" and "0.5" becomes "0.".
                                lastKey = 'n';
                            }
                        } else {
                            // Single digit e.g. '2'
                            currentToken = inputTokens.pollLast();

                            if (currentToken == null) {
                                lastKey = 'x';
                            } else {
                                // tokenType is taken before trimming, because the padded " - " is
                                // an operator while the trimmed "-" would read as a sign.
                                lastKey = tokenType(currentToken);
                                if (lastKey == 'o') {
                                    // Trim surrounding spaces
                                    currentToken = currentToken.trim();
                                }

                                // A restored '^' or root marker is taken off together with its
                                // base: with "2", "^" committed and "3" pending, clear-entry
                                // leaves just "2" pending.
                                if (lastKey == 'p' || lastKey == 'b') {
                                    currentToken = inputTokens.pollLast();

                                    if (currentToken == null) {
                                        lastKey = 'x';
                                    } else {
                                        lastKey = tokenType(currentToken);
                                    }
                                }

                                // A restored number ending in '%' behaves like ")" again, as in
                                // the default case below.
                                if (lastKey == 'n'
                                        && currentToken.charAt(currentToken.length() - 1) == '%') {
                                    lastKey = ')';
                                }
                            }
                        }
                        break;

                    case 'x':
                        // Do nothing
                        break;

                    default:
                        if (lastKey == ')' && currentToken.equals(")")) {
                            // Removing ')' reopens a bracket; other values pending as ')' closed
                            // none
                            parenDepth++;
                        }
                        // A pending '(' gives back one count, whether typed or belonging to a
                        // function.
                        if (lastKey == '(') {
                            parenDepth--;
                        }
                        
                        // After "2" then +, clear-entry drops the pending "+" and makes "2"
                        // pending with lastKey 'n'; after a result the list is already empty, so
                        // everything returns to 'x'.
                        currentToken = inputTokens.pollLast();
                        if (currentToken == null) {
                            lastKey = 'x';
                        } else {
                            lastKey = tokenType(currentToken);
                            // Trim any surrounding spaces
                            if (lastKey == 'o') {
                                currentToken = currentToken.trim();
                            }
                            // A function name goes together with its opening bracket
                            if (lastKey == 'f') {
                                currentToken = inputTokens.pollLast();
                                if (currentToken == null) {
                                    lastKey = 'x';
                                } else {
                                    lastKey = tokenType(currentToken);
                                    if (lastKey == 'o') {
                                        currentToken = currentToken.trim();
                                    }
                                }
                            }
                            
                            if (lastKey == 'p' || lastKey == 'b') {
                                // A power or root goes together with its base
                                currentToken = inputTokens.pollLast();
                                if (currentToken == null) {
                                    lastKey = 'x';
                                } else {
                                    lastKey = tokenType(currentToken);
                                }
                            }
                            
                            if (lastKey == 'n'
                                    && currentToken.charAt(currentToken.length() - 1) == '%') {
                                lastKey = ')';
                            }
                        }
                        break;
                }

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;

            // M+ adds the number being typed or, after equals, ans; in other states memory is
            // unchanged but the recall key colour is still refreshed.
            case "m_plus":
                if (lastKey == 'n') {
                    memory += Double.valueOf(currentToken);
                    Toast.makeText(this, "Memory + " + formatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
                } else if (lastKey == '=') {
                    memory += ans;
                    Toast.makeText(this, "Memory + " + formatter.format(ans), Toast.LENGTH_SHORT).show();
                }

                // The recall key shows a highlight colour while memory is non-zero; btn_mr is
                // recoloured in scientific or landscape layouts and btn_mr2 in basic portrait.
                if (memory != 0) {
                    if (scientificMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor("#fffa00"));
                    } else {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor("#fffa00"));
                    }
                } else {
                    if (scientificMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor("#eeeeee"));
                    } else {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor("#eeeeee"));
                    }
                }
                break;

            // M- mirrors M+, subtracting instead of adding.
            case "m_minus":
                if (lastKey == 'n') {
                    memory -= Double.valueOf(currentToken);
                    Toast.makeText(this, "Memory - " + formatter.format(Double.valueOf(currentToken)), Toast.LENGTH_SHORT).show();
                } else if (lastKey == '=') {
                    memory -= ans;
                    Toast.makeText(this, "Memory - " + formatter.format(ans), Toast.LENGTH_SHORT).show();
                }

                if (memory != 0) {
                    if (scientificMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor("#fffa00"));
                    } else {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor("#fffa00"));
                    }
                } else {
                    if (scientificMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor("#eeeeee"));
                    } else {
                        ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor("#eeeeee"));
                    }
                }
                break;

            case "m_clear":
                // MC zeroes memory in every state and restores the recall key's plain colour.
                memory = 0;
                Toast.makeText(this,  "Memory set to 0", Toast.LENGTH_SHORT).show();
                if (scientificMode || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    ((Button) findViewById(R.id.btn_mr)).setTextColor(Color.parseColor("#eeeeee"));
                } else {
                    ((Button) findViewById(R.id.btn_mr2)).setTextColor(Color.parseColor("#eeeeee"));
                }
                break;

            case "m_recall":
                // After 'E' only a typed exponent is taken, as for the constant keys
                if (lastKey == 'E') {
                    break;
                }
                // A partial number is discarded and replaced by the recalled value; other pending
                // tokens are committed as for a constant, with × after ')', a constant or '!'.
                // With nothing entered, a result or a placeholder, the pending token is replaced.
                if (lastKey == 'n') {
                    // currentToken has a partial value, so we do not save it
                } else if (lastKey == 'u' || lastKey == '(') {
                    inputTokens.offer(currentToken);
                } else if (lastKey == 'o') {
                    inputTokens.offer(" " + currentToken + " ");
                } else if (lastKey == ')' || lastKey == 'c' || lastKey == 'r') {
                    inputTokens.offer(currentToken);
                    inputTokens.offer(" \u00d7 ");
                }

                // Memory passes through format and unformat like a result does; lastKey ')' makes
                // the recalled value a finished operand that digits cannot extend.
                currentToken = formatter.unformat(formatter.format(memory));
                lastKey = ')';

                outputView.setText(toSpanned(buildDisplayText(true)));
                break;
        } // ends switch(tokenID)

        // Resize display
        adjustDisplayTextSize();
    }

    /**
     * Evaluates inputTokens plus the pending token in two passes: a shunting-yard conversion into
     * outputQueue, then a stack evaluation of that postfix list. It returns true and sets ans,
     * expression and result when exactly one value remains; every error path goes through
     * showError, which undoes the tokens appended here. The local result shadows the field, which
     * is written through this.result.
     */
    public boolean evaluate() {
        LinkedList<String> outputQueue = new LinkedList<String>();   // holds the RPN expression
        LinkedList<String> operatorStack = new LinkedList<String>(); // Temporary stack for functions and operators

        String processingToken = null;
        double result = 0;

        // Add the current token; a binary operator is padded with spaces
        if(currentToken != null) {
            if(currentToken.equals("\u00d7")
                    || currentToken.equals("\u00f7")
                    || currentToken.equals("+")
                    || currentToken.equals("-")) {
                // A pending binary operator is stored unpadded, so it is padded here to match
                // committed ones.
                inputTokens.offer(" " + currentToken + " ");
            } else {
                inputTokens.offer(currentToken);
            }
        }

        // Count number of '(' and ')' and
        // push extra ')' to stack if needed
        int openParenCount = 0;
        // Counts unmatched '(' and appends that many ')', so an unfinished (2 + 3 evaluates as (2
        // + 3); a function's '(' counts like any other.
        for(int i = 0; i < inputTokens.size(); i++) {
            processingToken = inputTokens.get(i);
            if(processingToken.equals("(")) {
                openParenCount++;
            }
            if(processingToken.equals(")")) {
                openParenCount--;
            }
        }

        for(int i = 0; i < openParenCount; i++) {
            inputTokens.offer(")");
        }

        // Convert the expression to postfix
        for(int i = 0; i < inputTokens.size(); i++) {
            processingToken = inputTokens.get(i);

            switch (tokenType(processingToken)) {
                case 'n':
                    // A missing exponent or root index
                    if(processingToken.equals("_")) {
                        // The placeholder "_" means an exponent or root index was never typed.
                        showError("Error", openParenCount);
                        return false;
                    }

                    // After a pending + or - a percent becomes a growth factor and the operator
                    // becomes ×: 200 + 10% is 200 × 1.1 = 220, and 200 - 10% is 200 × 0.9 = 180.
                    // Elsewhere it is the value over 100, so 200 × 10% is 20 and 50% alone is 0.5.
                    if(processingToken.contains("%")) {
                        if(operatorStack.peekLast() == null) {
                            double value = Double.valueOf(processingToken.substring(0, processingToken.length() - 1));
                            result = value / 100;
                        } else if (operatorStack.peekLast().equals(" + ")) {
                            result = Double.valueOf(processingToken.substring(0,
                                    processingToken.length() - 1)) / 100 + 1;
                            operatorStack.pollLast();
                            // Compensate with a times operator
                            operatorStack.offer(" \u00d7 ");
                        } else if (operatorStack.peekLast().equals(" - ")) {
                            result = 1 - Double.valueOf(processingToken.substring(0,
                                    processingToken.length() - 1)) / 100;
                            operatorStack.pollLast();
                            // Compensate with a times operator
                            operatorStack.offer(" \u00d7 ");
                        } else {
                            double value = Double.valueOf(processingToken.substring(0, processingToken.length() - 1));
                            result = value / 100;
                        }
                        outputQueue.offer(String.valueOf(result));
                    } else {
                        // The '(' pushed before a mantissa groups it with × and 10 to the exponent
                        // so surrounding operators cannot split them. Tracing 2E3: 2 is output,
                        // 'E' stacks × and ^ and outputs 10, then 3 closes the group, giving 2 10
                        // 3 ^ × = 2000.
                        if (i + 1 < inputTokens.size()
                                && tokenType(inputTokens.get(i + 1)) == 'E') {
                            // Open a group that closes after the exponent
                            operatorStack.offer("(");
                        }
                        outputQueue.offer(processingToken);
                    }

                    // Matches an exponent right after 'E' or after a sign following 'E'. With 2E-3
                    // the sign waits above ^, and popping to the '(' gives 2 10 3 - ^ × = 0.002.
                    // The local parenDepth here only ends the loop; the field is untouched.
                    if ((i > 0 && tokenType(inputTokens.get(i - 1)) == 'E')
                            || (i > 1 && tokenType(inputTokens.get(i - 1)) == 'u'
                            && tokenType(inputTokens.get(i - 2)) == 'E')) {
                        // This number is an exponent: close the group opened before 'E'

                        // Pop till opening paren is encountered
                        int parenDepth = 1;
                        do {
                            processingToken = operatorStack.peekLast();

                            if ("(".equals(processingToken)) {
                                // Do not pop the opening paren yet
                                parenDepth = 0;
                            } else if (tokenType(processingToken) == 'o'
                                    || tokenType(processingToken) == 'u'
                                    || tokenType(processingToken) == 'p'
                                    || tokenType(processingToken) == 'b'
                                    || tokenType(processingToken) == 'r') {
                                processingToken = operatorStack.pollLast();
                                outputQueue.offer(processingToken);
                            }
                            if (operatorStack.size() < 1) {
                                showError("Error", openParenCount);
                                return false;
                            }
                        } while (parenDepth != 0);
                        // Pop the opening paren
                        operatorStack.pollLast();

                        // Now see if there is a 'sin/cos/..' function to pop
                        processingToken = operatorStack.peekLast();

                        if (tokenType(processingToken) == 'f') {
                            processingToken = operatorStack.pollLast();
                            outputQueue.offer(processingToken);
                        }
                    }

                    // A number followed by a function, bracket or constant
                    if (i + 1 < inputTokens.size() &&
                            (tokenType(inputTokens.get(i + 1)) == 'f'
                                    || tokenType(inputTokens.get(i + 1)) == '('
                                    || tokenType(inputTokens.get(i+1)) == 'c')) {
                        // Imply a times operator
                        // Keep popping operators till  '(' is found
                        do {
                            processingToken = operatorStack.peekLast();
                            if (tokenType(processingToken) == 'o'
                                    || tokenType(processingToken) == 'u'
                                    || tokenType(processingToken) == 'p'
                                    || tokenType(processingToken) == 'r'
                                    || tokenType(processingToken) == 'b') {
                                if (takesPrecedence(" \u00d7 ", processingToken)) {
                                    processingToken = operatorStack.pollLast();
                                    outputQueue.offer(processingToken);
                                } else {
                                    // Stop the loop
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        // Before the implied × is pushed, stacked operators that takesPrecedence
                        // says must apply first are output, exactly as for a typed ×; in degree
                        // mode 2 sin(30) evaluates as 2 × sin(30) = 1.
                        operatorStack.offer(" \u00d7 ");
                    }
                    break;


                // The × and ^ wait on the stack above the '(' opened for the mantissa, while 10
                // goes to the output as the base of the power.
                case 'E':
                    // Exp is multiplication followed by a 10^x operation
                    operatorStack.offer(" \u00d7 ");
                    operatorStack.offer("^");
                    outputQueue.offer("10");
                    break;

                case 'c':
                    // Constant. Treated like a number
                    if(processingToken.equals("Ans")) {
                        // Constants enter the output as the decimal string of their double value;
                        // Ans is read from the field when evaluation runs.
                        outputQueue.offer(String.valueOf(ans));
                    } else if(processingToken.equals("\u03c0")){
                        outputQueue.offer(String.valueOf(Math.PI));
                    } else if(processingToken.equals("\u212f")) {
                        outputQueue.offer(String.valueOf(Math.E));
                    }

                    // The constant can be followed by a function or an opening paren
                    if (i + 1 < inputTokens.size() &&
                            (tokenType(inputTokens.get(i + 1)) == 'f'
                                    || tokenType(inputTokens.get(i + 1)) == '(')) {
                        // Imply a times operator
                        // Keep popping operators till  '(' is found
                        do {
                            processingToken = operatorStack.peekLast();
                            if (tokenType(processingToken) == 'o'
                                    || tokenType(processingToken) == 'u'
                                    || tokenType(processingToken) == 'p'
                                    || tokenType(processingToken) == 'r'
                                    || tokenType(processingToken) == 'b') {
                                if (takesPrecedence(" \u00d7 ", processingToken)) {
                                    processingToken = operatorStack.pollLast();
                                    outputQueue.offer(processingToken);
                                } else {
                                    // Stop the loop
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        operatorStack.offer(" \u00d7 ");
                    }
                    break;

                case 'o':
                case 'u':
                case 'p':
                case 'b':
                    // Binary operators, signs, powers and roots first output stacked operators
                    // that takesPrecedence says must apply earlier, then wait on the stack. For 2
                    // + 3 × 4 the × leaves + in place, giving 2 3 4 × +; for 2 × 3 + 4 the +
                    // outputs ×, giving 2 3 × 4 +.
                    do {
                        processingToken = operatorStack.peekLast();

                        if (tokenType(processingToken) == 'o'
                                || tokenType(processingToken) == 'u'
                                || tokenType(processingToken) == 'p'
                                || tokenType(processingToken) == 'r'
                                || tokenType(processingToken) == 'b') {
                            if (takesPrecedence(inputTokens.get(i), processingToken)) {
                                processingToken = operatorStack.pollLast();
                                outputQueue.offer(processingToken);
                            } else {
                                // Stop the loop
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                    operatorStack.offer(inputTokens.get(i));
                    break;

                case 'r':
                    // takesPrecedence never lets '!' output anything, so this loop only stops, and
                    // '!' waits on the stack until a later operator or the end outputs it.
                    do {
                        processingToken = operatorStack.peekLast();

                        if (tokenType(processingToken) == 'o'
                                || tokenType(processingToken) == 'u'
                                || tokenType(processingToken) == 'p'
                                || tokenType(processingToken) == 'r'
                                || tokenType(processingToken) == 'b') {
                            if (takesPrecedence(inputTokens.get(i), processingToken)) {
                                processingToken = operatorStack.pollLast();
                                outputQueue.offer(processingToken);
                            } else {
                                // Stop the loop
                                break;
                            }
                        } else {
                            break;
                        }
                    } while (true);
                    operatorStack.offer(inputTokens.get(i));

                    // Handle special case of
                    // factorial followed by a function token, opening paren or constant

                    if (i + 1 < inputTokens.size() &&
                            (tokenType(inputTokens.get(i + 1)) == 'f'
                                    || tokenType(inputTokens.get(i + 1)) == '('
                                    || tokenType(inputTokens.get(i+1)) == 'c')) {
                        // Imply a times operator
                        // Keep popping operators till  '(' is found
                        do {
                            processingToken = operatorStack.peekLast();
                            if (tokenType(processingToken) == 'o'
                                    || tokenType(processingToken) == 'u'
                                    || tokenType(processingToken) == 'p'
                                    || tokenType(processingToken) == 'r'
                                    || tokenType(processingToken) == 'b') {
                                if (takesPrecedence(" \u00d7 ", processingToken)) {
                                    processingToken = operatorStack.pollLast();
                                    outputQueue.offer(processingToken);
                                } else {
                                    // Stop the loop
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        operatorStack.offer(" \u00d7 ");
                    }

                    break;

                case 'f':
                    // Push functions onto the operator stack
                    operatorStack.offer(processingToken);
                    break;

                case '(':
                    operatorStack.offer(processingToken);
                    break;

                case ')':

                    // Operators are output down to the matching '('; running out of stack means
                    // there is no match and ends in Error. A function under that '(' is then
                    // output, so sin(30) becomes 30 sin.
                    int parenDepth = 1;
                    do {
                        processingToken = operatorStack.peekLast();

                        if ("(".equals(processingToken)) {
                            // Do not pop the opening paren yet
                            parenDepth = 0;
                        } else if (tokenType(processingToken) == 'o'
                                || tokenType(processingToken) == 'u'
                                || tokenType(processingToken) == 'p'
                                || tokenType(processingToken) == 'b'
                                || tokenType(processingToken) == 'r') {
                            processingToken = operatorStack.pollLast();
                            outputQueue.offer(processingToken);
                        }
                        if (operatorStack.size() < 1) {
                            showError("Error", openParenCount);
                            return false;
                        }
                    } while (parenDepth != 0);
                    // Pop the opening paren
                    operatorStack.pollLast();

                    // Now see if there is a 'sin/cos/..' function to pop
                    processingToken = operatorStack.peekLast();

                    if (tokenType(processingToken) == 'f') {
                        processingToken = operatorStack.pollLast();
                        outputQueue.offer(processingToken);
                    }

                    // Handle special case of
                    // ')' followed by a function token or opening paren

                    if (i + 1 < inputTokens.size() &&
                            (tokenType(inputTokens.get(i + 1)) == 'f'
                                    || tokenType(inputTokens.get(i + 1)) == '(')) {
                        // Imply a times operator
                        // Keep popping operators till  '(' is found
                        do {
                            processingToken = operatorStack.peekLast();
                            if (tokenType(processingToken) == 'o'
                                    || tokenType(processingToken) == 'u'
                                    || tokenType(processingToken) == 'p'
                                    || tokenType(processingToken) == 'r'
                                    || tokenType(processingToken) == 'b') {
                                if (takesPrecedence(" \u00d7 ", processingToken)) {
                                    processingToken = operatorStack.pollLast();
                                    outputQueue.offer(processingToken);
                                } else {
                                    // Stop the loop
                                    break;
                                }
                            } else {
                                break;
                            }
                        } while (true);
                        operatorStack.offer(" \u00d7 ");
                    }
                    break;

                case 'a':
                    // Pop operators back to the opening bracket
                    while (operatorStack.peekLast() != "(") {
                        outputQueue.offer(operatorStack.pollLast());
                    }
                    if (operatorStack.size() < 1) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    break;
            } // ends switch
        }

        // Remaining operators move to the output; a bracket still on the stack means unbalanced
        // input and ends in Error.
        do {
            processingToken = operatorStack.peekLast();

            if (processingToken == null) {
                break;
            }

            if (processingToken.equals("(") || processingToken.equals(")")) {
                showError("Error", openParenCount);
                return false;
            }

            outputQueue.offer(operatorStack.pollLast());
        } while (true);

        // Evaluate the postfix expression, reusing the
        // operator stack as the operand stack
        operatorStack.clear();
        // The second pass reuses operatorStack as a stack of number strings; each operator pops
        // its operands, right operand first, and pushes its result back as a string.
        double operand = 0;

        for (int j = 0; j < outputQueue.size(); j++) {
            double popped;
            processingToken = outputQueue.get(j);
            switch (tokenType(processingToken)) {
                case 'n':
                    operatorStack.offer(processingToken);
                    break;

                case 'o':
                    // Too few operands, as with a trailing operator, ends in Error.
                    if (operatorStack.size() < 2) {
                        showError("Error", openParenCount);
                        return false;
                    }

                    // Operator of any kind
                    if (processingToken.equals(" + ")) {
                        // Addition
                        result = Double.valueOf(operatorStack.pollLast())
                                + Double.valueOf(operatorStack.pollLast());
                    } else if (processingToken.equals(" - ")) {
                        // Subtraction
                        popped = Double.valueOf(operatorStack.pollLast());
                        // The first pop is the right operand: 8 - 3 arrives as 8 3 -, so popped is
                        // 3 and the result 5; division works the same way.
                        result = Double.valueOf(operatorStack.pollLast()) - popped;
                    } else if (processingToken.equals(" \u00f7 ")) {
                        // Division
                        popped = Double.valueOf(operatorStack.pollLast());
                        result = Double.valueOf(operatorStack.pollLast()) / popped;
                    } else if (processingToken.equals(" \u00d7 ")) {
                        // Multiplication
                        result = Double.valueOf(operatorStack.pollLast())
                                * Double.valueOf(operatorStack.pollLast());
                    }
                    operatorStack.offer(String.valueOf(result));
                    break;

                // Unary operator
                case 'u':
                    if (operatorStack.size() < 1) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    popped = Double.valueOf(operatorStack.pollLast());
                    // A sign negates the top value. Since a stacked sign is not output before ^,
                    // -2^2 becomes 2 2 ^ - and evaluates to -4.
                    result = -1 * popped;

                    operatorStack.offer(String.valueOf(result));
                    break;

                case 'p':
                    // Power
                    if (operatorStack.size() < 2) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    popped = Double.valueOf(operatorStack.pollLast());
                    // The lower value is raised to the top one; ^ never outputs an earlier ^, so
                    // 2^3^2 is 2^(3^2) = 512.
                    result = Math.pow(Double.valueOf(operatorStack.pollLast()), popped);
                    operatorStack.offer(String.valueOf(result));
                    break;

                case 'b':
                    // Inverse power
                    if (operatorStack.size() < 2) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    popped = Double.valueOf(operatorStack.pollLast());
                    // A root raises the radicand to one over the index, so 8 root 3 is 8 to the
                    // power 1/3.
                    result = Math.pow(Double.valueOf(operatorStack.pollLast()), 1/popped);
                    operatorStack.offer(String.valueOf(result));
                    break;

                case 'r':
                    // Factorial
                    if (operatorStack.size() < 1) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    // Pop the value and get the factorial
                    operand = Double.valueOf(operatorStack.pollLast());
                    result = factorial((int) operand);
                    operatorStack.offer(String.valueOf(result));
                    break;

                case 'f':
                    if (operatorStack.size() < 1) {
                        showError("Error", openParenCount);
                        return false;
                    }
                    if (processingToken.equals("sin")) {
                        // The function operates on top of the stack
                        operand = Double.valueOf(operatorStack.pollLast());
                        // Handle the degree-mode case
                        if(angleMode == 'd') {
                            // In degrees, exact multiples of 180 give 0 instead of the residue
                            // Math.sin leaves, so sin(180) shows 0 rather than about 1.2E-16.
                            if (operand % 180 == 0) {
                                result = 0;
                            } else {
                                result = Math.sin(Math.toRadians(operand));
                            }
                        } else {
                            // In radians only exact double multiples of Math.PI take the zero
                            // path, such as π entered through the constant key.
                            if (operand % Math.PI == 0) {
                                result = 0;
                            } else {
                                result = Math.sin(operand);
                            }
                        }
                    } else if (processingToken.equals("cos")) {
                        operand = Double.valueOf(operatorStack.pollLast());
                        if(angleMode == 'd') {
                            // Cosine is forced to 0 only at odd multiples of 90 degrees, such as
                            // 90, 270 or -90, where Math.cos would leave a small residue; 0 and
                            // even multiples keep Math.cos.
                            if (operand == 0 || operand % 90 != 0 || operand % 180 == 0) {
                                result = Math.cos(Math.toRadians(operand));
                            } else {
                                result = 0;
                            }
                        } else {
                            if (operand == 0
                                    || (operand % (Math.PI / 2) != 0 || operand % Math.PI == 0)) {
                                result = Math.cos(operand);
                            } else {
                                result = 0;
                            }
                        }
                    } else if (processingToken.equals("tan")) {
                        operand = Double.valueOf(operatorStack.pollLast());
                        if(angleMode == 'd') {
                            // Tangent at odd multiples of 90 degrees, or of π/2 in radians, gives
                            // NaN, which the check below turns into an error.
                            if (operand % 90 != 0 || operand % 180 == 0) {
                                result = Math.tan(Math.toRadians(operand));
                            } else {
                                result = Double.NaN;
                            }
                        } else {
                            if (operand % (Math.PI / 2) == 0 && operand % Math.PI != 0) {
                                result = Double.NaN;
                            } else {
                                result = Math.tan(operand);
                            }
                        }
                    } else if (processingToken.equals("arcsin")) {
                        // Inverse functions return degrees in degree mode; an operand outside -1
                        // to 1 makes Math.asin and Math.acos return NaN.
                        operand = Double.valueOf(operatorStack.pollLast());
                        // Handle the degree-mode case
                        if(angleMode == 'd') {
                            result = Math.toDegrees(Math.asin(operand));
                        } else {
                            result = Math.asin(operand);
                        }
                    } else if (processingToken.equals("arccos")) {
                        operand = Double.valueOf(operatorStack.pollLast());
                        if(angleMode == 'd') {
                            result = Math.toDegrees(Math.acos(operand));
                        } else {
                            result = Math.acos(operand);
                        }
                    } else if (processingToken.equals("arctan")) {
                        operand = Double.valueOf(operatorStack.pollLast());
                        if(angleMode == 'd') {
                            result = Math.toDegrees(Math.atan(operand));
                        } else {
                            result = Math.atan(operand);
                        }
                    } else if (processingToken.equals("sqrt")) {
                        operand = Double.valueOf(operatorStack.pollLast());
                        result = Math.sqrt(operand);
                    } else if (processingToken.equals("log")) {
                        // Log-10
                        operand = Double.valueOf(operatorStack.pollLast());
                        result = Math.log10(operand);
                    } else if (processingToken.equals("ln")) {
                        // Log natural
                        operand = Double.valueOf(operatorStack.pollLast());
                        result = Math.log(operand);
                    }

                    // A NaN result is not pushed, so the stack cannot finish with the single value
                    // needed; for example the square root of -4 ends as Error rather than NaN.
                    if (!Double.isNaN(result)) {
                        operatorStack.offer(String.valueOf(result));
                    }
                    break;
            }
        }

        // Remove the tokens that were added for the evaluation
        for (int j = 0; j < openParenCount; j++) {
            // Takes off the closing brackets and then the pending token appended at the start,
            // restoring inputTokens to its state before the call.
            inputTokens.pollLast();
        }
        if (currentToken != null) {
            inputTokens.pollLast();
        }

        // Build the corresponding expression
        expression = buildDisplayText(false);

        // Exactly one value left is the answer, which becomes ans and is formatted into result;
        // none or several mean the input did not reduce to one value, and ans keeps its old value.
        if(operatorStack.size() == 1) {
            ans = Double.valueOf(operatorStack.pollLast());
            // Apply formatting
            this.result = formatter.format(ans);
            // Evaluation succeeded
            return true;
        } else {
            this.result = "Error";
            return false;
        }
    }

    /**
     * Prepends one HTML paragraph for the latest evaluation to the newline-separated list stored
     * under h_entry and keeps the new entry plus the first 19 old lines, 20 in all, so with 20
     * stored the oldest is dropped. A success shows the expression and formatted result; a failure
     * only the expression in the error colour.
     */
    private void saveHistory(boolean evaluationOK) {
        SharedPreferences.Editor editor;

        String oldData = historyPrefs.getString("h_entry", null);
        String newData;
        String outExpression = expression;

        // An expression that opens a superscript without any closing tag gets one appended,
        // keeping the stored HTML balanced.
        if (outExpression.contains("<sup><small>") && !outExpression.contains("</small></sup>")) {
            outExpression += "</small></sup>";
        }

        if (evaluationOK) {
            newData = "<p>" + outExpression
                    + " = <br/><br/><big><font color=#666666>" + this.result
                    + "</font></big></p>";
        } else {
            newData = "<p><font color=#e57373>" + outExpression
                    + "</font></p>";
        }

        if (oldData != null) {
            String[] lines = oldData.split("\n");

            int i = 0;
            while (i < lines.length && i < 19) {
                newData = newData + "\n" + lines[i];
                i++;
            }
        }
        editor = historyPrefs.edit();
        editor.putString("h_entry", newData);
        editor.commit();
    }

    /**
     * These four take a View so they can serve as click handlers set in a layout; each only starts
     * another activity.
     */
    public void launchFav(View view) {
        Intent intent = new Intent(this, Favorites.class);
        startActivity(intent);
    }

    public void launchMain(View view) {
        Intent intent = new Intent(this, Main.class);
        startActivity(intent);
    }

    public void launchSettings(View view) {
        Intent intent = new Intent(this, TaskSettings.class);
        startActivity(intent);
    }

    public void viewHistory(View view) {
        Intent intent = new Intent(this, HistoryViewer.class);
        startActivity(intent);
    }

    /**
     * Targets the Play Store app package first; if no activity handles that, the package is
     * cleared and the same link is opened by any app that can view it, such as a browser.
     */
    public void openStoreListing() {
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id"
                + "=com.bribevan.androidapp");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.setPackage("com.android.vending");
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // No store app: the same page opens in a browser
            goToMarket.setPackage(null);
            startActivity(goToMarket);
        }
    }

    /**
     * Classifies a token by exact match into the letters used as lastKey and in evaluate: '(' and
     * ')', with the dimmed "]" also ')', 'E', 'r' for "!", 'p' for "^", 'b' for the root marker,
     * 'u' for an unpadded "-", 'o' for padded operators, 'f' for functions, 'c' for constants and
     * 'x' for null or markup. Anything else is 'n', so percent values, "_", "Infinity" and "NaN"
     * count as numbers.
     */
    private char tokenType(String value) {
        char retValue = 'x';

        // null maps to 'x', which callers rely on when they pass peekLast of an empty list or
        // stack.
        if (value == null) {
            return retValue;
        }

        if (value.equals("(")) {
            retValue = '(';
        } else if (value.equals("E")) {
            retValue = 'E';
        } else if (value.equals(")") || value.equals("]")) {
            retValue = ')';
        } else if (value.equals("!")) {
            retValue = 'r';
        } else if (value.equals("^")) {
            retValue = 'p';
        } else if (value.equals("b")) {
            retValue = 'b';
        } else if (value.equals("-")) {
            retValue = 'u';
        } else if (value.equals(" + ")
                || value.equals(" - ")
                || value.equals(" \u00d7 ")
                || value.equals(" \u00f7 ")) {
            retValue = 'o';
        } else if (value.equals("sin")
                || value.equals("cos")
                || value.equals("tan")
                || value.equals("arcsin")
                || value.equals("arccos")
                || value.equals("arctan")
                || value.equals("sqrt")
                || value.equals("log")
                || value.equals("ln")) {
            retValue = 'f';
        } else if (value.equals("Ans") || value.equals("\u03c0") || value.equals("\u212f")) {
            retValue = 'c';
        } else if (value.equals("<o>") || value.equals("<c>") || value.equals("\u221a")) {
            // Superscript and root markup tokens are not numbers
            retValue = 'x';
        } else {
            retValue = 'n';
        }

        return retValue;
    }

    /**
     * Turns the joined display text into its final HTML, and the order matters. Arc functions
     * become the base name with a superscript -1 before names get a leading space; the space
     * before √ is added before "sqrt" is rewritten to √, so it only reaches roots from the root
     * marker, and not after '(', '-' or a '>' such as the <c> closing a root index. Spaces are
     * collapsed, π and ℯ bolded, and <o> and <c> become superscript tags last.
     */
    private String formatExpression(final String unformatted) {
        return unformatted.
                replaceAll("arc(sin|cos|tan)", "$1<sup><small>-1</small></sup>").
                replaceAll("(?<!\\(|-)(Ans|sin|cos|tan|log|ln)", " $1").
                replaceAll("(?<!\\(|-|>)(\\u221a)", " $1").
                replaceAll("sqrt", "\u221a").
                replaceAll("]", "<font color=#b0bec5>)</font>").
                replaceAll(" +", " ").
                replaceAll("\u03c0", "<b>\u03c0</b>").
                replaceAll("\u212f", "<b>\u212f</b>").
                replaceAll("</sup> (\\u221a)", "</sup>$1").
                replaceAll("<o>", "<sup><small>").
                replaceAll("<c>", "</small></sup>");
    }

    /**
     * Maps a view id to its key token. Second-function keys read inverseMode at press time, so sin
     * yields "arcsin" and ln yields "pow_e" while it is on; both copies of each memory key map to
     * one token, and an unknown id yields "".
     */
    private String tokenForButton(int buttonId) {
        String retValue = "";
        switch(buttonId) {
            case R.id.btn_0:
                retValue = "0";
                break;
            case R.id.btn_00:
                retValue = "00";
                break;
            case R.id.btn_000:
                retValue = "000";
                break;
            case R.id.btn_1:
                retValue = "1";
                break;
            case R.id.btn_2:
                retValue = "2";
                break;
            case R.id.btn_3:
                retValue = "3";
                break;
            case R.id.btn_4:
                retValue = "4";
                break;
            case R.id.btn_5:
                retValue = "5";
                break;
            case R.id.btn_6:
                retValue = "6";
                break;
            case R.id.btn_7:
                retValue = "7";
                break;
            case R.id.btn_8:
                retValue = "8";
                break;
            case R.id.btn_9:
                retValue = "9";
                break;
            case R.id.btn_clear:
                retValue = "clear_all";
                break;
            case R.id.btn_ce:
                retValue = "clear_entry";
                break;
            case R.id.btn_divide:
                retValue = "\u00f7";
                break;
            case R.id.btn_multiply:
                retValue = "\u00d7";
                break;
            case R.id.btn_subtract:
                retValue = "-";
                break;
            case R.id.btn_add:
                retValue = "+";
                break;
            case R.id.btn_equals:
                retValue = "=";
                break;
            case R.id.btn_dot:
                retValue = ".";
                break;
            case R.id.btn_factorial:
                retValue = "!";
                break;
            case R.id.btn_ans:
                retValue = "Ans";
                break;
            case R.id.btn_percent:
                retValue = "%";
                break;
            case R.id.btn_leftbracket:
                retValue = "(";
                break;
            case R.id.btn_rightbracket:
                retValue = ")";
                break;
            case R.id.btn_drflag:
                retValue = "switch_am";
                break;
            case R.id.btn_invflag:
                retValue = "switch_fn";
                break;
            case R.id.btn_sin:
                retValue = (inverseMode == 'y' ? "arcsin" : "sin");
                break;
            case R.id.btn_cos:
                retValue = (inverseMode == 'y' ? "arccos" : "cos");
                break;
            case R.id.btn_tan:
                retValue = (inverseMode == 'y' ? "arctan" : "tan");
                break;
            case R.id.btn_pi:
                retValue = "\u03c0";
                break;
            case R.id.btn_e:
                retValue = "\u212f";
                break;
            case R.id.btn_random:
                retValue = "random";
                break;
            case R.id.btn_exp:
                retValue = "E";
                break;
            case R.id.btn_ln:
                retValue = (inverseMode == 'y' ? "pow_e" : "ln");
                break;
            case R.id.btn_log:
                retValue = (inverseMode == 'y' ? "pow_10" : "log");
                break;
            case R.id.btn_sqrt:
                retValue = (inverseMode == 'y' ? "squared" : "sqrt");
                break;
            case R.id.btn_pow:
                retValue = (inverseMode == 'y' ? "pow_inv" : "pow");
                break;
            case R.id.btn_mp:
            case R.id.btn_mp2:
                retValue = "m_plus";
                break;
            case R.id.btn_mm:
            case R.id.btn_mm2:
                retValue = "m_minus";
                break;
            case R.id.btn_mr:
            case R.id.btn_mr2:
                retValue = "m_recall";
                break;
            case R.id.btn_mc:
            case R.id.btn_mc2:
                retValue = "m_clear";
                break;
        }
        return retValue;
    }

    // Whether the stacked operator op2 must be applied before op1 is pushed
    private boolean takesPrecedence(String op1, String op2) {
        // op2 applies first by default, which the + and - case keeps for every stacked operator,
        // so 5 - 3 + 1 outputs the - first and gives 3. '!' outputs nothing; ^, root and sign
        // output only a stacked '!', so powers group from the right; × and ÷ output everything
        // except a stacked binary + or -.
        boolean op2First = true;

        switch (op1) {
            case "!":
                op2First = false;
                break;
            case "b":
            case "^":
            case "-":
                op2First = op2.equals("!");
                break;
            case " \u00f7 ":
            case " \u00d7 ":
                op2First = op2.equals("-")
                        || op2.equals(" \u00f7 ")
                        || op2.equals(" \u00d7 ")
                        || op2.equals("^")
                        || op2.equals("b")
                        || op2.equals("!");
                break;
            case " + ":
            case " - ":
                // Every stacked operator is applied first
                break;
        }

        return op2First;
    }

    /**
     * Builds the HTML for the input without changing it: copies inputTokens plus the pending
     * token, appends one bracket per unclosed '(' (dimmed "]" while typing, real ')' for a
     * finished expression), rewrites each power and root into superscript markup, formats number
     * tokens and passes the joined text to formatExpression.
     */
    private String buildDisplayText(boolean showErrorIndicators) {
        LinkedList<String> rawTokens = new LinkedList<>();
        String displayText = "";
        int rawCount = 0;

        // Copy the input queue's elements to a 'rawTokens' list
        for (rawCount = 0; rawCount < inputTokens.size(); rawCount++) {
            rawTokens.offer(inputTokens.get(rawCount));
        }

        // A binary operator is padded with spaces; a unary minus is not
        if(currentToken != null) {
            if(currentToken.equals("\u00d7")
                    || currentToken.equals("\u00f7")
                    || currentToken.equals("+")
                    || (currentToken.equals("-") && lastKey != 'u')) {
                rawTokens.offer(" " + currentToken + " ");
            } else {
                rawTokens.offer(currentToken);
            }
        }

        int openParenCount = 0;
        for (rawCount = 0; rawCount < rawTokens.size(); rawCount++) {
            if (rawTokens.get(rawCount).equals("(")) {
                openParenCount++;
            } else if (rawTokens.get(rawCount).equals(")")) {
                openParenCount--;
            }
        }

        if(showErrorIndicators) {
            // Missing brackets are shown as dimmed ')'
            for (int i = 0; i < openParenCount; i++) {
                rawTokens.offer("]");
            }
        } else {
            // Insert missing ')' (normal) characters
            for (int i = 0; i < openParenCount; i++) {
                rawTokens.offer(")");
            }
        }

        // Each pass turns the first '^' or 'b' token into superscript markup
        int superPos, exIndex;
        boolean moveOn = true;
        // The loop ends because each pass replaces or removes the marker it handles, so the
        // contains test eventually fails; findFirstPowerIndex picks the earliest marker.
        do {
            if (!(rawTokens.contains("^") || rawTokens.contains("b"))) {
                // No power or root tokens are left
                moveOn = false;
            } else {
                superPos = findFirstPowerIndex(rawTokens);
                // rawCount walks the superscript contents starting just after the marker and ends
                // one past them, where <c> will go.
                rawCount = superPos + 1;
                int bracketCount = 1;

                // Now look for the sub-expression following the '^'
                do {
                    // Set to 0 once the end of the sub-expression is found
                    exIndex = 1;
                    switch(tokenType(rawTokens.get(rawCount))) {
                        // A bracketed exponent runs to its matching ')'; the brackets appended
                        // above make sure a match exists, and tokenType reads the dimmed "]" as
                        // ')'.
                        case '(':
                            bracketCount = 0;
                            do {
                                // Track brackets to find correct closing paren
                                if (tokenType(rawTokens.get(rawCount)) == '(') {
                                    bracketCount++;
                                }
                                if (tokenType(rawTokens.get(rawCount)) == ')') {
                                    bracketCount--;
                                }
                                rawCount++;
                            } while (bracketCount > 0);
                            break;
                        // A number exponent also takes following numbers, signs, 'E' and '!'
                        // tokens, so 2^3E4 keeps 3E4 in one superscript.
                        case 'n':
                            do {
                                rawCount++;
                                if (rawCount == rawTokens.size()) {
                                    break;
                                }
                            } while(tokenType(rawTokens.get(rawCount)) == 'n'
                                    || tokenType(rawTokens.get(rawCount)) == 'u'
                                    || tokenType(rawTokens.get(rawCount)) == 'E'
                                    || tokenType(rawTokens.get(rawCount)) == 'r');
                            break;
                        // A sign extends to the operand after it: continue jumps to the loop test
                        // with exIndex still 1, so the next token is read as part of the exponent.
                        case 'u':
                            rawCount++;
                            if (rawCount != rawTokens.size()) {
                                // Include the operand after the minus sign
                                continue;
                            }
                            break;
                        // A function exponent includes its whole bracketed argument, tracked by
                        // bracket depth; a constant is a one-token exponent.
                        case 'f':
                            rawCount++;
                            bracketCount = 0;
                            do {
                                // Track brackets to find correct closing paren
                                if (tokenType(rawTokens.get(rawCount)) == '(') {
                                    bracketCount++;
                                }
                                if (tokenType(rawTokens.get(rawCount)) == ')') {
                                    bracketCount--;
                                }
                                rawCount++;
                            } while (bracketCount > 0);
                            break;
                        case 'c':
                            rawCount++;
                            break;
                    }

                    // If the token is the last one, then rawCount
                    // has crossed the end of the list. Obtain
                    // a reference to the end of list to act as
                    // an index (they are the same)
                    if (rawCount >= rawTokens.size()) {
                        // rawCount can pass the end when the exponent is the last token; clamping
                        // it to the size makes it the position where <c> is appended.
                        rawCount = rawTokens.size();
                    } else {
                        // Check for a stacked superscript
                        if (rawTokens.get(rawCount).equals("^")
                                || rawTokens.get(rawCount).equals("b")) {
                            // A marker right after the exponent chains onto it, so 2^3^2 keeps 3^2
                            // inside the first superscript and a later pass nests the second one.
                            rawCount++;
                            continue;
                        }
                    }
                    // If none of the previous cases occurred then
                    // we are done with the current superscript
                    exIndex = 0;
                } while(exIndex != 0);

                // The raw position of the power, superPos will
                // be replaced by <o> and <c>
                if (rawTokens.get(superPos).equals("^")) {
                    // For a power the marker itself becomes <o> and <c> is inserted after the
                    // exponent: 2, ^, 3, +, 1 becomes 2, <o>, 3, <c>, +, 1, shown as 2 with a
                    // superscript 3.
                    rawTokens.remove(superPos);
                    rawTokens.add(superPos, "<o>");
                    // Append additional tags after the subexpression
                    rawTokens.add(rawCount, "<c>");
                    // Move ahead to the next superscript token
                    continue;
                }

                // Number of tokens in the root index
                int powerDepth = rawCount - superPos - 1;

                // Find where the radicand before the 'b' token starts
                int i = superPos - 1;
                // A root's index follows the 'b' marker but is drawn before √, so the radicand
                // start i is found by walking back from the marker: over a number with its sign
                // and 'E' parts, over constants, over the numbers before a '!', or to the '('
                // matching a ')' together with a function name and sign in front of it.
                if (tokenType(rawTokens.get(i)) == 'r') {
                    // Keep going back to locate the
                    // numeric or unary operand
                    for (; i > 0; i--) {
                        if (tokenType(rawTokens.get(i-1)) != 'n'
                                && tokenType(rawTokens.get(i-1)) != 'u') {
                            break;
                        }
                    }
                } else if (tokenType(rawTokens.get(i)) == 'n') {
                    // Keep going back to locate unary
                    // operand preceding the base
                    for (; i > 0; i--) {
                        if (tokenType(rawTokens.get(i-1)) != 'n'
                                && tokenType(rawTokens.get(i-1)) != 'u'
                                && tokenType(rawTokens.get(i-1)) != 'E') {
                            break;
                        }
                    }
                } else if (tokenType(rawTokens.get(i)) == 'c') {
                    // Keep going back to locate unary
                    // operand preceding the base
                    for (; i > 0; i--) {
                        if (tokenType(rawTokens.get(i-1)) != 'c'
                                && tokenType(rawTokens.get(i-1)) != 'u') {
                            break;
                        }
                    }
                } else if (tokenType(rawTokens.get(i)) == ')') {
                    // Skip back to the matching opening '('
                    bracketCount = 0;
                    do {
                        if (tokenType(rawTokens.get(i)) == '(') {
                            bracketCount--;
                        }
                        if (tokenType(rawTokens.get(i)) == ')') {
                            bracketCount++;
                        }
                        i--;
                    } while (bracketCount > 0);
                    // Back on the '(' itself
                    i++;
                    if (i > 0 && tokenType(rawTokens.get(i-1)) == 'f') {
                        i--;
                    }
                    // Include a leading minus sign
                    if (i > 0 && tokenType(rawTokens.get(i-1)) == 'u') {
                        i--;
                    }
                }

                // Keeps the insertion index from falling below the start of the list.
                if (i < 0) {
                    i = 0;
                }

                // Take the root index out of the list
                LinkedList<String> tempList = new LinkedList<>();
                // Each removal at superPos + 1 shifts the next index token into that place, so
                // powerDepth removals take the whole index into tempList.
                for (int j = 0; j < powerDepth; j++) {
                    tempList.offer(rawTokens.remove(superPos + 1));
                }

                // Remove the root token
                rawTokens.remove(superPos);

                // Inserting at the same index i, last element first, builds <o>, index, <c>, √,
                // radicand: 8, b, 3 becomes <o>, 3, <c>, √, 8, shown as a small 3 before √8.
                rawTokens.add(i, "\u221a");
                rawTokens.add(i, "<c>");

                // Splice the index back in front of the radicand
                for (int w = tempList.size() - 1; w >= 0; w--) {
                    rawTokens.add(i, tempList.get(w));
                }

                // Open the superscript before the index
                rawTokens.add(i, "<o>");
            } // Ends the top-level else-block
        } while(moveOn);

        // Now we have to format all the
        // individual digits and operators
        for(int k = 0; k < rawTokens.size(); k++) {
            displayText += formatToken(rawTokens.get(k));
        }

        // An empty input renders as "0"; otherwise trim drops the padding of a leading or trailing
        // operator before formatExpression.
        if (displayText.equals("")) {
            return "0";
        } else {
            // Add some spaces around sin/cos/ln etc.
            return formatExpression(displayText.trim());
        }
    }

    // Formats number tokens for display
    private String formatToken(String value) {
        // Only number tokens change: "_" becomes a grey box, a percent value is formatted without
        // its '%' and gets it back, and other numbers go through formatter.formatDigits;
        // operators, functions and markup pass through as they are.
        if(tokenType(value) == 'n') {
            if(value.equals("_")) {
                // Placeholder for missing argument
                return "<font color=#cccccc>\u25a1</font>";
            } else if (value.contains("%")) {
                return formatter.formatDigits(
                        value.substring(0, value.length() - 1)) + "%";
            } else {
                value = formatter.formatDigits(value);
            }
        }
        return value;
    }

    // Factorial; anything above 170! overflows to infinity
    private double factorial(int n) {
        // 170! is about 7.3E306, still below the largest double, while 171! exceeds it, so larger
        // n return Infinity without looping. 0! is 1, and 5! multiplies 5 × 4 × 3 × 2 × 1 = 120.
        if(n > 170) {
            return Double.POSITIVE_INFINITY;
        } else {
            double res = 1;
            if(n == 0) {
                res = 1;
            } else {
                while(n > 0) {
                    res *= n;
                    n--;
                }
            }
            return res;
        }
    }

    // Uses the non-deprecated method where available
    private Spanned toSpanned(String source) {
        // The two-argument Html.fromHtml with FROM_HTML_MODE_LEGACY is used on API 24 and later,
        // where the one-argument form is deprecated.
        Spanned result;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(source);
        }
        return result;
    }

    // Returns the index of the first superscript that is either ^ or b
    private int findFirstPowerIndex(LinkedList<String> tokens) {
        // Returns the smaller of the first "^" and the first "b" index, or -1 when neither exists;
        // 8, b, 2, ^, 3 gives 1.
        int powerPos = -1;
        int rootPos = -1;
        int superPos = -1;

        powerPos = tokens.indexOf("^");
        rootPos = tokens.indexOf("b");

        if (powerPos == -1 && rootPos == -1) {
            // No superscripts left to process
            superPos = -1;
        } else if (powerPos == -1 && rootPos != -1) {
            // Only b found, consider only that
            superPos = rootPos;
        } else if (rootPos == -1 && powerPos != -1) {
            // Only ^ found, consider only that
            superPos = powerPos;
        } else {
            // Both b and ^, pick the one with smaller index
            if (powerPos <= rootPos) {
                superPos = powerPos;
            } else {
                superPos = rootPos;
            }
        }

        return superPos;
    }

    /* Brief: Shows an error message on the display
       @Parameter: An error message that will be displayed
       @Parameter: Number of brackets in the expression
    */
    private void showError(String msg, int bracketCount) {
        // Undoes what evaluate appended before failing, first the closing brackets and then the
        // pending token, so inputTokens matches the input again; then renders the expression and
        // puts msg where the result would go, leaving ans unchanged.
        for (int j = 0; j < bracketCount; j++) {
            inputTokens.pollLast();
        }
        // Remove any current token
        if (currentToken != null) {
            inputTokens.pollLast();
        }
        // Build the corresponding expression
        expression = buildDisplayText(false);
        result = msg;
    }

    // Scales the text of the keys and displays to the screen height
    private void resizeViews(View view) {
        // Recurses through the view tree and sets pixel text sizes as fractions of unitSize:
        // operator keys 0.45, digit keys 0.4, other keys 0.4 in landscape and 0.3 otherwise; hint
        // and output 0.3 and 0.45, or 0.45 and 0.6 in scientific or landscape mode. With unitSize
        // 213 an operator key gets 95 px. Button is tested before TextView because it is a
        // TextView subclass.
        double sizeFactor;
        try {
            if(view instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) view;
                for(int i = 0; i < container.getChildCount(); i++) {
                    resizeViews(container.getChildAt(i));
                }
            } else if(view instanceof Button) {
                if(view.getId() == R.id.btn_multiply
                        || view.getId() == R.id.btn_subtract
                        || view.getId() == R.id.btn_add
                        || view.getId() == R.id.btn_divide
                        || view.getId() == R.id.btn_equals) {
                    // Operator keys
                    sizeFactor = 0.45;
                    ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                } else if (view.getId() == R.id.btn_1
                        || view.getId() == R.id.btn_2
                        || view.getId() == R.id.btn_3
                        || view.getId() == R.id.btn_4
                        || view.getId() == R.id.btn_5
                        || view.getId() == R.id.btn_6
                        || view.getId() == R.id.btn_7
                        || view.getId() == R.id.btn_8
                        || view.getId() == R.id.btn_9
                        || view.getId() == R.id.btn_0
                        || view.getId() == R.id.btn_00
                        || view.getId() == R.id.btn_000) {
                    // The numeric keys
                    sizeFactor = 0.4;
                    ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // These function keys will be larger in Landscape mode
                        sizeFactor = 0.4;
                        ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                    } else {
                        sizeFactor = 0.3;
                        ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                    }
                }
            } else if(view instanceof TextView) {
                if (scientificMode || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (view.getId() == R.id.txt_hint) {
                        sizeFactor = 0.3;
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize * 1.5));
                    } else if (view.getId() == R.id.txt_out){
                        sizeFactor = 0.4;
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize * 1.5));
                    }
                } else {
                    if (view.getId() == R.id.txt_hint) {
                        sizeFactor = 0.3;
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                    } else if (view.getId() == R.id.txt_out) {
                        sizeFactor = 0.45;
                        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (sizeFactor * unitSize));
                    }
                }
            }
        } catch (Exception e) {
            // Ignore it
        }

        // Runs after every view, nested ones included, so the output's final size is the one
        // adjustDisplayTextSize sets.
        adjustDisplayTextSize();
    }

    private void adjustDisplayTextSize() {
        int numDigits = outputView.getText().toString().length();

        // Shrink the text size to show long results;
        // longer texts keep their current size
        if(numDigits <= 20) {
            // Lengths up to 10, 12, 14, 16 and 18 map to 1, 5, 9, 12 and 14, 19 and 20 stay as
            // they are, and the factor is (20 - n) / 57. Eight characters give 19/57 = 0.333, so
            // basic portrait uses (0.167 + 0.4) × unitSize; 13 characters give 11/57 = 0.193, or
            // 0.496 × unitSize.
            if(numDigits <= 10) {
                numDigits = 1;
            } else if(numDigits <= 12) {
                numDigits = 5;
            } else if(numDigits <= 14) {
                numDigits = 9;
            } else if(numDigits <= 16) {
                numDigits = 12;
            } else if(numDigits <= 18) {
                numDigits = 14;
            }

            double sizeFactor = (double) (20 - numDigits) / 57;

            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (scientificMode) {
                    // Scientific portrait scales the same size by 1.35; landscape ignores the
                    // length and uses 0.6 × unitSize.
                    outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((sizeFactor / 2 + 0.4) * unitSize * 1.35));
                } else {
                    outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((sizeFactor / 2 + 0.4) * unitSize));
                }
            } else {
                // Fixed size adjustment for landscape mode
                outputView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (unitSize * 0.4 * 1.5));
            }
        }
    }

    private void loadInterstitialAd() {
        // Called at setup and after each interstitial closes, and needs interstitialAd to have
        // been created first.
        AdRequest adReq = new AdRequest.Builder().build();
        interstitialAd.loadAd(adReq);
    }

    /**
     * Shows Deg or Rad for the current angleMode; tokens do not record the mode, so this label is
     * the only sign of it.
     */
    private void updateAngleButton() {
        Button drButton = findViewById(R.id.btn_drflag);
        if (angleMode == 'd') {
            drButton.setText(toSpanned("<small>Deg</small>"));
        } else {
            drButton.setText(toSpanned("<small>Rad</small>"));
        }
    }

    /**
     * Relabels the seven second-function keys to match the tokens tokenForButton returns for
     * inverseMode: sin, cos and tan with a superscript -1, ln as eˣ, log as 10ˣ, √ as x² and xʸ as
     * the y-th root.
     */
    private void updateInverseButtons() {
        Button sinButton = findViewById(R.id.btn_sin);
        if (inverseMode == 'y') {
            sinButton.setText(toSpanned("sin<sup><small>-1</small></sup>"));
        } else {
            sinButton.setText(toSpanned("sin"));
        }
        Button cosButton = findViewById(R.id.btn_cos);
        if (inverseMode == 'y') {
            cosButton.setText(toSpanned("cos<sup><small>-1</small></sup>"));
        } else {
            cosButton.setText(toSpanned("cos"));
        }
        Button tanButton = findViewById(R.id.btn_tan);
        if (inverseMode == 'y') {
            tanButton.setText(toSpanned("tan<sup><small>-1</small></sup>"));
        } else {
            tanButton.setText(toSpanned("tan"));
        }
        Button lnButton = findViewById(R.id.btn_ln);
        if (inverseMode == 'y') {
            lnButton.setText(toSpanned("e<sup><small>x</small></sup>"));
        } else {
            lnButton.setText(toSpanned("ln"));
        }
        Button logButton = findViewById(R.id.btn_log);
        if (inverseMode == 'y') {
            logButton.setText(toSpanned("10<sup><small>x</small></sup>"));
        } else {
            logButton.setText(toSpanned("log"));
        }
        Button sqrButton = findViewById(R.id.btn_sqrt);
        if (inverseMode == 'y') {
            sqrButton.setText(toSpanned("x<sup><small>2</small></sup>"));
        } else {
            sqrButton.setText(toSpanned("\u221a"));
        }
        Button powButton = findViewById(R.id.btn_pow);
        if (inverseMode == 'y') {
            powButton.setText(toSpanned("<sup><small>y</small></sup>\u221ax"));
        } else {
            powButton.setText(toSpanned("x<sup><small>y</small></sup>"));
        }
    }

    /**
     * Extends the ad-free period by one day from whichever is later, now or the stored end: with 5
     * hours left the new end is 29 hours away, and a missing value defaults to now, giving 24
     * hours. onCreate and onBackPressed read noad_until to skip ads and the reward offer.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        long noAdUntil = savedPrefs.getLong("noad_until", System.currentTimeMillis());
        if (System.currentTimeMillis() > noAdUntil) {
            noAdUntil = System.currentTimeMillis();
        }

        SharedPreferences.Editor editor = savedPrefs.edit();
        editor.putLong("noad_until", noAdUntil + 86400000);
        editor.commit();

        Toast.makeText(this, getString(R.string.reward_success), Toast.LENGTH_LONG).show();
    }

    /**
     * Offers copying the number in the output and pasting a number found in plain-text clipboard
     * content; both come from formatter.extractNumber, and an item with nothing to act on is drawn
     * grey and does nothing when tapped. The values are captured in final locals because the click
     * listener runs after this method returns.
     */
    private void showCopyPasteDialog() {
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Copy paste"));
        final ClipboardManager clipboard = (ClipboardManager)
                getSystemService(CLIPBOARD_SERVICE);

        String clipboardText = null;
        // Only plain-text clips are read, and only their first item.
        if (clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData clip = clipboard.getPrimaryClip();
            ClipData.Item item = clip.getItemAt(0);
            if (item.getText() != null) {
                clipboardText = item.getText().toString();
            }
        }

        String clipboardValue = "";
        if (clipboardText != null) {
            clipboardText = clipboardText.trim();
            clipboardValue = formatter.extractNumber(clipboardText);
        }

        boolean enablePaste= false;
        if (clipboardValue.length() > 0) {
            enablePaste = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String currentDisplay = formatter.extractNumber(outputView.getText().toString());
        final String pastedText = clipboardValue;
        final boolean pasteEnabled = enablePaste;
        String displaySpan = pastedText.equals("") ? "" :
                formatter.format(Double.valueOf(pastedText));

        builder.setItems(new Spanned[] {
                toSpanned(currentDisplay.equals("") ?
                        "<font color=#999999>" + getString(R.string.copy_txt, "") + "</font>" :
                        getString(R.string.copy_txt, formatter.format(Double.valueOf(currentDisplay)))),
                toSpanned((enablePaste ? "" : "<font color=#999999>")
                        + getString(R.string.paste_txt, displaySpan)
                        + (enablePaste ? "" : "</font>")) },

                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch(which) {
                            case 0:
                                // Copies the text into the clipboard
                                if (!currentDisplay.equals("")) {
                                    ClipData clip = ClipData.newPlainText("copy number on screen",
                                            formatter.format(Double.valueOf(currentDisplay)));
                                    clipboard.setPrimaryClip(clip);
                                }
                                break;

                            case 1:
                                // Pastes the text into the input queue
                                if (pasteEnabled) {
                                    // A paste acts like typing a whole number: the pending token
                                    // is committed as a digit would commit it, with × after a
                                    // constant, ')' or '!', while a partial number, a result or a
                                    // placeholder is replaced. The pasted text becomes a number
                                    // being typed, so further digits extend it.
                                    switch (lastKey) {
                                        case 'x':
                                            break;

                                        case 'c':
                                        case 'r':
                                        case ')':
                                            // Append with a times operation
                                            inputTokens.offer(currentToken);
                                            inputTokens.offer(" \u00d7 ");
                                            break;

                                        case 'u':
                                        case '(':
                                        case 'E':
                                            inputTokens.offer(currentToken);
                                            break;

                                        case 'o':
                                            // Preceded by an operator
                                            inputTokens.offer(" " + currentToken + " ");
                                            break;

                                        case 'n':
                                            break;

                                    }

                                    currentToken = pastedText;
                                    lastKey = 'n';

                                    outputView.setText(toSpanned(buildDisplayText(true)));
                                    adjustDisplayTextSize();
                                }
                                break;
                        }
                    }
        });
        builder.create().show();
    }

    /**
     * onBackPressed offers this video only once isLoaded reports true.
     */
    private void loadRewardedAd() {
        rewardedAd.loadAd(getString(R.string.gad_reward), new AdRequest.Builder().build());
    }

    /**
     * The remaining listener callbacks are required by RewardedVideoAdListener and take no action.
     */
    @Override
    public void onRewardedVideoAdClosed() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }
}
