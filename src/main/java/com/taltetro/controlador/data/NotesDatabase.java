/*
 * Wraps the Notas table behind insert, update, delete and a query that returns every row. open
 * must run before any other method, because each one uses the database field that open assigns,
 * and close releases it. NoteSaveView opens, inserts and closes around each save.
 */
package com.taltetro.controlador.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NotesDatabase {
    private SQLiteDatabase database;
    private NotesDbHelper helper;

    public NotesDatabase(Context context) {
        helper = new NotesDbHelper(context);
    }

    public void open() {
        database = helper.getWritableDatabase();

    }

    public void delete(Note note) {
        // Deletes by id; a note built without an id carries 0, which matches no autoincrement row,
        // so nothing is deleted.
        database.execSQL("Delete from Notas where _id = " + note.getId());
    }

    public void close() {
        database.close();
    }

    public void insert(Note note) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("titulo", note.getTitle());
        initialValues.put("texto", note.getText());
        database.insert("Notas", null, initialValues);
    }

    public void update(Note note) {
        try {
            ContentValues args = new ContentValues();
            args.put("titulo", note.getTitle());
            args.put("texto", note.getText());
            // Only the row whose _id equals the note's id is rewritten.
            database.update("Notas", args, "_id = " + note.getId(), null);
            Log.d("getnull", note.getTitle());
        }
        catch (NullPointerException e){
        }
    }
    public Cursor queryAll() {
        String[] campos = new String[] { "_id", "titulo", "texto" };
        // Returns all rows with all three columns in no set order; the caller owns the cursor.
        return database.query("Notas", campos, null, null, null, null,
                null);
    }
}
