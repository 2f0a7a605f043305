/*
 * Converts a typed temperature between Fahrenheit, Celsius and Kelvin and shows all three at once.
 * The spinner picks the source unit at positions 0, 1 and 2 in that order, and its position is
 * kept under "temperature" in the "convPref" store. The text watcher parses the input into value,
 * and convert writes the results to the views res0, res1 and res2 in the same unit order. The menu
 * star adds or removes this screen's class name in the newline-separated "fav_list_debug" list.
 * onResume hides the banner while the "noad_until" deadline in "saved_data" lies ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Temperature extends AppCompatActivity {

    EditText inputField;
    Spinner unitSpinner;
    TextView resultView;
    /**
     * Last parsed input; it stays null until the watcher or convert(1) first sets it, so
     * convert(0) relies on one of them having run.
     */
    Double value;
    SharedPreferences convPrefs;


    public void convert(int mode){
        // With mode equal to 1 the value is read again from the input field, as happens on a unit
        // change; with 0 the value already parsed by the text watcher is used.
        if(mode==1){
            inputField = findViewById(R.id.txt_v);

            if(inputField.getText().toString().length()>0){
                try{
                    value=Double.parseDouble(inputField.getText().toString());
                }catch (NumberFormatException w){
                    value=0.0;
                }
            }else{
                value=0.0;
            }

        }

        // Result views are found by id name through getIdentifier, so the layout must define res0
        // to res2. The source unit's column gets the value unrounded, and the others are rounded
        // to two places by Math.round(x * 100) / 100.
        unitSpinner = findViewById(R.id.opt_u);
        switch (unitSpinner.getSelectedItemPosition()){

            // Fahrenheit input: 212 gives (212 - 32) * 5 / 9 = 100.0 C and (212 + 459.67) * 5 / 9
            // = 373.15 K. An input of 100 gives 37.777... C, which becomes 3778 / 100 = 37.78.
            case 0:
                for(int i=0; i<3; i++){
                    resultView = findViewById(getResources().getIdentifier("res" + i, "id", getPackageName()));
                    if (i == 0) resultView.setText(Double.toString(value));
                    else if (i == 1)
                        resultView.setText(Double.toString((double) Math.round((value - 32) * 5 / 9 * 100) / 100));
                    else if (i == 2)
                        resultView.setText(Double.toString((double) Math.round((value + 459.67) * 5 / 9 * 100) / 100));
                }

                break;
            // Celsius input: 100 gives 100 * 9 / 5 + 32 = 212.0 F and 100 + 273.15 = 373.15 K.
            case 1:
                for(int i=0; i<3; i++){
                    resultView = findViewById(getResources().getIdentifier("res" + i, "id", getPackageName()));
                    if (i == 0)
                        resultView.setText(Double.toString((double) Math.round((value * 9 / 5 + 32) * 100) / 100));
                    else if (i == 1) resultView.setText(Double.toString(value));
                    else if (i == 2)
                        resultView.setText(Double.toString((double) Math.round((value + 273.15) * 100) / 100));
                }

                break;
            // Kelvin input: 0 gives 0 * 9 / 5 - 459.67 = -459.67 F and 0 - 273.15 = -273.15 C; a
            // position outside 0 to 2 leaves the results unchanged.
            case 2:
                for(int i=0; i<3; i++){
                    resultView = findViewById(getResources().getIdentifier("res" + i, "id", getPackageName()));
                    if (i == 0)
                        resultView.setText(Double.toString((double) Math.round((value * 9 / 5 - 459.67) * 100) / 100));
                    else if (i == 1)
                        resultView.setText(Double.toString((double) Math.round((value - 273.15) * 100) / 100));
                    else if (i == 2) resultView.setText(Double.toString(value));
                }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String format = PreferenceManager.getDefaultSharedPreferences(this).getString("format","0");
        switch (format){
            case "0":
                NumberFormatter numberFormatter = new NumberFormatter();
                break;
            case "1":
                numberFormatter = new NumberFormatter(new Locale("en","in"));
                break;
            case "2":
                numberFormatter = new NumberFormatter(Locale.US);
                break;
        }

        convPrefs = getSharedPreferences("convPref",MODE_PRIVATE);

        setContentView(R.layout.activity_temperature);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .setContentUrl("http://bribevan.com/temperature-converter/")
                .build();
        mAdView.loadAd(adRequest);
        Fabric.with(this, new Crashlytics());

        Spinner sp = findViewById(R.id.opt_u);
        // The order of these labels fixes the positions that convert switches on.
        String[] fromlist ={getString(R.string.input_temp_f),getString(R.string.input_temp_c), getString(R.string.input_temp_k)};
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, fromlist);
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adp);

        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A unit change reads the field again through convert(1), then stores the position
                // so the next launch starts with the same unit.
                convert(1);
                SharedPreferences.Editor editor = convPrefs.edit();
                editor.putInt("temperature", position);
                editor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restores the saved source unit, with Fahrenheit at position 0 when none is stored; the
        // listener is already set, so the restored selection is handled by it.
        sp.setSelection(convPrefs.getInt("temperature",0));

        inputField = findViewById(R.id.txt_v);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reset first, so empty text, a lone "-" or "." typed as the start of a number,
                // and unparsable text all convert as 0.
                value = 0.0;
                if ((s.toString().length() > 0)&& !s.toString().equals("-") && !s.toString().equals(".")) {
                    try {
                        value = Double.parseDouble(inputField.getText().toString());
                    } catch (NumberFormatException e) {
                        value = 0.0;
                    }
                }
                convert(0);
            }
        });



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_favorite, menu);
        SharedPreferences favs =getSharedPreferences("favorites", MODE_PRIVATE);
        // Favorites are one string of class names separated by newlines; when none is stored, the
        // icon keeps the one from the menu resource.
        String fav_list = favs.getString("fav_list_debug",null);
        String menu_item = Temperature.class.getSimpleName();

        if(fav_list!=null){
            List<String> myList = Arrays.asList(fav_list.split("\n"));
            if(myList.contains(menu_item)){
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            }else{
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_fav) {
            SharedPreferences favs = getSharedPreferences("favorites", MODE_PRIVATE);
            String fav_list = favs.getString("fav_list_debug", null);

            String menu_item = Temperature.class.getSimpleName();

            if(fav_list!=null){
                List<String> myList = Arrays.asList(fav_list.split("\n"));
                if(myList.contains(menu_item)) {
                    // Removal rebuilds the list without this name, adding a newline after each
                    // kept entry: "Basic\nTemperature" becomes "Basic\n", which the trim below
                    // turns into "Basic".
                    String[] myStrArray = fav_list.split("\n");
                    fav_list = "";
                    for(int i = 0; i< myStrArray.length; i++){
                        if(!myStrArray[i].equals(menu_item)){
                            fav_list += myStrArray[i] + "\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);


                }
                else{
                    // Adding appends after a newline, so "Basic" becomes "Basic\nTemperature".
                    fav_list += "\n"+menu_item;
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            }else{
                fav_list = menu_item;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // Trim drops the trailing newline left by removal. An emptied list is stored as null,
            // which putString treats as removing the key, so the next read finds no favorites.
            if(!fav_list.equals(""))fav_list=fav_list.trim();
            else fav_list=null;
            SharedPreferences.Editor favsEditor = favs.edit();
            favsEditor.putString("fav_list_debug",fav_list);
            favsEditor.commit();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        SharedPreferences mygatahume =getSharedPreferences("saved_data", MODE_PRIVATE);
        long muddet = mygatahume.getLong("noad_until",0);
        // A deadline of 0 means no reward was ever stored, and the banner shows. Otherwise only
        // the sign of the time left matters: the banner stays hidden up to and including the
        // deadline instant and returns once it has passed.
        if(muddet!=0){
            if((muddet - System.currentTimeMillis())/(double)(1000*60*60)<0)
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            else  findViewById(R.id.adView).setVisibility(View.GONE);

        }else{
            findViewById(R.id.adView).setVisibility(View.VISIBLE);

        }
        super.onResume();
        // Logs a content view named "temperature" each time the screen returns to the front.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("temperature"));

    }

}
