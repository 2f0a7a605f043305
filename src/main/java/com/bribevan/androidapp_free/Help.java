/*
 * Shows the help screen. The saved language is applied before setContentView, so the layout
 * inflates with strings in that language.
 */
package com.bribevan.androidapp_free;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        AnalyticsApplication app = (AnalyticsApplication) getApplication();
        String language = app.loadLanguage();
        if (language != null) {
            app.setLanguage(language);
            // Resets the title so it uses the new language.
            setTitle(R.string.title_activity_help);
        }

        setContentView(R.layout.activity_help);
    }
}
