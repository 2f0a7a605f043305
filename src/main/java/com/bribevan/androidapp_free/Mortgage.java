/*
 * Android activity for a loan calculator. It solves for one of four values: loan amount, periodic
 * payment, annual rate or term. It works these out from the other three, using a compounding
 * frequency and a payment frequency read from preferences. onCreate picks the number format, loads
 * the ad and builds the name arrays. onResume then reads the two frequency indices, rebuilds both
 * spinners, and hooks the solve-for spinner so the field being solved is hidden. calculateEMI
 * turns the nominal annual rate into a rate per payment and applies annuity formulas.
 * generateSchedule hands the raw inputs to LoanSchedule, and the options menu toggles this screen
 * in a newline-separated favorites list.
 */
package com.bribevan.androidapp_free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Mortgage extends AppCompatActivity {
	/**
	 * Both indices run 0..5 in the order daily, weekly, monthly, quarterly, semiannual, annual.
	 * They are loaded in onResume with 2 (monthly) as the default, and the switches send any other
	 * value to monthly.
	 */
	int compoundIndex, paymentIndex;
	/**
	 * Built in onCreate in the same frequency order, so paymentIndex picks both the payment label
	 * and the matching period unit.
	 */
	String[] paymentNames;
	String[] durationNames;

	/* view ids shown or hidden depending on what is calculated */
	String[] fieldIds = {"txt_p", "txt_e", "ll_rate", "ll_time"};
	/**
	 * Re-fetched with findViewById on every call, so these hold whatever the last handler looked
	 * up.
	 */
	EditText principalField, emiField, rateField, termField;
	TextView outputView;
	Spinner termSpinner, typeSpinner;
	/**
	 * Scratch value in the spinner listener; after the loop it holds the id of the last field made
	 * visible, not the hidden one.
	 */
	int hiddenFieldId = 0;

	/**
	 * Only the "format" preference values "0", "1" and "2" assign a formatter; every result string
	 * goes through it.
	 */
	NumberFormatter formatter;

	/**
	 * The "saved_data" file, read in onResume for the loan_payment and loan_compound indices.
	 */
	SharedPreferences prefs;

	/**
	 * Button handler. It maps the two indices to m_c (compoundings per year) and nop (payments per
	 * year), then branches on the solve-for spinner. Every branch converts the annual rate r to a
	 * per-payment rate i = (1 + r/m_c)^(m_c/nop) - 1; for example, 12% compounded monthly with
	 * monthly payments gives 1.01^1 - 1 = 0.01.
	 */
	public void calculateEMI(View v) {

		UiUtils.hideKeyboard(Mortgage.this);

		outputView = findViewById(R.id.tv_out);
		termSpinner = findViewById(R.id.opt_t);
		typeSpinner = findViewById(R.id.opt_s);

		/* compound frequency (m_c) */
		double m_c = 0.0;
		int nop;

		switch (compoundIndex) {
			case 0:
				m_c = 365.0;
				break;
			case 1:
				m_c = 52.0;
				break;
			case 2:
				m_c = 12.0;
				break;
			case 3:
				m_c = 4.0;
				break;
			case 4:
				m_c = 2.0;
				break;
			case 5:
				m_c = 1.0;
				break;
			default:
				m_c = 12.0;
				break;
		}

		/* number of payments in a year (depends on payment frequency) */
		switch (paymentIndex) {
			case 0:
				nop = 365;
				break;
			case 1:
				nop = 52;
				break;
			case 2:
				nop = 12;
				break;
			case 3:
				nop = 4;
				break;
			case 4:
				nop = 2;
				break;
			case 5:
				nop = 1;
				break;
			default:
				nop = 12;
				break;
		}

		// Positions follow the solve-for list built in onResume: 0 loan amount, 1 payment, 2 rate,
		// 3 term. The case bodies share one switch scope, so p and isValidInput, declared in case
		// 3, are reassigned without declaration in cases 2 and 1. Case 0 is braced and has its own
		// copies.
		switch (typeSpinner.getSelectedItemPosition()) {

			/* loan amount = ? */
			case 0: {
				double emi = 0.0;
				double rn = 0.0;
				double nper = 0.0;

				emiField = findViewById(R.id.txt_e);
				rateField = findViewById(R.id.txt_r);
				termField = findViewById(R.id.txt_t);

				boolean isValidInput = true;

				// check if user input is valid
				try {
					// An empty or non-numeric field throws NumberFormatException here, which turns
					// the whole calculation into the invalid-input message.
					emi = Double.parseDouble(emiField.getText().toString());
					rn = Double.parseDouble(rateField.getText().toString());
					nper = Double.parseDouble(termField.getText().toString());
				} catch (NumberFormatException exc) {
					isValidInput = false;
				}

				if (isValidInput) {

					// Term-unit position 0 is always years, so the term is scaled to payment
					// periods; for example, 30 years paid monthly becomes 360. Position 1 means
					// the term is already in periods.
					if (termSpinner.getSelectedItemPosition() == 0) {
						nper = nper * nop;
					}

					double r = rn / 100.0;
					double m = r / m_c + 1.0;
					double interest = Math.pow(m, m_c / nop) - 1.0;

					// Evaluates to 1 for any finite interest, so it leaves the product unchanged.
					double e_x = 1 + (interest * 0.0);
					// A rate of 0 makes interest 0, and the factor is then nper, so the loan is the
					// plain emi * nper.
					double denom1 = interest == 0 ? nper : (Math.pow(interest + 1.0, nper) - 1.0) / interest;

					// Present value of nper equal payments: E * ((1+i)^n - 1) / i / (1+i)^n. For E
					// = 100, i = 0.01 and n = 12, the factor is 12.6825 / 1.126825 = 11.2551,
					// giving about 1125.51.
					double loanAmount = (emi * e_x * denom1 + 0) / Math.pow(interest + 1.0, nper);

					String result = "<font color=" + "#00897b" + ">" + getResources().getString(R.string.txt_loan_amount) + ": "
							+ "</font>" + formatter.format(loanAmount, 2);
					outputView.setText(UiUtils.toSpanned(result));
				} else {
					outputView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>"));
				}

				break;
			}

			/* time period = ? */
			case 3:
				double p = 0.0;

				principalField = findViewById(R.id.txt_p);
				emiField = findViewById(R.id.txt_e);
				rateField = findViewById(R.id.txt_r);

				boolean isValidInput = true;

				// check if user input is valid
				try {
					// These parses only test the input; the values are parsed again after the
					// check. This branch never reads the term-unit spinner.
					p = Double.parseDouble(principalField.getText().toString());
					double em = Double.parseDouble(emiField.getText().toString());
					double r = Double.parseDouble(rateField.getText().toString());
				} catch (NumberFormatException exc) {
					isValidInput = false;
				}

				if (isValidInput) {

					double pAmount, emi, rate;
					pAmount = Double.parseDouble(principalField.getText().toString());
					emi = Double.parseDouble(emiField.getText().toString());
					rate = Double.parseDouble(rateField.getText().toString());

					double r = rate / 100.0;
					double m = r / m_c + 1.0;
					double interest = Math.pow(m, m_c / nop) - 1.0;
					double interestPerDurationOfPayment = interest;

					double e_x;

					e_x = emi * (1 + (interestPerDurationOfPayment * 0.0));

					// Term solves E = P*i / (1 - (1+i)^-n) for n, so n = ln(E / (E - P*i)) /
					// ln(1+i).
					double ratio = (e_x - interest * 0.0) / (e_x - pAmount * interest);

					// When the payment is at or below the interest on the principal (E <= P*i),
					// the ratio is not positive, so the loan never gets paid off. A zero rate gives
					// a ratio of 1 and takes the plain P / E periods below.
					if (ratio <= 0.0) {
						outputView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_forever) + "</font>"));
					} else {
						// For P = 1000, E = 100 and i = 0.01, the ratio is 100 / 90 = 1.1111, and
						// n = 0.10536 / 0.00995, about 10.59. It is shown with no decimals.
						double n = interest == 0 ? pAmount / emi : Math.log(ratio) / Math.log(1.0 + interest);

						String result = "<font color=" + "#00897b" + ">" + getString(R.string.hint_time_period) + ": "
								+ "</font>" + formatter.format(n, 0) + " " + durationNames[paymentIndex].toLowerCase();
						outputView.setText(UiUtils.toSpanned(result));
					}
				} else {
					outputView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>"));
				}

				break;

			/* rate = ? */
			case 2:
				double e = 0.0;

				emiField = findViewById(R.id.txt_e);
				principalField = findViewById(R.id.txt_p);
				termField = findViewById(R.id.txt_t);

				isValidInput = true;

				// check if user input is valid
				try {
					p = Double.parseDouble(principalField.getText().toString());
					e = Double.parseDouble(emiField.getText().toString());
					double t = Double.parseDouble(termField.getText().toString());
				} catch (NumberFormatException exc) {
					isValidInput = false;
				}

				if (isValidInput) {

					double pAmount, time;
					pAmount = Double.parseDouble(principalField.getText().toString());
					e = Double.parseDouble(emiField.getText().toString());
					time = Double.parseDouble(termField.getText().toString());

					if (termSpinner.getSelectedItemPosition() == 0) {
						time = time * nop;
					}

					// The annual rate is searched by bisection between 0% and 500%. A payment that
					// needs a rate above 500%, or one below principal / periods to the cent (a rate
					// below 0%), has no solution in that range and shows the error.
					double rMax = 500.0;
					double rMin = 0.0;
					double iota = (rMax + rMin) / 2.0;
					int counter = 0;
					boolean hasSol = true;

					double accr = 0.001;

					// bi-section
					while ((rMax - rMin) > accr) {
						// The midpoint is always above 0 because rMax stays positive, so the
						// division by interest needs no zero-rate guard here.
						iota = (rMax + rMin) / 2.0;

						double intRate = iota;

						double m = intRate / 100.0;
						double z = m / m_c + 1.0;
						double interest = Math.pow(z, m_c / nop) - 1.0;
						double interestPerDurationOfPayment = interest;

						double p_x;
						double e_x;
						double n_x;

						double denom1;

						p_x = pAmount - 0;
						p_x *= Math.pow(interest + 1.0, time);

						e_x = 1 + (interestPerDurationOfPayment * 0.0);

						denom1 = (Math.pow(interest + 1.0, time) - 1.0) / interest;
						n_x = denom1 * e_x;

						// Payment at the trial rate: P(1+i)^n divided by the future-value factor
						// ((1+i)^n - 1)/i.
						double eqn = (p_x - 0) / n_x;

						if (eqn > e) {
							rMax = iota;
						} else {
							rMin = iota;
						}

						counter++;
						if (counter > 50) {
							hasSol = false;
							break;
						}
					}
					if (e < Math.floor(pAmount / time * 100) / 100.0 || rMax == 500.0) {
						hasSol = false;
					}

					String result;
					if (hasSol) {
						// The reported rate is the last midpoint tried, which lies within 0.001
						// percentage points of the final bracket.
						result = "<font color=" + "#00897b" + ">" + getString(R.string.hint_interest_rate) + ": "
								+ "</font>" + formatter.format(iota, 3) + "% " + getString(R.string.txt_per_annum);
					} else {
						result = "<font color=" + "#e53935" + ">" + getString(R.string.txt_error_loan_apr) + "</font>";
					}
					outputView.setText(UiUtils.toSpanned(result));

				} else {
					outputView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>"));
				}

				break;

			/* payment = ? */
			case 1:
				p = 0.0;
				double rn = 0.0;
				double nper = 0.0;

				principalField = findViewById(R.id.txt_p);
				rateField = findViewById(R.id.txt_r);
				termField = findViewById(R.id.txt_t);

				isValidInput = true;

				// check if user input is valid
				try {
					p = Double.parseDouble(principalField.getText().toString());
					rn = Double.parseDouble(rateField.getText().toString());
					nper = Double.parseDouble(termField.getText().toString());
				} catch (NumberFormatException exc) {
					isValidInput = false;
				}

				if (isValidInput) {

					if (termSpinner.getSelectedItemPosition() == 0) {
						nper = nper * nop;
					}

					double r = rn / 100.0;
					double m = r / m_c + 1.0;
					double interest = Math.pow(m, m_c / nop) - 1.0;
					double interestPerDurationOfPayment = interest;

					double p_x;
					double e_x;
					double n_x;

					// Same annuity payment as the rate search: P(1+i)^n / (((1+i)^n - 1)/i), which
					// equals P*i / (1 - (1+i)^-n).
					p_x = p - 0;
					p_x *= Math.pow(interest + 1.0, nper);

					e_x = 1 + (interestPerDurationOfPayment * 0.0);

					// At a rate of 0 the factor is nper, so the payment is p / nper.
					double denom1 = interest == 0 ? nper : (Math.pow(interest + 1.0, nper) - 1.0) / interest;
					n_x = denom1 * e_x;

					// For P = 1000, i = 0.01 and n = 12: 1000 * 1.126825 / 12.6825 = 88.85.
					double eqn = (p_x - 0) / n_x;

					// Total interest is all payments minus principal; for the example above, 88.85
					// * 12 - 1000 = 66.19.
					double pInterest = eqn * nper - p;
					String paymentLine = "<font color=" + "#00897b" + ">" + paymentNames[paymentIndex] + ": " + "</font>" + formatter.format(eqn, 2);
					String interestLine = "<font color=" + "#00897b" + ">" + getString(R.string.txt_r_interest) + ": " + "</font>" + formatter.format(pInterest, 2);
					String result = paymentLine + "<br>" + interestLine;

					outputView.setText(UiUtils.toSpanned(result));

					// The schedule button appears only after a valid payment result. It is hidden
					// again on invalid input and whenever the solve-for selection changes.
					findViewById(R.id.btn_amortize).setVisibility(View.VISIBLE);

				} else {
					outputView.setText(UiUtils.toSpanned("<font color=#e53935>" + getString(R.string.txt_r_invalid_input) + "</font>"));
					findViewById(R.id.btn_amortize).setVisibility(View.GONE);
				}

				break;
		}

	}

	/**
	 * Passes the raw principal, rate and term to LoanSchedule with the term-unit selection, so the
	 * conversion from years to periods happens there. Empty or non-numeric fields, such as ".",
	 * show the invalid-input message.
	 */
	public void generateSchedule(View v) {

		/* compound frequency (m_c) */
		double m_c = 0.0;
		// Same frequency mapping as calculateEMI; it is repeated here so the schedule does not
		// depend on a prior calculation.
		int nop;

		switch (compoundIndex) {
			case 0:
				m_c = 365.0;
				break;
			case 1:
				m_c = 52.0;
				break;
			case 2:
				m_c = 12.0;
				break;
			case 3:
				m_c = 4.0;
				break;
			case 4:
				m_c = 2.0;
				break;
			case 5:
				m_c = 1.0;
				break;
			default:
				m_c = 12.0;
				break;
		}

		/* number of payments in a year (depends on payment frequency) */
		switch (paymentIndex) {
			case 0:
				nop = 365;
				break;
			case 1:
				nop = 52;
				break;
			case 2:
				nop = 12;
				break;
			case 3:
				nop = 4;
				break;
			case 4:
				nop = 2;
				break;
			case 5:
				nop = 1;
				break;
			default:
				nop = 12;
				break;
		}

		principalField = findViewById(R.id.txt_p);
		rateField = findViewById(R.id.txt_r);
		termField = findViewById(R.id.txt_t);

		outputView = findViewById(R.id.tv_out);
		termSpinner = findViewById(R.id.opt_t);

		double p = 0.0, rate = 0.0, time = 0.0;
		boolean isValidInput = true;

		// check if user input is valid
		try {
			p = Double.parseDouble(principalField.getText().toString());
			rate = Double.parseDouble(rateField.getText().toString());
			time = Double.parseDouble(termField.getText().toString());
		} catch (NumberFormatException exc) {
			isValidInput = false;
		}

		if (isValidInput && principalField.getText().toString().length() > 0 &&
			rateField.getText().toString().length() > 0 &&
				termField.getText().toString().length() > 0) {

			Intent i = new Intent(this, LoanSchedule.class);

			// Extras go out under short keys, which the receiving activity has to read under the
			// same names. Per the method comment, the term goes unconverted with its unit
			// position, and the solve-for spinner is not consulted.
			i.putExtra("n", nop);
			i.putExtra("f", m_c);
			i.putExtra("r", rate);
			i.putExtra("t", time);
			i.putExtra("p", p);
			i.putExtra("t_opt", termSpinner.getSelectedItemPosition());

			startActivity(i);

		} else {
			// Plain text without font markup, unlike the messages in calculateEMI.
			outputView.setText(getString(R.string.txt_r_invalid_input));
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept in a field because onResume reads the frequency indices from it.
		prefs = getSharedPreferences("saved_data", Activity.MODE_PRIVATE);

		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing "format" preference defaults to "0", the locale-default formatter.
		String val = sprefs.getString("format", "0");

		int format = -1;
		switch (val) {
			case "0":
				format = 0;
				break;
			case "1":
				format = 1;
				break;
			case "2":
				format = 2;
				break;
			default:
				break;
		}

		switch (format) {
			case 0:
				//locale default
				formatter = new NumberFormatter();
				break;
			case 1:
				//indian
				formatter = new NumberFormatter(new Locale("en", "in"));
				break;
			case 2:
				//U.S.A.
				formatter = new NumberFormatter(Locale.US);
				break;
		}

		// The layout must be set before the ad view and other views can be found.
		setContentView(R.layout.activity_mortgage);

		//Google ads
		AdView mAdView = this.findViewById(R.id.adView);
		AdRequest.Builder adB = new AdRequest.Builder();
		adB.setContentUrl("http://ads.example/mileage-calculator/");
		AdRequest adRequest = adB.build();
		mAdView.loadAd(adRequest);
		Fabric.with(this, new Crashlytics());

		// Order must match the frequency index order used in the switches, since both arrays are
		// indexed by paymentIndex.
		paymentNames = new String[]{
				getString(R.string.hint_daily_payment),
				getString(R.string.hint_weekly_payment),
				getString(R.string.hint_monthly_payment),
				getString(R.string.hint_quarterly_payment),
				getString(R.string.hint_semiannual_payment),
				getString(R.string.hint_annual_payment)
		};

		durationNames = new String[]{
				getString(R.string.dur_days),
				getString(R.string.dur_weeks),
				getString(R.string.dur_months),
				getString(R.string.dur_quarter),
				getString(R.string.dur_6month),
				getString(R.string.dur_years)
		};

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_favorite, menu);

		SharedPreferences sp1 = getSharedPreferences("favorites", Activity.MODE_PRIVATE);
		// Favorites are stored as simple class names joined by "\n". With nothing stored, the icon
		// stays as the menu resource sets it.
		String fav_list = sp1.getString("fav_list_debug", null);
		String thisClass = Mortgage.class.getSimpleName();

		if (fav_list != null) {
			List<String> list = Arrays.asList(fav_list.split("\n"));
			boolean inList = list.contains(thisClass);

			if (inList) {
				menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
			} else {
				menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_fav) {
			SharedPreferences sp1 = getSharedPreferences("favorites", Activity.MODE_PRIVATE);
			String fav_list = sp1.getString("fav_list_debug", null);
			String thisClass = Mortgage.class.getSimpleName();

			// Toggles this class in the list. Removing rebuilds it from every other entry plus
			// "\n", and the trim below drops the trailing newline; for example,
			// "Mortgage\nSavings" becomes "Savings\n" and then "Savings". Adding appends "\n" and
			// the name, or starts the list with the name alone.
			String fav_list_new = "";
			if (fav_list != null) {
				List<String> list = Arrays.asList(fav_list.split("\n"));

				boolean inList = list.contains(thisClass);

				if (inList) {
					/* remove from fav */
					// trim the list

					// operate one by one to remove extra "\n"
					for (int i = 0; i < list.size(); i++) {
						if (!list.get(i).equals(thisClass)) {
							fav_list_new += list.get(i) + "\n";
						}
					}

					Toast.makeText(getApplicationContext(), getString(R.string.remove_fav), Toast.LENGTH_SHORT).show();
					item.setIcon(R.drawable.baseline_star_border_white_24);
				} else {
					/* add to fav */
					fav_list += "\n" + thisClass;
					fav_list_new = fav_list;

					Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
					item.setIcon(R.drawable.baseline_star_white_24);
				}
			} else {
				/* add to fav */
				fav_list_new = thisClass;
				Toast.makeText(getApplicationContext(), getString(R.string.add_fav), Toast.LENGTH_SHORT).show();
				item.setIcon(R.drawable.baseline_star_white_24);
			}

			// An empty list is stored as null, which makes the editor remove the key, so the next
			// read sees no list.
			if (fav_list_new.equals("")) {
				fav_list_new = null;
			} else {
				fav_list_new = fav_list_new.trim();
			}

			// persist the fav_list data
			SharedPreferences.Editor edit = sp1.edit();
			edit.putString("fav_list_debug", fav_list_new);
			// commit writes synchronously before the handler returns.
			edit.commit();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {

		// ads free upto?
		SharedPreferences prefsNoAd = getSharedPreferences("saved_data", 0);
		// noad_until is a millisecond timestamp; ads stay hidden until the current time passes it,
		// and 0 means no ad-free period.
		long noAdDate = prefsNoAd.getLong("noad_until", 0);

		if (noAdDate != 0) {
			double diff = noAdDate - System.currentTimeMillis();
			double diffHours = diff / 3600000.0;

			if (diffHours < 0) {
				findViewById(R.id.adView).setVisibility(View.VISIBLE);

			} else {
				findViewById(R.id.adView).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.adView).setVisibility(View.VISIBLE);
		}

		super.onResume();

		// Reading the indices on every resume rather than once in onCreate means stored changes
		// take effect each time the activity returns to the foreground.
		paymentIndex = prefs.getInt("loan_payment", 2);
		compoundIndex = prefs.getInt("loan_compound", 2);

		emiField = findViewById(R.id.txt_e);
		emiField.setHint(paymentNames[paymentIndex]);

		/* term spinner */
		Spinner termUnits = findViewById(R.id.opt_t);
		// Create an ArrayAdapter using the string array and a default spinner layout
		String[] termUnitArray = (paymentIndex < 5) ?
				new String[]{getString(R.string.dur_years), durationNames[paymentIndex]} :
				new String[]{getString(R.string.dur_years)};

		ArrayAdapter<CharSequence> timeAdapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, termUnitArray);
		// Specify the layout to use when the list of choices appears
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		termUnits.setAdapter(timeAdapter);

		/* dropdown options to choose what to calculate */
		Spinner solveForSpinner = findViewById(R.id.opt_s);
		// This order defines the solve-for positions that calculateEMI switches on and that index
		// fieldIds.
		String[] predefinedFieldArray = {
				getString(R.string.txt_loan_amount),
				paymentNames[paymentIndex],
				getString(R.string.hint_interest_rate),
				getString(R.string.hint_time_period)
		};

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				android.R.layout.simple_spinner_item, predefinedFieldArray);
		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		solveForSpinner.setAdapter(adapter);

		// Payment is the default mode.
		solveForSpinner.setSelection(1);


		solveForSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
									   View view, int position, long id) {

				// hide the field of the value being calculated, show the others
				hiddenFieldId = getResources().getIdentifier(fieldIds[position], "id",
						getPackageName());

				findViewById(hiddenFieldId).setVisibility(View.GONE);

				for (int i = 0; i < fieldIds.length; i++) {

					if (i != position) {
						hiddenFieldId = getResources().getIdentifier(fieldIds[i], "id",
								getPackageName());
						findViewById(hiddenFieldId).setVisibility(View.VISIBLE);
					}
				}

				// Changing mode clears the old result and hides the schedule button, which is
				// valid only after a payment calculation.
				findViewById(R.id.btn_amortize).setVisibility(View.GONE);

				outputView = findViewById(R.id.tv_out);
				outputView.setText("");
			}


			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Logged on every resume, not once per launch.
		Answers.getInstance().logContentView(new ContentViewEvent()
				.putContentName("loan calc"));

	}

	/**
	 * Opens the frequency options screen for loans; onResume applies the saved indices when this
	 * activity comes back.
	 */
	public void showOptions(View v) {
		Intent i = new Intent(this, AnnuityOptions.class);
		i.putExtra("for", "loan");
		startActivity(i);
	}

}
