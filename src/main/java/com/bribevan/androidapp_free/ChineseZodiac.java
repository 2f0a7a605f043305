/*
 * Shows the Chinese zodiac sign and element for a date typed into a text field or chosen in a date
 * picker, and lets the user mark this screen as a favorite. showDatePickerDialog records which
 * view opened the picker and seeds it from the current text; the picker calls back into
 * onDateChosen, which writes the formatted date and then runs updateZodiac. updateZodiac parses
 * that text with the shared dateFormat, looks up the year in a fixed 1924–2043 table and renders
 * an HTML result. The favorite star reads and rewrites a newline-separated list of screen names in
 * the "favorites" preferences, and onResume hides the ad while a stored no-ad deadline lies in the
 * future.
 */
package com.bribevan.androidapp_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.fabric.sdk.android.Fabric;

/**
 * Registered as the picker's callback through DatePickerFragment.newInstance(this, ...), so the
 * picked date comes back here through onDateChosen.
 */
public class ChineseZodiac extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener{

    /**
     * Looked up again in updateZodiac before each use.
     */
    TextView resultView;
    /**
     * Looked up again wherever it is used, so it does not depend on onDateChosen or
     * showDatePickerDialog having run first.
     */
    EditText dateInput;

    /**
     * One default-locale formatter is used both to write picked dates into the field and to parse
     * them back, so text written here always parses; text typed in another pattern throws
     * ParseException.
     */
    DateFormat dateFormat = DateFormat.getDateInstance();
    /**
     * Set by showDatePickerDialog and read later in onDateChosen, so the callback knows which
     * field the picker was opened for.
     */
    int pickerViewId;

    @Override
    public void onDateChosen(Date pickedDate)
    {
        // The date is written back only for the dp1 picker; for any other id the field is left as
        // it is, but the zodiac is still recomputed from whatever text it holds.
        if(pickerViewId==R.id.dp1)
        {
            dateInput = findViewById(R.id.editText);
            dateInput.setText(dateFormat.format(pickedDate));
        }
        // Always runs, so the result tracks the field even when no text was written above.
        updateZodiac();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chinese_zodiac);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Gives the ad request a content URL describing this screen.
        adRequestBuilder.setContentUrl("http://calculator-app.example/chinese-zodiac.php");
        AdRequest adRequest = adRequestBuilder.build();
        mAdView.loadAd(adRequest);

