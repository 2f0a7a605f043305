/*
 * Shows the span between two dates that the user types or picks. The span appears as years, months
 * and days, as total months, as weeks plus days, and as total days. showDatePickerDialog records
 * which picker button was used in pickerId and opens a date picker; onDateChosen then writes the
 * date into the matching field and recomputes, so the two must run in that order.
 * calculateInterval parses both fields with the default date format and shows nothing until both
 * are filled and parse. The favorites menu and the no-ad check in onResume work the same way as in
 * DataStorage.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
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
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class DateInterval extends AppCompatActivity implements DatePickerFragment.OnDateChosenListener{

	EditText startField, endField;
	TextView resultView;
	CheckBox includeEndDay;
	/**
	 * Default-locale date style. The same instance formats picked dates and parses both fields, so
	 * dates written by onDateChosen parse back with it.
	 */
	DateFormat dateFormat = DateFormat.getDateInstance();
	NumberFormatter formatter;
	/**
	 * View id of the picker button last tapped, set in showDatePickerDialog and read in
	 * onDateChosen.
	 */
	int pickerId;

	@Override
	public void onDateChosen(Date date) {
		String formattedDate = dateFormat.format(date);

		// An id other than dp1 or dp2 changes no field, but the interval is still recomputed.
		switch(pickerId) {
		case R.id.dp1:
			startField = findViewById(R.id.editText);
			startField.setText(formattedDate);
			break;
		case R.id.dp2:
			endField = findViewById(R.id.editText2);
			endField.setText(formattedDate);
			break;
		}

		calculateInterval();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Same mapping as in DataStorage: "0" is the default locale, "1" en-IN and "2" US; other
        // strings match no case.
        String strformat = sharedPreferences.getString("format", "0");
        int format = -1;

        switch (strformat) {
            case "0":
                format = 0;
                break;
            case "1":
                format = 1;
                break;
            case "2":
                format = 2;
                break;
        }

        switch(format) {
            case 0: formatter = new NumberFormatter(); break;
            case 1: formatter = new NumberFormatter(new Locale("en", "in")); break;
            case 2: formatter = new NumberFormatter(Locale.US); break;
        }

		setContentView(R.layout.activity_date_interval);

		final AdView mAdView = findViewById(R.id.adView);
		AdRequest.Builder adBuilder = new AdRequest.Builder();
		adBuilder.setContentUrl("http://toolsite.example/date-interval.php");
		mAdView.loadAd(adBuilder.build());

		final Crashlytics kit = new Crashlytics();
		Fabric.with(this, kit);

		includeEndDay = findViewById(R.id.opt_d);
		// Toggling the end-day box recomputes at once.
		includeEndDay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calculateInterval();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_favorite, menu);

		//If saved in favorite list, change icon
		String source = getSharedPreferences("favorites", MODE_PRIVATE).getString("fav_list_debug", null);
		// This screen's class name is looked up in the newline-separated list to choose a filled
		// or an outline star; with no list the inflated icon stays.
		String activityName = DateInterval.class.getSimpleName();
		if(source!=null) {
			String[] item = source.split("\n");
			if(Arrays.asList(item).contains(activityName)) {
				MenuItem mi = menu.getItem(0);
				mi.setIcon(R.drawable.baseline_star_white_24);
			} else {
				MenuItem mi = menu.getItem(0);
				mi.setIcon(R.drawable.baseline_star_border_white_24);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Toggle this activity in the favorite list
		int id = item.getItemId();
		if(id == R.id.action_fav) {
			SharedPreferences sharedPref = getSharedPreferences ("favorites", MODE_PRIVATE);
			String strSavedFav = sharedPref.getString("fav_list_debug", null);
			String activityName = DateInterval.class.getSimpleName();
			// The name is removed if it is listed and appended if it is not, or a new one-name
			// list is started.
			if(strSavedFav!=null) {
				String[] item_text = strSavedFav.split("\n");
				if (Arrays.asList(item_text).contains(activityName)) { //If already in fav, remove
					String butFav = "";
					for (int i = 0; i < item_text.length; i++) {
						if (!item_text[i].equals(activityName)) { butFav += (item_text[i] + "\n"); }
					}

					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT);
					toast.show();

					item.setIcon(R.drawable.baseline_star_border_white_24);

					strSavedFav = butFav;
				} else { //If not
					strSavedFav += ("\n" + activityName);

					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
					toast.show();

					item.setIcon(R.drawable.baseline_star_white_24);
				}
			} else {
				strSavedFav = activityName;

				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT);
				toast.show();

				item.setIcon(R.drawable.baseline_star_white_24);
			}

			// Trimming removes the trailing newline left by removal, and an empty list is saved as
			// null so the key is cleared.
			if (!strSavedFav.equals("")) {
				strSavedFav = strSavedFav.trim();
			} else strSavedFav = null;

			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("fav_list_debug", strSavedFav);
			editor.commit();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		SharedPreferences sharedPref = getSharedPreferences("saved_data", MODE_PRIVATE);
		if(sharedPref.getLong("noad_until", 0) != 0) { //Not 1970
			// A stored no-ad time that has passed shows the ad, one still ahead hides it, and 0
			// (none stored) shows it.
			if(((double)(sharedPref.getLong("noad_until", 0) - System.currentTimeMillis()) / (double)(1000*60*60)) < 0) findViewById(R.id.adView).setVisibility(View.VISIBLE);
			else findViewById(R.id.adView).setVisibility(View.GONE);
		} else {
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}

		super.onResume();
		Answers.getInstance().logContentView(new ContentViewEvent().putContentName("date interval"));
	}

	public void showDatePickerDialog(View v) {
		pickerId = v.getId();
		final Calendar c = Calendar.getInstance();
		// If the field is empty or doesn't parse, parse throws before setTime runs, so the picker
		// opens on today's date.
		try {
			switch(pickerId) {
			case R.id.dp1:
				startField = findViewById(R.id.editText);
				c.setTime(dateFormat.parse(startField.getText().toString()));
				break;
			case R.id.dp2:
				endField = findViewById(R.id.editText2);
				c.setTime(dateFormat.parse(endField.getText().toString()));
				break;
				}
			}
		catch (ParseException e) {}
                
		// The month is passed 0-based, as Calendar gives it.
		DatePickerFragment d = DatePickerFragment.newInstance(this, new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)});
		d.show(this.getSupportFragmentManager(), "datePicker");
	}

	public void calculateInterval() {
		// The views are looked up afresh on each call, so the method works from both the checkbox
		// listener and onDateChosen.
		resultView = findViewById(R.id.textView2);
		startField = findViewById(R.id.editText);
		endField = findViewById(R.id.editText2);

		// Nothing changes until both fields hold text, and a ParseException from either field also
		// leaves the result as it was.
		if(startField.getText().toString().length()>0 && endField.getText().toString().length()>0) {
			try {
				Date firstDate = dateFormat.parse(startField.getText().toString());
				Calendar d1 = Calendar.getInstance();
				d1.setTime(firstDate);

				Date secondDate = dateFormat.parse(endField.getText().toString());
				Calendar d2 = Calendar.getInstance();
				d2.setTime(secondDate);

				// d1 holds the later date, d2 the earlier one
				if (d2.getTimeInMillis()>=d1.getTimeInMillis()) {
					Calendar temp = d1;
					d1 = d2;
					d2 = temp;
				}

				// Counting the end day adds one day to the later date, so the same date in both
				// fields gives 1 day.
				if(includeEndDay.isChecked())
					d1.add(Calendar.DAY_OF_MONTH, 1);

				int calYear;
				// Example: 20 Nov 2020 to 10 Feb 2021. February comes before November, so calYear
				// = 1 − 1 = 0 and calMonth = (12 − 11) + 2 = 3.
				if (d1.get(Calendar.MONTH) < d2.get(Calendar.MONTH)) { calYear = (d1.get(Calendar.YEAR) - d2.get(Calendar.YEAR)) - 1; } else { calYear = d1.get(Calendar.YEAR) - d2.get(Calendar.YEAR); }

				int calMonth;
				if (d1.get(Calendar.MONTH)<d2.get(Calendar.MONTH)) { calMonth = ((12 - (d2.get(Calendar.MONTH) + 1)) + (d1.get(Calendar.MONTH) + 1)); } else { calMonth = d1.get(Calendar.MONTH) + 1 - (d2.get(Calendar.MONTH) + 1); }

				// d1Clone is the month before d1. Borrowing days uses that month's length, so Jan
				// 31 to Mar 5 gives 0 + 5 = 5 days, since February is shorter than 31 days.
				Calendar d1Clone = (Calendar)d1.clone();
				// The day is set to 1 before the month is moved back, so 31 March doesn't become
				// 31 February and roll over into March.
				d1Clone.set(Calendar.DAY_OF_MONTH, 1);
				if (d1Clone.get(Calendar.MONTH) == 0) {
					d1Clone.set(Calendar.MONTH, 11);
					d1Clone.set(Calendar.YEAR, d1Clone.get(Calendar.YEAR) - 1);
				} else {
					d1Clone.set(Calendar.MONTH, d1Clone.get(Calendar.MONTH) - 1);
				}

				int calDay;
				// Continuing the example: 10 < 20, so calDay = (31 − 20) + 10 = 21 using January,
				// and calMonth then drops to 2, which gives 0 years 2 months 21 days.
				if (d1.get(Calendar.DAY_OF_MONTH) < d2.get(Calendar.DAY_OF_MONTH)) { calDay = Math.max(d1Clone.getActualMaximum(Calendar.DAY_OF_MONTH) - d2.get(Calendar.DAY_OF_MONTH), 0) + d1.get(Calendar.DAY_OF_MONTH); } else { calDay = d1.get(Calendar.DAY_OF_MONTH) - d2.get(Calendar.DAY_OF_MONTH); }

				if (d1.get(Calendar.DAY_OF_MONTH)<d2.get(Calendar.DAY_OF_MONTH)) { calMonth--; }
				// A month count below 0 borrows a year. For example, 20 Mar 2020 to 10 Mar 2021
				// starts at 1 year 0 months, and the day borrow makes it 0 years 11 months 18
				// days. Years below 0 are shown as 0.
				if(calMonth<0) { calYear--; calMonth = 11; }
				if(calYear<0) calYear = 0;

				String outputString = "";
				// Only the year count and the totals pass through formatter; months and days are
				// joined as plain ints. The font and br tags are turned into styled text by
				// UiUtils.toSpanned.
				outputString += ("<font color=#00897b>" + getString(R.string.item_date_interval) + ": </font>" + formatter.format(calYear) + " " + getString(R.string.dur_years).toLowerCase() + " " + calMonth + " " + getString(R.string.dur_months).toLowerCase() + " " + calDay + " " + getString(R.string.dur_days).toLowerCase() + "<br>");
				outputString += ("<font color=#26a69a>" + getString(R.string.txt_out_in_months) + ": </font>" + formatter.format(12*calYear + calMonth) + " " + getString(R.string.dur_months).toLowerCase());
				if (calDay>0) outputString += (" " + calDay + " " + getString(R.string.dur_days).toLowerCase() + "<br>");
				else outputString += "<br>";

				// The day total comes from the millisecond difference divided by 86 400 000.
				// Rounding keeps a day that a DST change shortens.
				long totalDays = Math.round((d1.getTimeInMillis() - d2.getTimeInMillis()) / (24*60*60*1000.0));
				// Integer division and remainder split the day total; for example, 45 days shows
				// as 6 weeks 3 days.
				outputString += ("<font color=#26a69a>" + getString(R.string.txt_out_in_weeks) + ": </font>" + formatter.format(totalDays / 7) + " " + getString(R.string.dur_weeks).toLowerCase());
				if (totalDays % 7>0) outputString += (" " + totalDays % 7 + " " + getString(R.string.dur_days).toLowerCase() + "<br>");
				else outputString += "<br>";
				// The total day count is formatted with formatter, like the week count.
				outputString += ("<font color=#26a69a>" + getString(R.string.txt_out_in_days) + ": </font>" + formatter.format(totalDays) + "<br>");

				resultView.setText(UiUtils.toSpanned(outputString));
			} catch (ParseException e) {
			}
		}
	}
}
