/*
 * Computes an age that counts the lunar year of birth as 1 and adds one at each lunar new year,
 * from a birth date picked in a date dialog. showDatePickerDialog records which view was tapped
 * and opens DatePickerFragment. Its callback onDateChosen writes the date into the text field and
 * then calls calculateLunarAge, which parses that text back. calculateLunarAge moves both the
 * birth date and today back one year when they fall before that year's new-year day, which it
 * looks up in a table indexed by year, and shows yearDiff + 1 or an out-of-range message.
 */
package com.bribevan.androidapp_free;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LunarAge extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener {
    private Tracker tracker;

    //Params for the view action of this activity
    private GoogleApiClient apiClient;
    private String description;
    private String title;
    private Uri appUri;

    //Declare input and output objects
    TextView resultText;
    EditText birthDateInput;

    /**
     * Id of the view that opened the date picker; showDatePickerDialog writes it and onDateChosen
     * reads it. It is 0 until the first tap.
     */
    int selectedViewId;

    //Calculate
    public void calculateLunarAge(){
        // Set and shown only inside the try below, so a parse failure leaves the output text
        // unchanged.
        String ageResultTextHTML = "";

        //Row index is year - 1924; first column is the day of the lunar new year counted from January 1 (February days are 31 + day)
        String lunarCalendar[][] = {{"36", "pig", "rat", "Yin Water", "Yang Wood"},
                {"24", "rat", "ox", "Yang Wood", "Yin Wood"},
                {"44", "ox", "tiger", "Yin Wood", "Yang Fire"},
                {"33", "tiger", "rabbit", "Yang Fire", "Yin Fire"},
                {"23", "rabbit", "dragon", "Yin Fire", "Yang Earth"},
                {"41", "dragon", "snake", "Yang Earth", "Yin Earth"},
                {"30", "snake", "horse", "Yin Earth", "Yang Metal"},
                {"48", "horse", "goat", "Yang Metal", "Yin Metal"},
                {"37", "goat", "monkey", "Yin Metal", "Yang Water"},
                {"26", "monkey", "rooster", "Yang Water", "Yin Water"},
                {"45", "rooster", "dog", "Yin Water", "Yang Wood"},
                {"35", "dog", "pig", "Yang Wood", "Yin Wood"},
                {"24", "pig", "rat", "Yin Wood", "Yang Fire"}, //1936
                {"42", "rat", "ox", "Yang Fire", "Yin Fire"},
                {"31", "ox", "tiger" }, //1938
                {"50", "tiger", "rabbit" },
                {"39", "rabbit", "dragon" },
                {"27", "dragon", "snake" },
                {"46", "snake", "horse" },
                {"36", "horse", "goat" },
                {"25", "goat", "monkey" }, //1944
                {"44", "monkey", "rooster" },
                {"33", "rooster", "dog" },
                {"22", "dog", "pig" },
                {"41", "pig", "rat" },
                {"29", "rat", "ox" }, //1949
                {"48", "ox", "tiger" },
                {"37", "tiger", "rabbit" },
                {"27", "rabbit", "dragon"},
                {"45", "dragon", "snake" },
                {"34", "snake", "horse" }, //1954
                {"24", "horse", "goat" },
                {"43", "goat", "monkey" },
                {"31", "monkey", "rooster" },
                {"49", "rooster", "dog" },
                {"39", "dog", "pig" }, //1959
                {"28", "pig", "rat" },
                {"46", "rat", "ox" },
                {"36", "ox", "tiger" },
                {"25", "tiger", "rabbit" },
                {"44", "rabbit", "dragon" }, //1964
                {"33", "dragon", "snake" },
                {"21", "snake", "horse" },
                {"40", "horse", "goat" },
                {"30", "goat", "monkey" },
                {"48", "monkey", "rooster" }, //1969
                {"37", "rooster", "dog" },
                {"27", "dog", "pig" },
                {"46", "pig", "rat" },
                {"34", "rat", "ox" },
                {"23", "ox", "tiger" }, //1974
                {"42", "tiger", "rabbit" },
                {"31", "rabbit", "dragon" },
                {"49", "dragon", "snake" },
                {"38", "snake", "horse" },
                {"28", "horse", "goat" }, //1979
                {"47", "goat", "monkey" },
                {"36", "monkey", "rooster" },
                {"25", "rooster", "dog" },
                {"44", "dog", "pig" },
                {"33", "pig", "rat" }, //1984
                {"51", "rat", "ox" },
                {"40", "ox", "tiger" },
                {"29", "tiger", "rabbit" },
                {"48", "rabbit", "dragon" },
                {"37", "dragon", "snake" }, //1989
                {"27", "snake", "horse" },
                {"46", "horse", "goat" },
                {"35", "goat", "monkey" },
                {"23", "monkey", "rooster" },
                {"41", "rooster", "dog" }, //1994
                {"31", "dog", "pig" },
                {"50", "pig", "rat" },
                {"38", "rat", "ox" },
                {"28", "ox", "tiger" },
                {"47", "tiger", "rabbit" }, //1999
                {"36", "rabbit", "dragon" },
                {"24", "dragon", "snake" },
                {"43", "snake", "horse" },
                {"32", "horse", "goat" },
                {"22", "goat", "monkey" }, //2004
                {"40", "monkey", "rooster" },
                {"29", "rooster", "dog" },
                {"49", "dog", "pig" },
                {"38", "pig", "rat" },
                {"26", "rat", "ox" }, //2009
                {"45", "ox", "tiger" },
                {"34", "tiger", "rabbit" },
                {"23", "rabbit", "dragon" },
                {"41", "dragon", "snake" },
                {"31", "snake", "horse" }, //2014
                {"50", "horse", "goat" },
                {"39", "goat", "monkey" },
                {"28", "monkey", "rooster" },
                {"47", "rooster", "dog" },
                {"36", "dog", "pig" }, //2019
                {"25", "pig", "rat" },
                {"43", "rat", "ox" },
                {"32", "ox", "tiger" },
                {"22", "tiger", "rabbit" },
                {"41", "rabbit", "dragon" }, //2024
                {"29", "dragon", "snake" },
                {"48", "snake", "horse" },
                {"37", "horse", "goat" },
                {"26", "goat", "monkey" },
                {"44", "monkey", "rooster" }, //2029
                {"34", "rooster", "dog" },
                {"23", "dog", "pig" },
                {"42", "pig", "rat" },
                {"31", "rat", "ox" },
                {"50", "ox", "tiger" }, //2034
                {"39", "tiger", "rabbit" },
                {"28", "rabbit", "dragon" },
                {"46", "dragon", "snake" },
                {"35", "snake", "horse" },
                {"24", "horse", "goat" }, //2039
                {"43", "goat", "monkey" },
                {"32", "monkey", "rooster" },
                {"22", "rooster", "dog" },
                {"41", "dog", "pig" }}; //2043

        //Get input objects
        resultText = findViewById(R.id.textView2);
        // An empty field skips the whole calculation and leaves any earlier result on screen.
        birthDateInput = findViewById(R.id.editText);

        //Do operation
        if (birthDateInput.getText().toString().length() > 0){
            try{
                // This pattern must match the one onDateChosen writes, or parsing fails. Both use the
                // default locale.
                Date birthDateValue = new SimpleDateFormat("EEE, MMM dd yyyy").parse(birthDateInput.getText().toString());
                Calendar cal = Calendar.getInstance();
                cal.setTime(birthDateValue);
                int birthYear = cal.get(cal.YEAR);
                // Calendar.MONTH is zero-based, hence + 1, so 1 is January and 2 is February.
                int birthMonth = cal.get(cal.MONTH) + 1;
                int birthDay = cal.get(cal.DAY_OF_MONTH);
                // First year in the table; a year's row index is year − 1924.
                int startDescendYear = 1924;
                //Born before the lunar new year belongs to the previous lunar year
                int lunarBirthYear = birthYear;
                // Only January and February dates in a year the table covers are adjusted. Earlier
                // births are rejected below, and later ones keep their calendar year.
                if (birthMonth<=2 && birthYear >= startDescendYear && birthYear - startDescendYear < lunarCalendar.length){
                    if(birthMonth==1){
                        if(birthDay < Integer.parseInt(lunarCalendar[birthYear-1924][0])){
                            lunarBirthYear = birthYear-1;
                        }
                    }else if(birthMonth==2){
                        // February days are counted from January 1 to match the table: February 9
                        // becomes day 40, and if the row holds 41 the birth comes before that new
                        // year, so lunarBirthYear drops by one.
                        birthDay = birthDay+31;
                        if(birthDay < Integer.parseInt(lunarCalendar[birthYear-1924][0])){
                            lunarBirthYear = birthYear-1;
                        }
                    }
                }
                // Today's date goes through the same new-year shift, so currentYear becomes the
                // current lunar year.
                cal.setTime(new Date());
                int ageCal;
                int currentYear = cal.get(cal.YEAR);
                int currentMonth = cal.get(cal.MONTH) + 1;
                int currentDay = cal.get(cal.DAY_OF_MONTH);
                if (currentMonth<=2){
                    if (currentMonth==1) {
                        if(currentDay < Integer.parseInt(lunarCalendar[currentYear-1924][0])){
                            currentYear = currentYear-1;
                        }
                    } else if(currentMonth==2) {
                        currentDay = currentDay+31;
                        if(currentDay < Integer.parseInt(lunarCalendar[currentYear-1924][0])){
                            currentYear = currentYear-1;
                        }
                    }
                }
                int yearDiff = currentYear - lunarBirthYear;
                // The year of birth counts as 1: born in lunar year 2000 with a current lunar year
                // of 2024 gives 24 + 1 = 25.
                ageCal = yearDiff + 1;
                // The check uses the lunar birth year against the current lunar year, so a birth
                // in the same January or February before new year still passes.
                if ((birthYear >= startDescendYear) && (lunarBirthYear <= currentYear)) {
                    ageResultTextHTML =
                            "<font color=#00897b>" + getString(R.string.txt_out_lunar_age) + ": </font>" + ageCal + " " + getString(R.string.dur_years).toLowerCase();
                } else {
                    // Shown for births before 1924 or after the current lunar year, which covers
                    // future dates; the message gets 1924 and the current lunar year as arguments.
                    ageResultTextHTML =
                            "<font color=#e53935>" + String.format(getString(R.string.txt_out_year_1924), "1924", Integer.toString(currentYear))
                                    + "!</font>";
                }

                // Html.fromHtml(String, int) exists only from API 24, so older devices use the
                // one-argument form.
                if(Build.VERSION.SDK_INT >= 24){
                    resultText.setText(Html.fromHtml(ageResultTextHTML,Html.FROM_HTML_MODE_LEGACY));
                }else{
                    resultText.setText(Html.fromHtml(ageResultTextHTML));
                }
            }catch(ParseException pe){

            }
        }
    }

    //Display Date picker dialog box
    public void showDatePickerDialog(View v){
        // The id of the clicked view is stored so onDateChosen knows which field the picked date
        // belongs to. Only dp1 is handled.
        selectedViewId = v.getId();
        // Today's year, zero-based month and day go to the fragment as an int array in that order,
        // and the tag "datePicker" names the dialog in the fragment manager.
        Calendar today = Calendar.getInstance();
        DatePickerFragment.newInstance(this, new int[] {today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)}).show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateChosen(Date date){
        // The same text is parsed back by calculateLunarAge, so the date reaches the calculation
        // only through the field's text.
        String dateSelection = new SimpleDateFormat("EEE, MMM dd yyyy").format(date);
        switch(selectedViewId){
            case R.id.dp1:
                birthDateInput = findViewById(R.id.editText);
                birthDateInput.setText(dateSelection);
                break;
        }
        // Runs for any selectedViewId and recalculates from whatever the field holds, so the
        // result updates as soon as a date is picked.
        calculateLunarAge();
    }

    //View action for this activity
    public Action buildViewAction(){
        // Built again on each call from title, appUri and description, which onCreate sets before
        // onStart or onStop can run.
        Thing appObject = new Thing.Builder()
                .setName(title)
                .setUrl(appUri)
                .setDescription(description)
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(appObject)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Set up the API client and the view action params
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        title = getString(R.string.title_activity_lunar_age);
        description = "Calculate your age in Chinese calendar";
        appUri = Uri.parse("android-app://mathapp.example/mathapp/c/LunarAge");

        //Load and set user preference of language
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The saved language is applied before setContentView; when none is saved, the title is
        // left as it is.
        String languagePressed = application.loadLanguage();
        if(languagePressed!=null){
            application.setLanguage(languagePressed);
            this.setTitle(R.string.title_activity_lunar_age);
        }

        // The findViewById calls here and in calculateLunarAge need this layout, so it comes
        // before the ad lookup.
        setContentView(R.layout.activity_lunar_age);

        //Add an ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Get analytics tracker
        tracker = application.getTracker();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen is sent as a new screen view.
        tracker.setScreenName("Lunar Age");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    //Start and end the view action with the activity
    @Override
    public void onStart(){
        super.onStart();

        // Connects before starting the view action; onStop ends the action before it disconnects.
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildViewAction());
    }

    @Override
    public void onStop(){
        AppIndex.AppIndexApi.end(apiClient, buildViewAction());
        apiClient.disconnect();
        super.onStop();
    }

}
