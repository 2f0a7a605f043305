/*
 * Estimates the kilocalories burnt from a distance, a body weight and a chosen exercise, and shows
 * the figure as colored text. onCreate reads the number-format preference into formatter and fills
 * the three spinners. calculateCalBurnt, the click handler, parses, converts and displays, and its
 * position switches rely on the item order those spinners were given. The action-bar star toggles
 * this screen's simple class name in a newline-separated favorites string in shared preferences.
 * onResume hides the ad banner while a saved no-ad expiry time is still ahead.
 */
package com.bribevan.androidapp_free;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class CalorieBurnt extends AppCompatActivity{
    Spinner exerciseSpinner,distanceUnitSpinner,weightUnitSpinner;
    EditText distanceInput,weightInput;
    TextView resultView;
    NumberFormatter formatter;
    /**
     * Click handler for the calculate button. It reads both inputs, converts distance to miles and
     * weight to pounds, multiplies them by an exercise factor and writes the formatted result or
     * an error message into resultView.
     */
    public void calculateCalBurnt(View v){
        //Hide virtual keyboard
        UiUtils.hideKeyboard(this);

        // The inputs and resultView are only looked up here, so each click fetches them again
        // rather than relying on onCreate.
        exerciseSpinner=findViewById(R.id.opt_a);
        distanceUnitSpinner=findViewById(R.id.opt_d);
        weightUnitSpinner=findViewById(R.id.opt_w);
        distanceInput=findViewById(R.id.txt_d);
        weightInput=findViewById(R.id.txt_w);
        resultView=findViewById(R.id.tv_out);

        double calBurnt,distance=0,weight=0;
        boolean error=false;
        String results="";
        // Both values are parsed in one try block, so an empty or non-numeric entry in either
        // field sets error and no result is computed.
        try{
            distance=Double.parseDouble(distanceInput.getText().toString());
            weight=Double.parseDouble(weightInput.getText().toString());
        }catch(NumberFormatException e){
            error=true;
        }
        if (!error){
            // Brings distance to miles using the spinner order set in onCreate: position 1 is km,
            // 2 is m, 3 is yd. An unknown position gives a distance of zero.
            switch (distanceUnitSpinner.getSelectedItemPosition()){
                case 0://mi
                    break;
                case 1:
                    distance*=0.621371;
                    break;
                case 2:
                    distance*=0.000621371;
                    break;
                case 3:
                    distance*=0.000568182;
                    break;
                default:
                    distance=0;
            }
            double met;
            // A factor per mile per pound, chosen by position in the adapter order walking,
            // running, cycling, swimming. An unknown position gives a factor of zero.
            switch(exerciseSpinner.getSelectedItemPosition()){
                case 0://walking
                    met=0.653;
                    break;
                case 1:
                    met=0.79;
                    break;
                case 2:
                    met=0.28;
                    break;
                case 3:
                    met=2.93;
                    break;
                default:
                    met=0;
            }
            // Weight must be in pounds. Position 0 (kg) is multiplied by 2.20462, and position 1
            // is used as entered.
            switch(weightUnitSpinner.getSelectedItemPosition()){
                case 0://kg
                    weight*=2.20462;
                    break;
                case 1://lb
                    break;
                default:
                    weight=0;
            }
            // Example: walking, 2 km and 70 kg gives 1.242742 mi × 154.3234 lb × 0.653 ≈ 125.24
            // kcal.
            calBurnt=distance*weight*met;
            // formatter rounds to two decimals and must already be assigned in onCreate. The font
            // tag colors only the label.
            results = "<font color=#00897b>"+ getString(R.string.item_calories_burnt)+":</font> "+formatter.format(calBurnt,2)+ " "+getString(R.string.input_energy_kcal).toLowerCase();
        }else{
            results = "<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
        }
        // The HTML string goes through UiUtils.toSpanned so that the font color tags show as
        // styling instead of raw text.
        resultView.setText(UiUtils.toSpanned(results));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get format preference
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" preference is stored as a string, and a missing value counts as "0". Values
        // "1" and "2" pick the en-IN and US locales; "0" uses NumberFormatter's no-argument
        // constructor.
        String formatNumber = sPref.getString("format","0");
        int NUMBER_FORMAT = -1;
        switch (formatNumber) {
            case "0":
                NUMBER_FORMAT = 0;
                break;
            case "1":
                NUMBER_FORMAT = 1;
                break;
            case "2":
                NUMBER_FORMAT = 2;
                break;
        }
        switch (NUMBER_FORMAT) {
            case 0:
                formatter = new NumberFormatter();
                break;
            case 1:
                formatter = new NumberFormatter(new Locale("en","in"));
                break;
            case 2:
                formatter = new NumberFormatter(Locale.US);
                break;
        }

        // The layout has to be set before any findViewById call, so the ad and spinner setup come
        // after this line.
        setContentView(R.layout.activity_calorie_burnt);
        //Ad
        AdView mAdView = findViewById(R.id.adView);
        // The content URL is passed to the ad request as context for ad targeting on this screen.
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.setContentUrl("http://fitness-tools.example/calorie.php");
        mAdView.loadAd(adRequest.build());
        //Fabric
        Fabric.with(this, new Crashlytics());
        //Insert spinner elements
        exerciseSpinner=findViewById(R.id.opt_a);
        // The order of these labels fixes the spinner positions that calculateCalBurnt switches
        // on. Reordering them changes which factor or conversion applies.
        ArrayAdapter adapter_a = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.txt_exercise_walking), getString(R.string.txt_exercise_running), getString(R.string.txt_exercise_cycling), getString(R.string.txt_exercise_swimming)});
        adapter_a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        exerciseSpinner.setAdapter(adapter_a);
        distanceUnitSpinner=findViewById(R.id.opt_d);
        ArrayAdapter adapter_d = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.input_length_mi), getString(R.string.input_length_km), getString(R.string.input_length_m),getString(R.string.input_length_yd)});
        adapter_d.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        distanceUnitSpinner.setAdapter(adapter_d);
        weightUnitSpinner=findViewById(R.id.opt_w);
        ArrayAdapter adapter_w = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.input_weight_kg), getString(R.string.input_weight_lb)});
        adapter_w.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        weightUnitSpinner.setAdapter(adapter_w);
    }

    //Create menu in actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Favorites are stored as simple class names joined by newlines. The star icon is filled
        // only when this class's name appears as a whole entry.
        getMenuInflater().inflate(R.menu.menu_favorite,menu);
        SharedPreferences sp2 = getSharedPreferences("favorites",MODE_PRIVATE);
        String favList = sp2.getString("fav_list_debug",null);
        List<String> fList;
        String thisClass = CalorieBurnt.class.getSimpleName();
        // With no stored list, the icon stays as the menu resource defines it.
        if (favList!=null) {
            fList = Arrays.asList(favList.split("\n"));
            if (fList.contains(thisClass)) {
                menu.getItem(0).setIcon(R.drawable.baseline_star_white_24);
            } else {
                menu.getItem(0).setIcon(R.drawable.baseline_star_border_white_24);
            }
        }
        return true;
    }
    //Click item events
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toggles this screen in the favorites list, updates the icon and shows a toast, then
        // saves the list.
        if (item.getItemId()==R.id.action_fav){
            SharedPreferences sp2 = getSharedPreferences("favorites",MODE_PRIVATE);
            String favList = sp2.getString("fav_list_debug",null);
            List<String> fList;
            String thisClass = CalorieBurnt.class.getSimpleName();
            if (favList!=null) {
                fList = Arrays.asList(favList.split("\n"));
                if (fList.contains(thisClass)) {
                    //Remove from favorite
                    String newFavList="";
                    // Rebuilds the list without this class. Each kept entry gets a trailing
                    // newline, which the trim below removes.
                    for (int i=0;i<fList.size();i++){
                        if (!fList.get(i).equals(thisClass)){
                            newFavList+=fList.get(i)+"\n";
                        }
                    }
                    Toast.makeText(getApplicationContext(), getString(R.string.remove_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_border_white_24);
                    favList=newFavList;
                } else {
                    //Add to favorite
                    favList+="\n"+thisClass;
                    // The branch above appends "\n" plus the class name to the existing list, so
                    // entries stay newline-separated.
                    Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                            Toast.LENGTH_SHORT).show();
                    item.setIcon(R.drawable.baseline_star_white_24);
                }
            } else {
                //Add to favorite
                favList=thisClass;
                Toast.makeText(getApplicationContext(), getString(R.string.add_fav),
                        Toast.LENGTH_SHORT).show();
                item.setIcon(R.drawable.baseline_star_white_24);
            }
            // An emptied list is stored as null, which removes the key, so the next read returns
            // null rather than an empty string.
            if (favList.equals("")) {
                favList = null;
            }else{
                favList=favList.trim();
            }
            SharedPreferences.Editor spe = sp2.edit();
            spe.putString("fav_list_debug",favList);
            // commit writes synchronously, so the stored list is up to date before the handler
            // returns.
            spe.commit();
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        //No ad
        final double MILIS_TO_HOURS = 3600000;
        // "noad_until" holds an expiry time in epoch milliseconds, and 0 means none was saved.
        SharedPreferences spNoAd = getSharedPreferences("saved_data",MODE_PRIVATE);
        long noAdexpiredDate = spNoAd.getLong("noad_until",0);
        if (noAdexpiredDate!=0){
            // Only the sign of hLeft matters. For example, an expiry 1,800,000 ms ahead gives 0.5
            // hours, so the banner stays hidden.
            double hLeft = (noAdexpiredDate-System.currentTimeMillis())/MILIS_TO_HOURS;
            if (hLeft<0){
                findViewById(R.id.adView).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.adView).setVisibility(View.GONE);
            }
        }else{
            findViewById(R.id.adView).setVisibility(View.VISIBLE);
        }
        super.onResume();
        // Logs a content-view event named "calorie burnt" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("calorie burnt"));
    }
}
