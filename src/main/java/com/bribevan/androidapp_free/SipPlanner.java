package com.bribevan.androidapp_free;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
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

/**
 *	\brief	Calculate MAturity Value of Savings Plan
 */
public class SipPlanner extends AppCompatActivity
{
	/// Initialize variables
	EditText savingsInput;
	EditText principalInput;
	EditText rateInput;
	EditText timeInput;

	Spinner timeUnitSpinner;
	Spinner solveForSpinner;

	TextView outputView;

	NumberFormatter formatter;

	SharedPreferences savedPrefs;

	String[] savingsLabels;
	String[] durationLabels;

	int paymentIndex;
	int compoundIndex;

	/**
	 * Order must match the "solve for" spinner entries built in onResume. The field at the chosen
	 * position is hidden because it is the unknown.
	 */
	String[] fieldIds =
	{
		"txt_p",	/// 0 Solve for Future Value
		"txt_e",	/// 1 Solve for SIP 
		"ll_rate",	/// 2 Solve for Rate 
		"ll_time",	/// 3 Solve for Time Period 
	};

	int selectedFieldId = 0;
	

	/**
     *	\brief	Calculate Maturity Value of Savings Plan	
     *	\param  view
     *	\post   Display the result 
     */
	public void calculateSIP(View view) {
		/// Hide the soft keyboard 
		UiUtils.hideKeyboard(this);


		/// Textview reference for output display 
		outputView = findViewById(R.id.tv_out);

		/// Spinner reference  
		solveForSpinner = findViewById(R.id.opt_s);	/// Solve for 
		timeUnitSpinner = findViewById(R.id.opt_t);	/// Time unit

		// Periods per year for compounding. compoundIndex follows the same 0 to 5 order as
		// paymentIndex.
		double n = 4.0; 		/// Compound frequency 
		switch( compoundIndex ) {
			case 0: n = 365.0; break;	/// Daily 
			case 1: n = 52.0; break;   /// Weekly 
			case 2: n = 12.0; break;   /// Monthly 
			case 3: n = 4.0; break;    /// Quarterly 
			case 4: n = 2.0; break;    /// Semiannually 
			case 5: n = 1.0; break;    /// Annually 
			default:
				n = 12.0;  /// Monthly 	
		}

		/// Payment Frequency 
		double np = 12;
		// Payments per year. This also converts years to periods and names the duration unit.
		switch( paymentIndex ) {
			case 0: np = 365; break;	/// Days 
			case 1: np = 52; break;   /// Weekly 
			case 2: np = 12; break;   /// Monthly 
			case 3: np = 4; break;    /// Quarterly 
			case 4: np = 2; break;    /// Semiannually 
			case 5: np = 1; break;    /// Annually 
			default:
				np = 12;  /// Monthly 	
		}

		String resultString = "";

		/// Principal 
		EditText psInput = findViewById(R.id.txt_s);	
		// Unlike the other inputs, a blank or unparsable initial amount is taken as 0 and is not
		// reported as invalid.
		double ps = 0.0;	// initial value 
		try {
			ps = Double.parseDouble( psInput.getText().toString() );
		}
		catch ( NumberFormatException e ) {
			/// Do nothing 
		} 
		
		/// Check which item is selected 	
		int len = 2;			/// Length of formatted numbers 
		switch( solveForSpinner.getSelectedItemPosition() ) 
		{
			case 0:
				/// Future Value 

				/// Payments 
				savingsInput = findViewById(R.id.txt_e);	
				double ep = 0.0;	// Default value 
				boolean ep_invalid_input = false; 

				try {
					ep = Double.parseDouble( savingsInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					ep_invalid_input = true;
				}
				
				/// Interest Rate 
				rateInput = findViewById(R.id.txt_r);	
				double r = 0.0;	// Default value  
				boolean r_invalid_input = false; 

				try {
					r = Double.parseDouble( rateInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					r_invalid_input = true;
				}
				
				/// Duration
				timeInput = findViewById(R.id.txt_t);	
				double t = 0.0;	// Default value  
				boolean t_invalid_input = false; 

				try {
					t = Double.parseDouble( timeInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					t_invalid_input = true;
				}
				
				// Any blank or non-numeric field shows the error message instead of a result.
				if ( t_invalid_input || ep_invalid_input || r_invalid_input )
					resultString = "<font color=#e53935>" + getString( R.string.txt_r_invalid_input ) + "</font>"; 
				else {
					/// Calculate Future Value
					if( timeUnitSpinner.getSelectedItemPosition() == 0 ) 
						t = t * np;	/// Convert years to payment periods 

					double r1 = r/(100.0 * n);
					double r2 = n/np;

					// Converts the nominal annual rate, compounded n times a year, into the rate
					// for one payment period. For example, 12% quarterly with monthly payments
					// gives r1 = 0.03 and r2 = 4/12, so the result is 1.03^(1/3) - 1 ≈ 0.00990 per
					// month.
					r1 = (Math.pow( ( 1.0 + r1 ), r2 ) ) - 1.0;

					/// Future Value 
					double fv1 = ps * Math.pow( ( 1.0 + r1 ), t );									
					// Future value of payments made at the start of each period, hence the (1 +
					// r1) factor. The expression reduces to ep·(1+r1)·((1+r1)^t − 1)/r1. For
					// example, ep = 100, r1 = 0.01 and t = 12 give about 1280.93. At r1 = 0 it is
					// the plain sum of the deposits, ep·t.
					double fv2 = r1 == 0 ? ep * t : ep * ( 1.0 + r1*1.0 ) * ( ( 1.0 - (1.0/Math.pow( ( 1.0 + r1 ), t ) ) ) / r1 ) * Math.pow( ( 1.0 + r1 ), t );
					double fv = fv1 + fv2; 

					/// Result  
					resultString = "<font color=#00897b>" + getString( R.string.hint_future_value ) + ": </font>" + formatter.format( fv, len );
				} 

				/// Display the result 
				outputView.setText( UiUtils.toSpanned ( resultString ) );

				break;

			case 1:
				/// Savings Payment

				/// Target amount 
				principalInput = findViewById(R.id.txt_p);	
				double p = 0.0;	// Initialize with 0 
				boolean p_invalid_input = false; 

				try {
					p = Double.parseDouble( principalInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					p_invalid_input = true;
				}

				
				/// Interest Rate
				rateInput = findViewById(R.id.txt_r);		
				double r1 = 0.0;	// Default value 
				boolean r1_invalid_input = false; 

				try {
					r1 = Double.parseDouble( rateInput.getText().toString() );
				}
				catch( NumberFormatException e ) {
					r1_invalid_input = true;
				}

				
				/// Duration 
				timeInput = findViewById(R.id.txt_t);	
				double t1 = 0.0;	// Default value 
				boolean t1_invalid_input = false; 

				try {
					t1 = Double.parseDouble( timeInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					t1_invalid_input = true;
				}

				if ( p_invalid_input || r1_invalid_input || t1_invalid_input )
					resultString = "<font color=#e53935>" + getString( R.string.txt_r_invalid_input ) + "</font>"; 
				else {
					/// Calculation of periodic payment
					if( timeUnitSpinner.getSelectedItemPosition() == 0 ) 
						t1 = t1 * np;	// Convert years to payment periods 

					double r11 = r1/(100.0 * n);
					double r21 = n/np;

					r11 = (Math.pow( ( 1.0 + r11 ), r21 ) ) - 1.0;
					// Inverse of the future value formula. The target is discounted to today, the
					// initial amount ps is subtracted, and the rest is divided by the present
					// value factor of payments made at the start of each period. If ps alone
					// exceeds the discounted target, the result is negative. At r11 = 0 the factor
					// is the number of periods t1.
					double payment  = ( p/Math.pow( ( 1.0 + r11 ), t1 ) - ps )/ ( r11 == 0 ? t1 : ( 1.0 + r11*1.0 ) * ( ( 1.0 - ( 1.0 / Math.pow( (1.0 + r11 ), t1 ) ) ) / r11) );	

					/// Result  
					resultString = "<font color=#00897b>" + savingsLabels[paymentIndex] + ": </font>" + formatter.format( payment, len );	
				}
				
				/// Display the result
				outputView.setText( UiUtils.toSpanned ( resultString ) );

				break;

			case 2:
				/// Expected Return Rate

				/// Target amount 
				principalInput = findViewById(R.id.txt_p);	
				double p2 = 0.0;	// Initialize with 0 
				boolean p2_invalid_input = false; 

				try {
					p2 = Double.parseDouble( principalInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					p2_invalid_input = true;
				}

				
				/// Payment 
				savingsInput = findViewById( R.id.txt_e );	
				double ep2 = 0.0;	// Initialize with 0 
				boolean ep2_invalid_input = false; 

				try {
					ep2 = Double.parseDouble( savingsInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					ep2_invalid_input = true;
				}

				
				/// Duration 
				timeInput = findViewById(R.id.txt_t);	
				double t2 = 0.0;	// Initialize with 0 
				boolean t2_invalid_input = false; 

				try {
					t2 = Double.parseDouble( timeInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					t2_invalid_input = true;
				}

				if ( t2_invalid_input || p2_invalid_input || ep2_invalid_input )
					resultString = "<font color=#e53935>" + getString( R.string.txt_r_invalid_input ) + "</font>"; 
				else {
					/// Calculation of Expected Return Rate 
					if( timeUnitSpinner.getSelectedItemPosition() == 0 ) 
						t2 = t2 * np;	// Convert years to payment periods 

					/// Bisection algorithm 
					double c = 0.0;
					double interest_rate = 0.0;
					double a = 0.0, b = 500.0;
					double M, r_temp;
					int i = 0;

					double n2;

					// Bisection on the annual rate in percent over [0, 500]. The required payment
					// M falls as the rate rises, so the root stays between a and b.
					do {
						c = (a+b)/2; 
						r_temp = c; 
						r_temp = r_temp/(100.0 * n);

						n2 = n/np; 
						r_temp = (Math.pow( ( 1.0 + r_temp ), n2 ) ) - 1.0;

						/// Equivalent payment per period 
						M =( ( ( p2/( Math.pow( ( 1.0 + r_temp ), t2 ) ) ) - ps ) / 
								( ( 1.0 + r_temp*1.0 ) * ( ( 1.0 - ( 1.0 / Math.pow( ( 1.0 + r_temp ), t2 ) ) ) / ( r_temp ) ) ) );

						// A required payment below the actual one means the trial rate is too
						// high, so the upper bound moves down to c.
						if( M < ep2 )
							b = c;
						else
							a = c;

						// Caps the loop. A value of -1 in c marks the rate as unsolvable, and this
						// is checked below.
						if( ++i > 50 ) {
							c = -1.0;
							break;
						}
					}while( b-a > 0.001 );

					// Savings that pass the target to the cent with no return, or that miss it even
					// at 500%, have no rate in [0, 500]
					if( Math.round( ( ps + ep2 * t2 ) * 100 ) > Math.round( p2 * 100 ) || b == 500.0 )
						c = -1.0;

					interest_rate = c;
					/// Calculation Done

					/// Result  
					if( interest_rate == -1.0 ) 
						/// Can't solve for the rate 
						resultString = "<font color=#e53935>" + getString( R.string.txt_error_loan_apr ) + "</font>";
					else{
						// One more decimal place than the money amounts, because the rate is in
						// percent.
						resultString = "<font color=#00897b>" + getString( R.string.hint_expected_return_rate ) + ": </font>" + formatter.format( interest_rate, len+1 ) + "% " + getString( R.string.txt_per_annum );
					}
				}
					
				/// Display the result
				outputView.setText( UiUtils.toSpanned ( resultString ) );

				break; 

			case 3:
				/// Time Period 

				/// Target amount 
				principalInput = findViewById(R.id.txt_p);	
				double p3 = 0.0;	// Initialize with 0 
				boolean p3_invalid_input = false; 

				try {
					p3 = Double.parseDouble( principalInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					p3_invalid_input = true;
				}

				
				/// Payment 
				savingsInput = findViewById( R.id.txt_e );	
				double ep3 = 0.0;	// Initialize with 0 
				boolean ep3_invalid_input = false; 

				try {
					ep3 = Double.parseDouble( savingsInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					ep3_invalid_input = true;
				}

				
				/// Interest Rate 
				rateInput = findViewById(R.id.txt_r);	
				double r3 = 0.0;	// Initialize with 0 
				boolean r3_invalid_input = false; 

				try {
					r3 = Double.parseDouble( rateInput.getText().toString() );
				}
				catch ( NumberFormatException e ) {
					r3_invalid_input = true;
				}

				if ( p3_invalid_input || r3_invalid_input || ep3_invalid_input )
					resultString = "<font color=#e53935>" + getString( R.string.txt_r_invalid_input ) + "</font>"; 
				else {
					/// Rate per payment period
					double r1_temp = r3/(100.0 * n);
					double r2_temp = n/np;

					r1_temp = (Math.pow( ( 1.0 + r1_temp ), r2_temp ) ) - 1.0;

					/// Number of payment periods (at a rate of 0, what is left to save over one payment)
					double periods = r1_temp == 0 ? ( p3 - ps ) / ep3 : Math.log( ( p3 * r1_temp + ep3 * ( 1.0 + r1_temp*1.0 ) ) / ( ps * r1_temp + ep3 * ( 1.0 + r1_temp*1.0 ) ) ) / Math.log( 1.0 + r1_temp );

					/// Output 
					len = 0;
					// The unit is the payment frequency's duration label, so the count matches the
					// periods computed above.
					resultString = "<font color=#00897b>" + getString( R.string.hint_time_period ) + ": </font>" + formatter.format( periods, len ) + " " + durationLabels[paymentIndex].toLowerCase();
				}
					
				/// Display the result
				outputView.setText( UiUtils.toSpanned ( resultString ) );

				break; 
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedPrefs = getSharedPreferences ( "saved_data", MODE_PRIVATE );

		/// Get user pref 
		SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences( this );

		/// Get number format 
		String format = "";
		format = prefs.getString ( "format", "0" );

		// The stored format code picks the number grouping: 0 uses the default, 1 uses Indian
		// English grouping, and 2 uses US grouping.
		switch ( format ) {
			case "0":
				formatter = new NumberFormatter();
				break;

			case "1":
				Locale locale = new Locale ( "en", "in" );
				formatter = new NumberFormatter( locale );
				break;

			case "2":
				formatter = new NumberFormatter( Locale.US );
				break;

			default:	/// Unknown format: no formatter is set
				break;
		}

		/// Set up content view 
		setContentView(R.layout.activity_sip_planner);


		/// Set up the AdView
		AdView adv = findViewById( R.id.adView );

		AdRequest.Builder b = new AdRequest.Builder();
		b.setContentUrl ( "http://savings-app.example/sip-planner.php" );
		AdRequest adreq = b.build();

		adv.loadAd ( adreq );
		
		/// Set up the Crashlytics
		Fabric.with( this, new Crashlytics() );

		// Entries follow the paymentIndex order: daily, weekly, monthly, quarterly, semiannual,
		// annual.
		savingsLabels = new String[6];
		savingsLabels[0] = getString( R.string.hint_daily_savings );
		savingsLabels[1] = getString( R.string.hint_weekly_savings );
		savingsLabels[2] = getString( R.string.hint_monthly_savings );
		savingsLabels[3] = getString( R.string.hint_quarterly_savings );
		savingsLabels[4] = getString( R.string.hint_semiannual_savings );
		savingsLabels[5] = getString( R.string.hint_annual_savings );

		// Same order as savingsLabels. An entry is lowercased when it is shown as the time unit.
		durationLabels = new String[6];
		durationLabels[0] = getString( R.string.dur_days );
		durationLabels[1] = getString( R.string.dur_weeks );
		durationLabels[2] = getString( R.string.dur_months );
		durationLabels[3] = getString( R.string.dur_quarter );
		durationLabels[4] = getString( R.string.dur_6month );
		durationLabels[5] = getString( R.string.dur_years );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_favorite, menu);

		/// Retreive favorite list preference 
		SharedPreferences favPrefs = getSharedPreferences( "favorites", MODE_PRIVATE );
		// A null list leaves the star icon as set in the menu resource.
		String myListDebug = favPrefs.getString( "fav_list_debug", null );
		String fileName = SipPlanner.class.getSimpleName();

		/// Check if the calculator exists in the list 
		if ( myListDebug != null )
		{
			// The favorites list is one newline-separated string of activity class names.
			// Membership is checked by exact name.
			List<String> myFavList = Arrays.asList( myListDebug.split( "\n" ) );
			boolean fav = myFavList.contains( fileName );

			if ( fav )
				menu.getItem ( 0 ).setIcon( R.drawable.baseline_star_white_24 );
			else
				menu.getItem ( 0 ).setIcon( R.drawable.baseline_star_border_white_24 );
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem item ) 
	{
		/// Handle action bar item clicks here. 
		int id = item.getItemId();

		if ( id == R.id.action_fav ) 
		{
			SharedPreferences favPrefs = getSharedPreferences( "favorites", MODE_PRIVATE );
			String myListDebug = favPrefs.getString( "fav_list_debug", null );
			String fileName = SipPlanner.class.getSimpleName();

			if ( myListDebug != null ) 
			{
				List<String> myFavList = Arrays.asList( myListDebug.split( "\n" ) );
				boolean fav = myFavList.contains( fileName );

				if ( fav ) 			/// File exists in Favorites list. So, delete 
				{
					// Rebuilds the list without this class. Every kept entry gets a trailing
					// newline, which the trim below removes.
					String[] strfav = myListDebug.split( "\n" );
					String str = "";

					/// Delete the file from the Favorites  
					for ( int i = 0 ; i < strfav.length; i++ )
					{ 
						if ( ! ( strfav[ i ].equals( fileName ) ) )
							str += strfav[ i ] + "\n";
					}

					myListDebug = str;

					/// Display Toast 	
					Toast.makeText( getApplicationContext(), getString( R.string.remove_fav ), Toast.LENGTH_SHORT ).show();

					item.setIcon( R.drawable.baseline_star_border_white_24 );
				}
				else{										/// File not in Favorites. So, add
					// Appends with a leading separator so the existing string stays a valid
					// newline list.
					myListDebug += "\n" + fileName;

					/// Display Toast
					Toast.makeText( getApplicationContext(), getString( R.string.add_fav ), Toast.LENGTH_SHORT ).show();

					item.setIcon( R.drawable.baseline_star_white_24 );
				}	
			}
			else {			/// This is the first item added to the Favorites

				// With no stored list, this class name alone becomes the list.
				myListDebug = fileName;

				Toast.makeText( getApplicationContext(), getString( R.string.add_fav ), Toast.LENGTH_SHORT ).show();

				item.setIcon( R.drawable.baseline_star_white_24 );
			}

		   	/// Update the preference and commit  
			String str = null;
			// An emptied list is stored as null, not as an empty string. The next add then goes
			// through the first-item branch, which avoids an entry with a leading newline.
			if ( ! myListDebug.equals( "" ) )
				str = myListDebug.trim();

			SharedPreferences.Editor ed = favPrefs.edit();
			ed.putString( "fav_list_debug", str );
			// commit writes synchronously, so onCreateOptionsMenu reads the updated list the next
			// time it runs.
			ed.commit();

			return true;
		}

		return super.onOptionsItemSelected( item );
	}

	@Override
	public void onResume()
	{
		SharedPreferences apfp = getSharedPreferences ( "saved_data", MODE_PRIVATE );
		long until = apfp.getLong ( "noad_until", 0 );
		// A stored value of 0 means no ad-free period exists.
		if ( until != 0 )
		{
			/// Check until 
			double diffHours = ( ( (double)until - (double)System.currentTimeMillis() ) / 3600000.0 );
			if ( diffHours < 0.0 )
				findViewById( R.id.adView ).setVisibility( View.VISIBLE );
			else
				findViewById( R.id.adView ).setVisibility( View.GONE );
		} 
		else
			findViewById( R.id.adView ).setVisibility( View.VISIBLE );

		// Ad visibility is set before the activity resumes, so the ad view is never briefly shown
		// in the wrong state.
		super.onResume();	
					
		/// Retrieve preference of selected Annuity option 
		paymentIndex = savedPrefs.getInt ( "savings_payment", 2 );	// Monthly by default 
		compoundIndex = savedPrefs.getInt ( "savings_compound", 2 );	// Monthly by default 

		/// Update Savings Input hint
		savingsInput = findViewById(R.id.txt_e);	
		savingsInput.setHint ( savingsLabels[paymentIndex] );

		/// Update duration label 
		Spinner spinner = findViewById( R.id.opt_t );
		String[] tiTheArray;
		// For annual payments the period unit equals years, so only the years option is offered.
		// The duration spinner then has only position 0.
		if ( paymentIndex < 5 )	/// More frequent than annual
			tiTheArray = new String[] {
					getString( R.string.dur_years ),
					durationLabels[paymentIndex]
			};
		else
			tiTheArray = new String[] {
					getString( R.string.dur_years )
			};

		ArrayAdapter<String> tiSpinnerArrayAdapter = new ArrayAdapter<String>( this,
				android.R.layout.simple_spinner_item, tiTheArray );
		tiSpinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		spinner.setAdapter( tiSpinnerArrayAdapter );

		/// Solve for options 
		Spinner seSpinner = findViewById( R.id.opt_s );
		String[] theArray = {
			getString( R.string.hint_future_value ),
			savingsLabels[paymentIndex],
			getString( R.string.hint_expected_return_rate ),
			getString( R.string.hint_time_period )
		};
		ArrayAdapter<String> seSpinnerArrayAdapter = new ArrayAdapter<String>( this,
				android.R.layout.simple_spinner_item, theArray );
		seSpinnerArrayAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		seSpinner.setAdapter( seSpinnerArrayAdapter );

		seSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> parent, View view, int pos,
					long id) 
			{
				// Resolves the view id from the name at run time. Hiding one field and then
				// showing the other three keeps exactly one hidden at a time.
				selectedFieldId = getResources().getIdentifier( fieldIds[pos], 
						"id", getPackageName() );
				findViewById( selectedFieldId ).setVisibility ( View.GONE );	/// Hide this field 

				for ( int i=0; i < fieldIds.length; i++ )
				{
					if ( i != pos )
					{
						selectedFieldId = getResources().getIdentifier( fieldIds[i], 
								"id", getPackageName() );
						findViewById( selectedFieldId ).setVisibility ( View.VISIBLE ); /// Show other fields 
					}	
				}

				/// Reset the output textView 
				outputView = findViewById(R.id.tv_out);
				// Clears the old result so an answer from another mode does not stay on screen.
				outputView.setText("");

			}           

			@Override          
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}      
		});

		Answers.getInstance().logContentView( new ContentViewEvent().putContentName( "financial goal") );

	}
	
	public void showOptions ( View v )
	{
		Intent intent = new Intent ();
		intent.setClass ( this, AnnuityOptions.class );
		// Tells AnnuityOptions which screen it is for. The chosen frequencies come back through
		// saved_data and are read in onResume.
		intent.putExtra ( "for", "savings" );

		startActivity ( intent );
	}

}
