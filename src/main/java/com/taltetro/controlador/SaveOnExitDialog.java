package com.taltetro.controlador;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

/**
 * Dialog for choosing what happens on leaving a note: 0 ask, 1 discard, 2 save, stored under
 * "guardar". The listeners' handleBack switches on the same codes.
 */
public class SaveOnExitDialog {
    static String prefsName = "PreferenciasNotas";
    /**
     * Static fields hold the views and values of the most recently shown dialog.
     */
    static int savedOption;
    static SharedPreferences prefs;
    static RadioButton radioSave, radioDontSave, radioAsk;

    static void showSaveDialog(final ActivityNotas activity) {
        //Creamos el objeto Dialog
        final Dialog dialog = new Dialog(activity);
        // requestWindowFeature must be called before setContentView, otherwise the platform
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setTitle("Al salir de una tarea:");
        dialog.setContentView(R.layout.layout_guardar);
        // The icon can only be set after the left-icon feature was requested.
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                R.drawable.ic_guardar);

        prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // With nothing stored the default is 0, so the dialog starts on "ask".
        savedOption = prefs.getInt("guardar", 0);

        radioSave = dialog.findViewById(R.id.radio_guardar);
        radioDontSave = dialog.findViewById(R.id.radio_no_guardar);
        radioAsk = dialog.findViewById(R.id.radio_preguntar);

        // Any stored value outside 0 to 2 leaves no radio button checked.
        switch (savedOption) {
            case 0:
                radioAsk.setChecked(true);
                break;
            case 1:
                radioDontSave.setChecked(true);
                break;
            case 2:
                radioSave.setChecked(true);
                break;
        }

        radioSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("guardar", 2);
                // commit writes synchronously, so the new choice is stored before the dialog
                // closes.
                editor.commit();
                dialog.dismiss();
            }
        });


        radioDontSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("guardar", 1);
                editor.commit();
                dialog.dismiss();
            }
        });


        radioAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("guardar", 0);
                editor.commit();
                dialog.dismiss();
            }
        });

        //Mostramos el cuadro de dialog en pantalla
        dialog.show();
    }
}
