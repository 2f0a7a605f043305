/*
 * Estimates daily calorie needs from age, sex, height, weight and a lifestyle level, entered in
 * either metric or imperial units. onCreate reads the number-format preference into formatter,
 * fills the sex and lifestyle spinners, and sets up a radio-group listener that shows one unit
 * input panel at a time. calculateCalIntake, the click handler, uses the checked radio button to
 * pick which input fields to parse. It converts imperial values to centimetres and kilograms,
 * applies one linear formula and a lifestyle multiplier, and renders colored text. The favorites
 * star and the no-ad banner check work with the same shared-preference keys that the other
 * calculator screens use.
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
import android.widget.RadioGroup;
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

public class CalorieIntake extends AppCompatActivity {
    Spinner sexSpinner,lifestyleSpinner;
    EditText ageInput,heightInput,weightInput,heightFeetInput,
             heightInchesInput,weightPoundsInput;
    RadioGroup unitRadioGroup;
    TextView resultView;
    NumberFormatter formatter;
    /**
     * unitRadioGroup must already be assigned in onCreate, because this method reads it without
     * looking it up.
     */
    public void calculateCalIntake(View v){
        //Hide virtual keyboard
        UiUtils.hideKeyboard(this);

        // Only the age, spinner and result views are looked up for every call. The height and
        // weight fields are looked up inside the branch for the checked unit system.
        ageInput=findViewById(R.id.txt_a);
        sexSpinner=findViewById(R.id.opt_s);
        lifestyleSpinner=findViewById(R.id.opt_a);
        resultView=findViewById(R.id.tv_out);

        int age=0,sex,sexOffset;
        double calorieIntake=0,weight=0,height=0;
        boolean error=false;
        String result="";
        double heightTerm=0,weightTerm=0,ageTerm=0;

        // sex is the spinner position in the order female, male set in onCreate.
        sex=sexSpinner.getSelectedItemPosition();

        // If no radio button is checked, neither case matches and result stays empty, so
        // resultView is cleared.
        switch(unitRadioGroup.getCheckedRadioButtonId()){
            case R.id.rb_m:
                heightInput=findViewById(R.id.txt_h);
                weightInput=findViewById(R.id.txt_w);
                // Height is expected in centimetres and weight in kilograms, which match the
                // imperial branch's conversions. A bad value in any of the three fields sets
                // error.
                try{
                    height=Double.parseDouble(heightInput.getText().toString());
                    weight=Double.parseDouble(weightInput.getText().toString());
                    age=Integer.parseInt(ageInput.getText().toString());
                }catch(NumberFormatException e){
                    error=true;
                }
                if (!error){
                    // Position 1 (male) adds 5, and every other position subtracts 161.
                    sexOffset=sex==1? 5 : -161;
                    heightTerm=6.25*height;
                    weightTerm=10*weight;
                    ageTerm=5*age;
                    // Example: female, 165 cm, 60 kg, age 30 gives 1031.25 + 600 − 150 − 161 =
                    // 1320.25. Sedentary then gives 1320.25 × 1.4 = 1848.35.
                    calorieIntake=heightTerm+weightTerm-ageTerm+sexOffset;
                    // The multiplier follows the lifestyle adapter order: sedentary 1.4, active
                    // 1.7, very active 2. An unknown position gives 0.
                    switch(lifestyleSpinner.getSelectedItemPosition()){
                        case 0:
                            calorieIntake*=1.4;
                            break;
                        case 1:
                            calorieIntake*=1.7;
                            break;
                        case 2:
                            calorieIntake*=2;
                            break;
                        default:
                            calorieIntake=0;
                            break;
                    }
                    // formatter shows the value with two decimals. Only the label is colored.
                    result="<font color=#00897b>"+getString(R.string.txt_out_calorie_intake)+": </font>"+formatter.format(calorieIntake,2)+" "+getString(R.string.txt_out_calories_per_day);
                }else{
                    result="<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
                }
                break;
            case R.id.rb_i:
                heightFeetInput=findViewById(R.id.txt_hft);
                heightInchesInput=findViewById(R.id.txt_hin);
                weightPoundsInput=findViewById(R.id.txt_wlb);
                // Feet, pounds and age are required. Any parse failure marks the input invalid.
                try{
                    height=Double.parseDouble(heightFeetInput.getText().toString());
                    weight=Double.parseDouble(weightPoundsInput.getText().toString());
                    age=Integer.parseInt(ageInput.getText().toString());
                }catch(NumberFormatException e){
                    error=true;
                }
                double inch=0;
                // Inches are optional: an empty or invalid field leaves inch at 0 and does not set
                // error.
                try{
                    inch=Double.parseDouble(heightInchesInput.getText().toString());
                }catch(NumberFormatException e){

                }
                // Inches are folded into feet before conversion, so 5 ft 6 in becomes 5.5 ft.
                height+=inch/12;
                if(!error) {
                    sexOffset=sex==1? 5 : -161;
                    // feet to centimetres
                    heightTerm=6.25*(height*0.3048*100);
                    // Pounds are converted to kilograms. For example, 5.5 ft becomes 167.64 cm, a
                    // height term of 1047.75, and 150 lb becomes 68.04 kg, a weight term of about
                    // 680.39.
                    weightTerm=10*(weight*0.45359237);
                    ageTerm=5*age;
                    calorieIntake=heightTerm+weightTerm-ageTerm+sexOffset;
                    // Uses the same lifestyle multipliers as the metric branch, so any change to
                    // them has to be made in both branches.
                    switch(lifestyleSpinner.getSelectedItemPosition()){
                        case 0:
                            calorieIntake*=1.4;
                            break;
                        case 1:
                            calorieIntake*=1.7;
                            break;
                        case 2:
                            calorieIntake*=2;
                            break;
                        default:
                            calorieIntake=0;
                            break;
                    }
                    result="<font color=#00897b>"+getString(R.string.txt_out_calorie_intake)+": </font>"+formatter.format(calorieIntake,2)+" "+getString(R.string.txt_out_calories_per_day);
                }else{
                    result="<font color=#e53935>"+getString(R.string.txt_r_invalid_input)+"</font>";
                }
                break;
        }
        // The HTML string goes through UiUtils.toSpanned so the font color tags show as styling.
        resultView.setText(UiUtils.toSpanned(result));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get format preference
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The "format" preference is a string that defaults to "0". "1" selects the en-IN locale,
        // "2" selects US, and "0" uses NumberFormatter's default constructor.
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

        // The layout must be inflated before findViewById, and everything below depends on it.
        setContentView(R.layout.activity_calorie_intake);
        //Ad
        AdView mAdView = findViewById(R.id.adView);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        // The content URL gives the ad request a page context for this calculator.
        adRequest.setContentUrl("http://fitness-tools.example/daily-calorie-need.php");
        mAdView.loadAd(adRequest.build());
        //Fabric
        Fabric.with(this, new Crashlytics());

        //Insert spinner element
        sexSpinner=findViewById(R.id.opt_s);
        // The label order sets the positions calculateCalIntake reads: female is 0 and male is 1.
        ArrayAdapter adapter_s = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.txt_sex_female), getString(R.string.txt_sex_male)});
        adapter_s.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sexSpinner.setAdapter(adapter_s);
        lifestyleSpinner=findViewById(R.id.opt_a);
        // Sedentary, active and very active map to positions 0, 1 and 2, which match the
        // multiplier switches.
        ArrayAdapter adapter_a = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, new String[]{getString(R.string.txt_lifestyle_sedentary), getString(R.string.txt_lifestyle_active), getString(R.string.txt_lifestyle_very_active)});
        adapter_a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lifestyleSpinner.setAdapter(adapter_a);
        //Registering Listener
        unitRadioGroup=findViewById(R.id.opt_u);
        // Assigning unitRadioGroup here is what lets calculateCalIntake read the checked button
        // later. The listener only changes which input panel is visible.
        unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Exactly one of the metric and imperial panels is visible after each change.
                // Values typed in the hidden panel are kept but not read.
                switch (checkedId){
                    case R.id.rb_m:
                        findViewById(R.id.v_metric).setVisibility(View.VISIBLE);
                        findViewById(R.id.v_imperial).setVisibility(View.GONE);
                        break;
                    case R.id.rb_i:
                        findViewById(R.id.v_imperial).setVisibility(View.VISIBLE);
                        findViewById(R.id.v_metric).setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    //Create menu in actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The star is filled when this class's simple name is one of the newline-separated
        // entries. With no stored list, the menu's default icon is left as is.
        getMenuInflater().inflate(R.menu.menu_favorite,menu);
        SharedPreferences sp2 = getSharedPreferences("favorites",MODE_PRIVATE);
        String favList = sp2.getString("fav_list_debug",null);
        List<String> fList;
        String thisClass = CalorieIntake.class.getSimpleName();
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
        // Adds or removes this screen in the favorites string, updates the icon and shows a toast,
        // then stores the result.
        if (item.getItemId()==R.id.action_fav){
            SharedPreferences sp2 = getSharedPreferences("favorites",MODE_PRIVATE);
            String favList = sp2.getString("fav_list_debug",null);
            List<String> fList;
            String thisClass = CalorieIntake.class.getSimpleName();
            if (favList!=null) {
                fList = Arrays.asList(favList.split("\n"));
                if (fList.contains(thisClass)) {
                    //Remove from favorite
                    String newFavList="";
                    // Copies every other entry with a trailing newline. The trim further down
                    // removes the last one.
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
                    // The branch above this toast appends a newline and the class name, so an
                    // existing list keeps its newline separators.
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
            // An empty list is saved as null, which removes the key, so the null checks above
            // treat the list as absent next time.
            if (favList.equals("")) {
                favList = null;
            }else{
                favList=favList.trim();
            }
            SharedPreferences.Editor spe = sp2.edit();
            spe.putString("fav_list_debug",favList);
            // commit writes synchronously, so a menu rebuilt right after this sees the new list.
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
        SharedPreferences spNoAd = getSharedPreferences("saved_data",MODE_PRIVATE);
        // The stored value is an epoch-millisecond expiry, and 0 stands for no saved expiry.
        long noAdexpiredDate = spNoAd.getLong("noad_until",0);
        if (noAdexpiredDate!=0){
            // Dividing by 3,600,000 turns milliseconds into hours, but only whether the result is
            // negative matters. A past expiry shows the banner again.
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
        // Logs a content-view event named "calorie intake" each time the screen resumes.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("calorie intake"));
    }
}
