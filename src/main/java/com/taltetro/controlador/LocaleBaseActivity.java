package com.taltetro.controlador;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity whose resources resolve in Spanish.
 */
public class LocaleBaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale must be applied to the context before super attaches it.
        super.attachBaseContext(LocaleHelper.setLocale(newBase, "es"));//set default locale
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
