package com.calldorado;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.util.third_party.ThirdPartyListener;

import java.util.Collections;

/**
 * Stand-in for the caller-ID SDK's settings screen: its toggles, and deleting the user's data
 * through the cleaner that the app handed over, then DATA_CLEARED is broadcast.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Caller ID settings");
        layout.addView(title);
        for (Calldorado.SettingsToggle toggle : Calldorado.SettingsToggle.values()) {
            CheckBox box = new CheckBox(this);
            box.setText(toggle.name());
            box.setChecked(Calldorado.getSettings(this).isEnabled(toggle));
            box.setOnCheckedChangeListener((view, checked) ->
                    Calldorado.n(this, Collections.singletonMap(toggle, checked)));
            layout.addView(box);
        }
        Button delete = new Button(this);
        delete.setText("Delete my data");
        delete.setOnClickListener(view -> deleteUserData());
        layout.addView(delete);
        setContentView(layout);
    }

    private void deleteUserData() {
        if (Calldorado.cleaner == null) {
            Toast.makeText(this, "No data cleaner is set", Toast.LENGTH_LONG).show();
            return;
        }
        Calldorado.cleaner.doCleaningWork(this, new ThirdPartyListener() {
            @Override
            public void onAllDone() {
                sendBroadcast(new Intent(Calldorado.DATA_CLEARED).setPackage(getPackageName()));
                Toast.makeText(SettingsActivity.this, "Your data was deleted", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAllFail() {
                Toast.makeText(SettingsActivity.this, "Your data could not be deleted", Toast.LENGTH_LONG).show();
            }
        });
    }
}
