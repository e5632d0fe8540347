/*
 * Supplies an after-call custom view with title and content fields and a save button. getRootView
 * inflates the layout and wires the button. A click stores the note through NotesDatabase and
 * shows a toast near the bottom of the screen. A blank title is replaced with the contact name, or
 * with the phone number when there is no name, followed by the current date and time.
 */
package com.taltetro.controlador.nativefield;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.ui.views.custom.CalldoradoCustomView;
import com.taltetro.controlador.R;
import com.taltetro.controlador.Utils;
import com.taltetro.controlador.data.Note;
import com.taltetro.controlador.data.NotesDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoteSaveView extends CalldoradoCustomView {
    private final Context context;
    private LinearLayout rootLayout;
    private final NotesDatabase notesDb;
    private EditText titleEdit;
    private EditText contentEdit;
    private TextView saveButton;

    public NoteSaveView(Context context) {
        super(context);
        this.context = context;
        notesDb = new NotesDatabase(context);
    }

    private String getFormattedDate() {
        // Renders day/month/year, a comma, then the 24-hour time as hour.minute; for example,
        // 14:05 ends the string with ", 14.05".
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, HH.mm", Locale.getDefault());
        return sdf.format(new Date());
    }

    private void onSaveClicked(View view) {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // A title made only of whitespace counts as blank. In this branch both fields keep their
        // text, while the typed-title branch clears them.
        if(title.trim().equals("")) {
            String formattedDate = getFormattedDate();

            // A null or empty name falls back to getPhoneNumber; for example, number 5551234 gives
            // the title "5551234 " followed by the formatted date.
            if (getContactName() != null && !getContactName().isEmpty()) {
                String noteTitle = getContactName()+ " " +formattedDate;
                saveNote(noteTitle, content);
                Toast toast = Toast.makeText(context, "Saved as: " + noteTitle, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, Utils.dpToPx(70));
                toast.show();
            }
            else{
                String noteTitle = getPhoneNumber()+ " " +formattedDate;
                saveNote(noteTitle, content);
                Toast toast  = Toast.makeText(context, "Saved as: " + noteTitle, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, Utils.dpToPx(70));
                toast.show();
            }
        }
        else{
            saveNote(title,content);
            titleEdit.setText("");
            contentEdit.setText("");
            Toast toast = Toast.makeText(context, "Saved", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, Utils.dpToPx(70));
            toast.show();
        }
    }
    /**
     * Opens the database for this single insert and closes it right after, so no connection stays
     * open between saves.
     */
    private void saveNote(String title, String content){
        Note note= new Note(title,content);
        notesDb.open();
        notesDb.insert(note);
        notesDb.close();
    }
    @Override

    public View getRootView() {
        Log.d(CalldoradoCustomView.c, "onCreateView() 1");

        // Inflates into the group from getLinearViewGroup and then looks up the three widgets in
        // it; the fields stay null until this runs, so clicks can only arrive afterwards.
        rootLayout = (LinearLayout) View.inflate(context, R.layout.aftercall_native_field_layout, getLinearViewGroup());
        saveButton = rootLayout.findViewById(R.id.textViewSave);

        contentEdit = rootLayout.findViewById(R.id.editContent);
        titleEdit = rootLayout.findViewById(R.id.editTitle);

        saveButton.setOnClickListener(this::onSaveClicked);

        return rootLayout;
    }
}
