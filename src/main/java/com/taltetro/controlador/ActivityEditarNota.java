/*
 * Loads one stored note into a title field and a text field from the intent extras "id", "titulo"
 * and "texto", and keeps a character counter and a line counter for the text. A single
 * EditNoteListener receives every button click, every text change in both fields and the back
 * press. It reads the fields, the id and the exit option back through the public getters, and
 * writes the counters through setCharCount and setLineCount. The exit option is read from
 * "PreferenciasNotas" at the end of onCreate and stays fixed for the life of the screen.
 */
package com.taltetro.controlador;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Editor for a stored note, started with the extras "id", "titulo" and "texto". Unlike
 * ActivityNuevaNota it shows the delete button, and saving updates the row.
 */
public class ActivityEditarNota extends LocaleBaseActivity {
    /**
     * The listener is built with this activity while the activity is being constructed, before
     * onCreate has found any view. It may only reach the fields through the getters once onCreate
     * has run.
     */
    private EditNoteListener noteEditorListener = new EditNoteListener(this);
    private EditText titleEditText;
    private EditText textEditText;
    private TextView characterCountView;
    private TextView lineCountView;
    /**
     * The "id" extra; it is 0 when the extra is missing.
     */
    private int noteId;
    /**
     * The "guardar" value read in onCreate, 0 when nothing is stored. The tests show that 0 asks
     * with a dialog, 1 discards and 2 saves silently on back.
     */
    private int savedOption;

    public EditText getTextField() { return textEditText; }
    public Editable getNoteText() { return textEditText.getText(); }
    public int getSaveOption() { return savedOption; }
    public Editable getTitleText() { return titleEditText.getText(); }
    public int getNoteId() { return noteId; }

    public void setCharCount(String newText) { characterCountView.setText(newText); }
    public void setLineCount(String newText) { lineCountView.setText(newText); }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes only when the listener decides. The
        // listener's choice depends on the exit option and on whether the fields were edited.
        noteEditorListener.handleBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, so this call
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_nota);

        ImageButton saveButton = findViewById(R.id.botonGuardarNota);
        saveButton.setOnClickListener(noteEditorListener);
        ImageButton backButton = findViewById(R.id.botonAtras);
        backButton.setOnClickListener(noteEditorListener);
        ImageButton deleteButton = findViewById(R.id.botonBorrarNota);
        deleteButton.setOnClickListener(noteEditorListener);
        titleEditText = findViewById(R.id.tituloNota);
        textEditText = findViewById(R.id.textoNota);
        characterCountView = findViewById(R.id.textoCaracteres);
        lineCountView = findViewById(R.id.textoLineas);

        // The fields are filled before the listener is attached, so loading the note is not an
        // edit.
        noteId = getIntent().getIntExtra("id", 0);
        titleEditText.setText(getIntent().getStringExtra("titulo"));
        textEditText.setText(getIntent().getStringExtra("texto"));
        // The counters start from the loaded text; the line count once the field is laid out.
        setCharCount(String.valueOf(getNoteText().length()));
        // getLineCount is 0 until the field has been laid out, so the count is posted to run after
        // layout. For example, "El Quijote\nLa Regenta" shows 21 characters at once and 2 lines
        // once the looper has run.
        textEditText.post(() -> setLineCount(String.valueOf(getTextField().getLineCount())));
        textEditText.addTextChangedListener(noteEditorListener);
        titleEditText.addTextChangedListener(noteEditorListener);

        // This is read after the listeners are attached but before any user input, so the first
        // edit already sees the stored option.
        savedOption = getSharedPreferences("PreferenciasNotas", Context.MODE_PRIVATE).getInt("guardar", 0);
    }
}
