/*
 * Shows a static help screen by inflating its layout; it reads no input and keeps no state.
 */
package com.bribevan.androidapp_free;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class HelpAreaCompass extends AppCompatActivity {

    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_land_compass);
    }
}