        // Starts crash reporting once the layout and the ad are set up.
        Fabric.with(this, new Crashlytics());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_favorite, menu);

        // Same preferences file and key that onOptionsItemSelected writes, so the star matches the
        // stored list when the menu is built.
        SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("fav_list_debug", null);
        String activityName = ChineseZodiac.class.getSimpleName();

        // With no stored list the icon stays as the menu resource defines it.
        if (restoredText != null) {
            // The list is newline-separated; contains needs an exact match of the class's simple
            // name, so a line with extra spaces would not count.
            List<String> list = Arrays.asList(restoredText.split("\n"));
            if(list.contains(activityName)) {
                // Assumes the first menu item is the favorite action handled in
                // onOptionsItemSelected.
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }
            else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Toggles this screen in the favorites list: removes it if present, appends it otherwise,
        // and flips the star icon to match.
        if(item.getItemId() == R.id.action_fav) {
            SharedPreferences prefs = getSharedPreferences("favorites", Context.MODE_PRIVATE);
            String restoredText = prefs.getString("fav_list_debug", null);
            String newText;
            String activityName = ChineseZodiac.class.getSimpleName();

            if (restoredText != null)
            {
                // Split on newlines, the same separator used when entries are appended below.
                List<String> list = Arrays.asList(restoredText.split("\n"));
                if(list.contains(activityName))
                {
                    // Rebuilt from every entry except this screen's, each followed by a newline;
                    // for example "A\nChineseZodiac" becomes "A\n".
                    String newlist = "";
                    for (int i=0; i<list.size(); i++)
                    {
                        if( !list.get(i).equals(activityName) )
                        {
                            newlist += list.get(i) + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    newText = newlist;
                }
                else {
                    // Appends after a newline; for example "A" becomes "A\nChineseZodiac".
                    newText = restoredText + "\n" + activityName;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }
            else {
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
                // No list yet, so this screen's name becomes the whole list.
                newText = activityName;
            }
            // Trim drops the trailing newline left by the rebuild loop, so "A\n" is stored as "A";
            // if this screen was the only entry the result is empty and becomes null instead.
            if (!newText.equals("")) {
                newText = newText.trim();
            }
            else{
                newText = null;
            }
            SharedPreferences.Editor favEditor = prefs.edit();
            // putString with null removes the key, so an emptied list reads back as null in both
            // menu methods.
            favEditor.putString("fav_list_debug", newText);
            // commit writes synchronously, so the stored list is already updated when the next
            // menu inflation reads it.
            favEditor.commit();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences prefs = getSharedPreferences("saved_data", Context.MODE_PRIVATE);
        // Expected to be a millisecond timestamp; 0, the default when the key is missing, means no
        // ad-free period has been recorded.
        long noadUntil = prefs.getLong("noad_until", 0);
        if (noadUntil != 0)
        {
            // Time left until the deadline; negative once it has passed.
            double milisec = noadUntil - System.currentTimeMillis();
            // Converts milliseconds to hours, which does not change the sign: a deadline 7,200,000
            // ms ahead gives 2.0 and hides the ad, one 3,600,000 ms past gives -1.0 and shows it.
            double dateDiffToHours = milisec / (1000 * 60 *60);
            // Only a deadline already passed shows the ad again; a difference of exactly 0.0 still
            // hides it.
            if(dateDiffToHours < 0.0)
            {
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }
        else {
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content view for this screen each time it comes to the foreground.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("chinese zodiac"));
    }

    public void showDatePickerDialog(View v)
    {
        // Must be stored before the picker opens, because onDateChosen reads it after the user
        // picks.
        pickerViewId = v.getId();
        // Defaults to the current date whenever the field holds no parsable date.
        Calendar cal = Calendar.getInstance();

        if(pickerViewId==R.id.dp1)
        {
            dateInput=findViewById(R.id.editText);
            // On success the picker opens on the date already shown in the field; on
            // ParseException, for instance with an empty field, it keeps the current date.
            try {
                cal.setTime(dateFormat.parse(dateInput.getText().toString()));
            }
            catch (ParseException e) {
                ;
            }
        }

        // Calendar.MONTH is zero-based, so the month is passed on unchanged from the Calendar
        // rather than as 1–12.
        DatePickerFragment fragment = DatePickerFragment.newInstance(this, new int[]{cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)});
        fragment.show(getSupportFragmentManager(), "datePicker");
    }

    public void updateZodiac()
    {
        // Indexed by year minus 1924, from 1924 through 2043. Column 0 is a day number counted
        // from 1 January (January day d is d, February day d is d + 31); dates before it get
        // column 1, dates on or after it get column 2. Columns 3 and 4 are the element before and
        // after that day and are read only through the index year minus 1924 modulo 10, so only
        // rows 0 to 9 need them. Each row's column 2 must equal the next row's column 1.
        String[][] czstring = {
                {"36", getString(R.string.cz_pig), getString(R.string.cz_rat), getString(R.string.cz_el_yinwater), getString(R.string.cz_el_yangwood)},//1924
                {"24", getString(R.string.cz_rat), getString(R.string.cz_ox), getString(R.string.cz_el_yangwood), getString(R.string.cz_el_yinwood)},//1925
                {"44", getString(R.string.cz_ox), getString(R.string.cz_tiger), getString(R.string.cz_el_yinwood), getString(R.string.cz_el_yangfire)},//1926
                {"33", getString(R.string.cz_tiger), getString(R.string.cz_rabbit), getString(R.string.cz_el_yangfire), getString(R.string.cz_el_yinfire)},//1927
                {"23", getString(R.string.cz_rabbit), getString(R.string.cz_dragon), getString(R.string.cz_el_yinfire), getString(R.string.cz_el_yangearth)},//1928
                {"41", getString(R.string.cz_dragon), getString(R.string.cz_snake), getString(R.string.cz_el_yangearth), getString(R.string.cz_el_yinearth)},//1929
                {"30", getString(R.string.cz_snake), getString(R.string.cz_horse), getString(R.string.cz_el_yinearth), getString(R.string.cz_el_yangmetal)},//1930
                {"48", getString(R.string.cz_horse), getString(R.string.cz_goat), getString(R.string.cz_el_yangmetal), getString(R.string.cz_el_yinmetal)},//1931
                {"37", getString(R.string.cz_goat), getString(R.string.cz_monkey), getString(R.string.cz_el_yinmetal), getString(R.string.cz_el_yangwater)},//1932
                {"26", getString(R.string.cz_monkey), getString(R.string.cz_rooster), getString(R.string.cz_el_yangwater), getString(R.string.cz_el_yinwater)},//1933
                {"45", getString(R.string.cz_rooster), getString(R.string.cz_dog), getString(R.string.cz_el_yinwater), getString(R.string.cz_el_yangwood)},//1934
                {"35", getString(R.string.cz_dog), getString(R.string.cz_pig), getString(R.string.cz_el_yangwood), getString(R.string.cz_el_yinwood)},//1935
                {"24", getString(R.string.cz_pig), getString(R.string.cz_rat), getString(R.string.cz_el_yinwood), getString(R.string.cz_el_yangfire)},//1936
                {"42", getString(R.string.cz_rat), getString(R.string.cz_ox), getString(R.string.cz_el_yangfire), getString(R.string.cz_el_yinfire)},//1937
                {"31", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1938
                {"50", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1939
                {"39", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//1940
                {"27", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//1941
                {"46", getString(R.string.cz_snake), getString(R.string.cz_horse)},//1942
                {"36", getString(R.string.cz_horse), getString(R.string.cz_goat)},//1943
                {"25", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//1944
                {"44", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//1945
                {"33", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//1946
                {"22", getString(R.string.cz_dog), getString(R.string.cz_pig)},//1947
                {"41", getString(R.string.cz_pig), getString(R.string.cz_rat)},//1948
                {"29", getString(R.string.cz_rat), getString(R.string.cz_ox)},//1949
                {"48", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1950
                {"37", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1951
                {"27", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//1952
                {"45", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//1953
                {"34", getString(R.string.cz_snake), getString(R.string.cz_horse)},//1954
                {"24", getString(R.string.cz_horse), getString(R.string.cz_goat)},//1955
                {"43", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//1956
                {"31", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//1957
                {"49", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//1958
                {"39", getString(R.string.cz_dog), getString(R.string.cz_pig)},//1959
                {"28", getString(R.string.cz_pig), getString(R.string.cz_rat)},//1960
                {"46", getString(R.string.cz_rat), getString(R.string.cz_ox)},//1961
                {"36", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1962
                {"25", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1963
                {"44", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//1964
                {"33", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//1965
                {"21", getString(R.string.cz_snake), getString(R.string.cz_horse)},//1966
                {"40", getString(R.string.cz_horse), getString(R.string.cz_goat)},//1967
                {"30", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//1968
                {"48", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//1969
                {"37", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//1970
                {"27", getString(R.string.cz_dog), getString(R.string.cz_pig)},//1971
                {"46", getString(R.string.cz_pig), getString(R.string.cz_rat)},//1972
                {"34", getString(R.string.cz_rat), getString(R.string.cz_ox)},//1973
                {"23", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1974
                {"42", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1975
                {"31", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//1976
                {"49", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//1977
                {"38", getString(R.string.cz_snake), getString(R.string.cz_horse)},//1978
                {"28", getString(R.string.cz_horse), getString(R.string.cz_goat)},//1979
                {"47", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//1980
                {"36", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//1981
                {"25", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//1982
                {"44", getString(R.string.cz_dog), getString(R.string.cz_pig)},//1983
                {"33", getString(R.string.cz_pig), getString(R.string.cz_rat)},//1984
                {"51", getString(R.string.cz_rat), getString(R.string.cz_ox)},//1985
                {"40", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1986
                {"29", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1987
                {"48", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//1988
                {"37", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//1989
                {"27", getString(R.string.cz_snake), getString(R.string.cz_horse)},//1990
                {"46", getString(R.string.cz_horse), getString(R.string.cz_goat)},//1991
                {"35", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//1992
                {"23", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//1993
                {"41", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//1994
                {"31", getString(R.string.cz_dog), getString(R.string.cz_pig)},//1995
                {"50", getString(R.string.cz_pig), getString(R.string.cz_rat)},//1996
                {"38", getString(R.string.cz_rat), getString(R.string.cz_ox)},//1997
                {"28", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//1998
                {"47", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//1999
                {"36", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//2000
                {"24", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//2001
                {"43", getString(R.string.cz_snake), getString(R.string.cz_horse)},//2002
                {"32", getString(R.string.cz_horse), getString(R.string.cz_goat)},//2003
                {"22", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//2004
                {"40", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//2005
                {"29", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//2006
                {"49", getString(R.string.cz_dog), getString(R.string.cz_pig)},//2007
                {"38", getString(R.string.cz_pig), getString(R.string.cz_rat)},//2008
                {"26", getString(R.string.cz_rat), getString(R.string.cz_ox)},//2009
                {"45", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//2010
                {"34", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//2011
                {"23", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//2012
                {"41", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//2013
                {"31", getString(R.string.cz_snake), getString(R.string.cz_horse)},//2014
                {"50", getString(R.string.cz_horse), getString(R.string.cz_goat)},//2015
                {"39", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//2016
                {"28", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//2017
                {"47", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//2018
                {"36", getString(R.string.cz_dog), getString(R.string.cz_pig)},//2019
                {"25", getString(R.string.cz_pig), getString(R.string.cz_rat)},//2020
                {"43", getString(R.string.cz_rat), getString(R.string.cz_ox)},//2021
                {"32", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//2022
                {"22", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//2023
                {"41", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//2024
                {"29", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//2025
                {"48", getString(R.string.cz_snake), getString(R.string.cz_horse)},//2026
                {"37", getString(R.string.cz_horse), getString(R.string.cz_goat)},//2027
                {"26", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//2028
                {"44", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//2029
                {"34", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//2030
                {"23", getString(R.string.cz_dog), getString(R.string.cz_pig)},//2031
                {"42", getString(R.string.cz_pig), getString(R.string.cz_rat)},//2032
                {"31", getString(R.string.cz_rat), getString(R.string.cz_ox)},//2033
                {"50", getString(R.string.cz_ox), getString(R.string.cz_tiger)},//2034
                {"39", getString(R.string.cz_tiger), getString(R.string.cz_rabbit)},//2035
                {"28", getString(R.string.cz_rabbit), getString(R.string.cz_dragon)},//2036
                {"46", getString(R.string.cz_dragon), getString(R.string.cz_snake)},//2037
                {"35", getString(R.string.cz_snake), getString(R.string.cz_horse)},//2038
                {"24", getString(R.string.cz_horse), getString(R.string.cz_goat)},//2039
                {"43", getString(R.string.cz_goat), getString(R.string.cz_monkey)},//2040
                {"32", getString(R.string.cz_monkey), getString(R.string.cz_rooster)},//2041
                {"22", getString(R.string.cz_rooster), getString(R.string.cz_dog)},//2042
                {"41", getString(R.string.cz_dog), getString(R.string.cz_pig)},//2043
        };

        resultView = findViewById(R.id.textView2);
        dateInput = findViewById(R.id.editText);

        String resultContent=null;
        Date birthdate;

        try {
            birthdate = dateFormat.parse(dateInput.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(birthdate);

            // Calendar.MONTH is zero-based, so one is added to get 1–12.
            int y1 = cal.get(Calendar.YEAR);
            int m1 = cal.get(Calendar.MONTH) + 1;
            int d1 = cal.get(Calendar.DAY_OF_MONTH);
            String hitszodiac ="", hitszodiac2="";

            // Dates outside this span fall to the error message instead of indexing past the
            // table.
            if(y1>=1924 && y1<=2043) // 1924~2043 cz
            {
                // Row for the year; for example 1985 gives 61.
                int tmpidx=y1-1924; // idx cz
                // Elements repeat every ten years, so they are read from rows 0 to 9; 1985 gives
                // 61 % 10 = 1, the element pair stored in the 1925 row.
                int el = tmpidx % 10;
                // Only January and February can come before a row's change day; every later month
                // takes the after-change values.
                if (m1<=2) { // new year falls in Jan or Feb, compare day of year with the table
                    if(m1==1){
                        // January dates are compared by day alone; with a threshold of 24, 23
                        // January takes column 1 and 24 January column 2.
                        if(d1<Integer.parseInt(czstring[tmpidx][0]))
                            hitszodiac=czstring[tmpidx][1];
                        else
                            hitszodiac=czstring[tmpidx][2];
                    }
                    else if(m1==2){
                        // February days get 31 added to match the day count; for the 1924 row
                        // (36), 4 February gives 35 and takes column 1, while 5 February gives 36
                        // and takes column 2.
                        if(d1+31<Integer.parseInt(czstring[tmpidx][0]))
                            hitszodiac=czstring[tmpidx][1];
                        else
                            hitszodiac=czstring[tmpidx][2];
                    }
                    // Repeats the same comparison against the year's own threshold to choose
                    // between the element columns, so sign and element always switch on the same
                    // day.
                    if(m1==1){
                        if(d1<Integer.parseInt(czstring[tmpidx][0]))
                            hitszodiac2=czstring[el][3];
                        else
                            hitszodiac2=czstring[el][4];
                    }
                    else if(m1==2){
                        if(d1+31<Integer.parseInt(czstring[tmpidx][0]))
                            hitszodiac2=czstring[el][3];
                        else
                            hitszodiac2=czstring[el][4];
                    }
                }
                else{ // m>2
                    // From March on, both the sign and the element are the after-change values for
                    // the year.
                    hitszodiac = czstring[tmpidx][2];
                    hitszodiac2 = czstring[el][4];
                }
                // The sign's first letter is upper-cased; the element is inserted as the string
                // resource gives it.
                resultContent = "<font color=#00897b>" + getString(R.string.txt_out_cz_sign) + ": </font>" +
                        hitszodiac.substring(0,1).toUpperCase()+hitszodiac.substring(1,hitszodiac.length()) +
                        "<br><font color=#26a69a>" + getString(R.string.txt_out_cz_element) + ": </font>" + hitszodiac2;
            }
            else{
                // Passes the range limits as format arguments so the message and the check above
                // name the same years.
                resultContent = "<font color=#e53935>" + getString(R.string.txt_out_year_1924, "1924", "2043") + "!</font>";
            }

            // The result string holds font and br tags, so it goes through UiUtils.toSpanned
            // before display.
            resultView.setText(UiUtils.toSpanned(resultContent));
        }
        catch (ParseException e) {
            // An unparsable date skips the update, so the result view keeps its previous text.
            ;
        }
    }
}
