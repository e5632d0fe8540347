/*
 * Holds one note's id, title and text with getters only; the two-argument constructor leaves id at
 * 0, which insert never writes, since the table assigns _id itself.
 */
package com.taltetro.controlador.data;

public class Note {
    private String title, text;

    private int id;


    public Note(int id, String title, String text) {
        this.id = id;
        this.title = title;
        this.text = text;
    }
    public int getId() {
        return id;
    }
    public String getText() {
        return text;
    }
    public String getTitle() {
        return title;
    }

    public Note(String title, String text) {
        super();
        this.title = title;
        this.text = text;
    }
}
