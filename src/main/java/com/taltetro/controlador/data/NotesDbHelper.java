/*
 * Creates the NotasBD database with one Notas table: an autoincrement _id plus non-null titulo and
 * texto columns. On a version change, onUpgrade drops the table and builds it again, so every
 * stored note is lost.
 */
package com.taltetro.controlador.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotesDbHelper extends SQLiteOpenHelper {
    private static int version = 1;

    public NotesDbHelper(Context context) {
        super(context, "NotasBD", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table Notas (_id integer primary key autoincrement, " + "titulo text not null, "
                + "texto text not null);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int vieja, int nueva) {
        db.execSQL("DROP TABLE IF EXISTS Notas");
        onCreate(db);
        version = nueva;
    }

}
