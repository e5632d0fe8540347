package com.taltetro.controlador;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.taltetro.controlador.data.Note;

/**
 * Opens notes from the list, starts a new note, or closes the list.
 */
public class NotasListListener implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ActivityNotas activity;

    public NotasListListener(ActivityNotas activity) {
        this.activity = activity;
    }

    /**
     * The edit screen is started with the extra keys "id", "titulo" and "texto"; renaming one here
     * needs the same change where they are read.
     */
    public void openEditNote(Integer id, String title, String text) {
        Intent intent = new Intent(activity, ActivityEditarNota.class);
        intent.putExtra("id", id);
        intent.putExtra("titulo", title);
        intent.putExtra("texto", text);
        activity.startActivity(intent);
    }

    public void openNewNote() {
        Intent intent = new Intent(activity, ActivityNuevaNota.class);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.botonNuevaNota) {
            openNewNote();
        } else if (v.getId() == R.id.botonAtras) {
            activity.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter items must be Note instances, otherwise this cast throws.
        Note note = (Note) parent.getItemAtPosition(position);
        openEditNote(note.getId(), note.getTitle(), note.getText());
    }
}
