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
 * Handles the buttons and text changes of the edit-note screen; any edit marks the note as
 * modified.
 */
public class EditNoteListener implements View.OnClickListener, TextWatcher {

    private Integer id;
    private String title;
    private String text;
    private Note note;
    private Integer textLength;
    private Integer lineCount;
    private ActivityEditarNota activity;
    private NotesDatabase database;
    private boolean modified = false;
    private Integer state;

    public EditNoteListener(ActivityEditarNota activity) {
        this.activity = activity;
        this.database = new NotesDatabase(activity);
    }

    /**
     * The database is opened and closed around each call, and the screen finishes only after the
     * delete.
     */
    private void deleteNote(Note note) {
        database.open();
        database.delete(note);
        database.close();
        activity.finish();
    }

    /**
     * Converts dp to pixels with the system density, truncating, e.g. 70 dp at density 2.0 gives
     * 140 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    private void updateNote(Note note) {
        database.open();
        database.update(note);
        database.close();
        activity.finish();
    }

    /**
     * Leaving without edits always just finishes; with edits the saved exit option decides.
     */
    public void handleBack() {

        if (modified) {

            // Save paths below write the note as the fields hold it now.
            note = new Note(activity.getNoteId(), activity.getTitleText().toString(), activity.getNoteText().toString());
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
                            title = activity.getTitleText().toString();
                            // An empty title blocks saving and keeps the screen open.
                            if (title.equals("")) {
                                Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_SHORT);
                                // The toast sits 70 dp above the bottom edge.
                                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                                toast.show();
                            } else {
                                updateNote(note);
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
                    if (title.equals("")) {
                        Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                        toast.show();
                    } else {
                        updateNote(note);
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
     * Asks whether to save, whatever the modified flag; the note is captured now, before the
     * dialog appears.
     */
    public void confirmExit() {
        title = activity.getTitleText().toString();
        text = activity.getNoteText().toString();
        id = activity.getNoteId();
        note = new Note(id, title, text);

        AlertDialog.Builder dialogo_guardar = new AlertDialog.Builder(activity);
        dialogo_guardar.setMessage("¿Guardar cambios?");
        dialogo_guardar.setTitle("Guardar Nota");
        dialogo_guardar.setIcon(android.R.drawable.ic_menu_save);
        dialogo_guardar.setCancelable(false);
        dialogo_guardar.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogo, int which) {
                title = activity.getTitleText().toString();
                if (title.equals("")) {
                    Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                    toast.show();
                } else {
                    updateNote(note);
                }
            }
        });
        dialogo_guardar.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogo, int which) {
                activity.finish();
            }
        });
        dialogo_guardar.show();
    }

    @Override
    public void onClick(View v) {

        // The note is rebuilt from the current fields on every click, so later dialogs save what
        // was shown at click time.
        title = activity.getTitleText().toString();
        text = activity.getNoteText().toString();
        id = activity.getNoteId();
        note = new Note(id, title, text);

        if (v.getId() == R.id.botonGuardarNota) {

            if (title.equals("")) {
                Toast toast = Toast.makeText(activity.getApplicationContext(), "Debe introducir un titulo para la nota", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, dpToPx(70));
                toast.show();
            } else {
                updateNote(note);
            }

        } else if (v.getId() == R.id.botonBorrarNota) {

            AlertDialog.Builder dialogo_borrar = new AlertDialog.Builder(activity);
            dialogo_borrar.setMessage("¿Desea eliminar la Nota?");
            dialogo_borrar.setTitle("Eliminar Nota");
            dialogo_borrar.setIcon(android.R.drawable.ic_dialog_alert);
            dialogo_borrar.setCancelable(false);
            dialogo_borrar.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogo, int which) {
                    // Deletion uses the note captured when the delete button was clicked.
                    deleteNote(note);
                }
            });
            dialogo_borrar.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogo, int which) {
                    // Declining deletion only closes the dialog.
                    ;
                }
            });
            dialogo_borrar.show();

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
