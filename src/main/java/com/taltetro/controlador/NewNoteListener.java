package com.taltetro.controlador;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.taltetro.controlador.data.Note;
import com.taltetro.controlador.data.NotesDatabase;

/**
 * Handles the buttons and text changes of the new-note screen; unlike editing, saving inserts a
 * new row.
 */
public class NewNoteListener implements View.OnClickListener, TextWatcher {

    private String title;
    private String text;
    private Note note;
    private Integer textLength;
    private Integer lineCount;
    private ActivityNuevaNota activity;
    private NotesDatabase database;
    private boolean modified = false;
    private Integer state;

    public NewNoteListener(ActivityNuevaNota activity) {
        this.activity = activity;
        this.database = new NotesDatabase(activity);
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Leaving without edits always just finishes; with edits the saved exit option decides (0 ask,
     * 1 discard, 2 save).
     */
    public void handleBack() {
        if (modified) {
            state = activity.getSaveOption();
            switch (state) {
                case 0:
                    AlertDialog.Builder dialogo_guardar = new AlertDialog.Builder(activity);
                    dialogo_guardar.setMessage("¿Guardar cambios?");
                    dialogo_guardar.setTitle("Guardar Nota");
                    dialogo_guardar.setIcon(android.R.drawable.ic_menu_save);
                    // Not cancelable, so the user must answer Yes or No.
                    dialogo_guardar.setCancelable(false);
                    dialogo_guardar.setPositiveButton("Sí", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogo, int which) {
                            // Title and text are read at the moment Yes is tapped.
                            title = activity.getTitleText().toString();
                            text = activity.getNoteText().toString();
                            // An empty title blocks saving and keeps the screen open.
                            if (title.equals("")) {
                                Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                                toast.show();
                            } else {
                                saveNote(title, text);
                            }
                        }
                    });
                    dialogo_guardar.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogo, int which) {
                            activity.finish();
                        }
                    });
                    dialogo_guardar.show();
                    break;

                case 1:
                    activity.finish();
                    break;

                case 2:
                    title = activity.getTitleText().toString();
                    text = activity.getNoteText().toString();
                    if (title.equals("")) {
                        Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                        toast.show();
                    } else {
                        saveNote(title, text);
                    }
                    break;

                // Unknown option codes exit without saving.
                default:
                    activity.finish();
                    break;
            }

        } else
            activity.finish();
    }

    /**
     * Inserts a note built without an id. The database is opened and closed around the insert, and
     * the screen finishes only afterwards.
     */
    public void saveNote(String title, String text) {
        note = new Note(title, text);
        database.open();
        database.insert(note);
        database.close();
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.botonGuardarNota) {
            title = activity.getTitleText().toString();
            text = activity.getNoteText().toString();
            if (title.equals("")) {
                Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                toast.show();
            } else {
                saveNote(title, text);
            }
        } else if (v.getId() == R.id.botonAtras) {
            handleBack();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // The hash comparison tells changes in the note body from changes in the title; only the
        // body updates the line and character counters.
        if (activity.getNoteText().hashCode() == s.hashCode()) {
            textLength = activity.getNoteText().length();
            lineCount = activity.getTextField().getLineCount();
            activity.setLineCount(lineCount.toString());
            activity.setCharCount(textLength.toString());
        }
        // Any change in either field sets the flag, even one that restores the earlier text.
        modified = true;
    }
}
