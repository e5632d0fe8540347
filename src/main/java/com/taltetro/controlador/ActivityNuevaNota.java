/*
 * Editor screen for a new note. The save button, the back button and both text fields share one
 * NewNoteListener. The listener reads the fields through the getters and writes the character and
 * line counts through setCharCount and setLineCount. The back key and onBackPressed both go to
 * handleBack. The save option comes from the "PreferenciasNotas" preferences, read once in
 * onCreate.
 */
package com.taltetro.controlador;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityNuevaNota extends LocaleBaseActivity{
    /**
     * Built at construction with this activity. The views it uses through the getters are only
     * assigned in onCreate.
     */
    private NewNoteListener noteEditorListener = new NewNoteListener(this);
    private ImageButton saveButton;
    private ImageButton backButton;
    private ImageButton deleteButton;
    private EditText titleEditText;
    private EditText textEditText;
    private TextView characterCountView;
    private TextView lineCountView;

    private SharedPreferences preferences;
    private String preferencesName = "PreferenciasNotas";
    /**
     * Read from the key "guardar"; it is 0 when nothing has been stored.
     */
    private int savedOption;

    public EditText getTextField() { return textEditText; }
    public Editable getNoteText() { return textEditText.getText(); }
    public int getSaveOption() { return savedOption; }
    public Editable getTitleText() { return titleEditText.getText(); }

    public void setCharCount(String newText) { characterCountView.setText(newText); }
    public void setLineCount(String newText) { lineCountView.setText(newText); }

    @Override
    public void onBackPressed()
    {
        noteEditorListener.handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_nota);

        saveButton = findViewById(R.id.botonGuardarNota);
        saveButton.setOnClickListener(noteEditorListener);
        backButton = findViewById(R.id.botonAtras);
        backButton.setOnClickListener(noteEditorListener);
        deleteButton = findViewById(R.id.botonBorrarNota);
        // The delete button is hidden on this screen.
        deleteButton.setVisibility(View.GONE);
        titleEditText = findViewById(R.id.tituloNota);
        textEditText = findViewById(R.id.textoNota);
        // The same listener watches both fields, so edits to the title and to the text both reach
        // it.
        textEditText.addTextChangedListener(noteEditorListener);
        titleEditText.setFocusable(true);
        titleEditText.addTextChangedListener(noteEditorListener);
        // Focus starts in the title field.
        titleEditText.requestFocus();

        characterCountView = findViewById(R.id.textoCaracteres);
        lineCountView = findViewById(R.id.textoLineas);

        preferences = getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        savedOption = preferences.getInt("guardar", 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Handled here, so the key does not also reach onBackPressed.
            noteEditorListener.handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
