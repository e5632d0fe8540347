/*
 * Robolectric tests drive the notes screens through their views and check the results by reading
 * the notes database directly. Each test has a fresh database, so row ids start at 1, and notes()
 * lists rows as "id:title:text". The exit option is written to "PreferenciasNotas" under "guardar"
 * before an editor is built, because the editor reads it only in onCreate. Host.start runs first,
 * so no singleton keeps the previous test's context.
 */
package com.taltetro.controlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.AftercallActivity;
import com.calldorado.SettingsActivity;
import com.taltetro.controlador.data.Note;
import com.taltetro.controlador.data.NotesDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The notes list, the two editors, the exit option, the menu and the after-call note. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * The toast text is compared literally, so it has to match the app's string exactly.
     */
    private static final String EMPTY_TITLE = "Debe introducir un titulo para la nota";
    private Context app;

    @Before
    public void setUp() {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens and closes its own connection for each insert, so the row is committed before any
     * screen reads it.
     */
    private void save(String title, String text) {
        NotesDatabase database = new NotesDatabase(app);
        database.open();
        database.insert(new Note(title, text));
        database.close();
    }

    private List<String> notes() {
        NotesDatabase database = new NotesDatabase(app);
        database.open();
        List<String> notes = new ArrayList<>();
        // Columns 0, 1 and 2 are read as id, title and text. try-with-resources closes the cursor
        // before the database is closed.
        try (Cursor cursor = database.queryAll()) {
            while (cursor.moveToNext()) {
                notes.add(cursor.getInt(0) + ":" + cursor.getString(1) + ":" + cursor.getString(2));
            }
        }
        database.close();
        return notes;
    }

    private void setExitOption(int option) {
        // commit writes synchronously, so the next editor's onCreate sees the value.
        app.getSharedPreferences("PreferenciasNotas", Context.MODE_PRIVATE).edit().putInt("guardar", option).commit();
    }

    private ActivityNuevaNota newNote() {
        // visible() attaches the window, so views report isShown and can be laid out.
        return Robolectric.buildActivity(ActivityNuevaNota.class).setup().visible().get();
    }

    private ActivityEditarNota editNote(int id, String title, String text) {
        Intent intent = new Intent(app, ActivityEditarNota.class).putExtra("id", id).putExtra("titulo", title).putExtra("texto", text);
        return Robolectric.buildActivity(ActivityEditarNota.class, intent).setup().visible().get();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog buttons post their dismissal and actions to the main looper, so it is idled
        // before any result is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theListShowsEverySavedNoteAgainOnEachStartAndOpensARow() throws Exception {
        // mReceivers is private, so it is read by reflection. Its size before the screen starts is
        // the baseline for checking that the screen's receiver is removed on destroy.
        Field receiversField = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receiversField.setAccessible(true);
        Map<?, ?> receivers = (Map<?, ?>) receiversField.get(LocalBroadcastManager.getInstance(app));
        int registered = receivers.size();
        save("Compra", "Pan");
        ActivityController<ActivityNotas> controller = Robolectric.buildActivity(ActivityNotas.class).setup().visible();
        RecyclerView list = controller.get().findViewById(R.id.listaNotas);
        assertEquals(1, list.getAdapter().getItemCount());

        save("Ideas", "Un libro");
        // Restarting the screen reloads the list, so the note saved while it was stopped shows up.
        controller.pause().stop().restart().start().resume();
        list = controller.get().findViewById(R.id.listaNotas);
        assertEquals(2, list.getAdapter().getItemCount());
        // measure and layout make the RecyclerView create its child rows. Child 1 is the second
        // saved note.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView title = list.getChildAt(1).findViewById(R.id.tituloEnLista);
        TextView text = list.getChildAt(1).findViewById(R.id.contentEnLista);
        assertEquals("Ideas", title.getText().toString());
        assertEquals("Un libro", text.getText().toString());

        list.getChildAt(1).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityEditarNota.class.getName(), opened.getComponent().getClassName());
        // The row passes its database id, 2, together with its title and text, as the editor's
        // extras.
        assertEquals(2, opened.getIntExtra("id", 0));
        assertEquals("Ideas", opened.getStringExtra("titulo"));
        assertEquals("Un libro", opened.getStringExtra("texto"));

        // The destroyed screen's cleaner receiver goes with it.
        controller.pause().stop().destroy();
        assertEquals(registered, receivers.size());
    }

    @Test
    public void aNewNoteCountsItsTextAndIsSavedWithATitle() {
        ActivityNotas notas = Robolectric.buildActivity(ActivityNotas.class).setup().get();
        notas.findViewById(R.id.botonNuevaNota).performClick();
        assertEquals(ActivityNuevaNota.class.getName(), shadowOf(notas).getNextStartedActivity().getComponent().getClassName());

        ActivityNuevaNota activity = newNote();
        ((EditText) activity.findViewById(R.id.tituloNota)).setText("Lista");
        ((EditText) activity.findViewById(R.id.textoNota)).setText("uno\ndos");
        // "uno\ndos" has 7 characters, counting the newline, and spans 2 lines.
        assertEquals("7", ((TextView) activity.findViewById(R.id.textoCaracteres)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.textoLineas)).getText().toString());

        activity.findViewById(R.id.botonGuardarNota).performClick();
        assertEquals(List.of("1:Lista:uno\ndos"), notes());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNoteWithoutTitleIsRefusedAndTheEditorStays() {
        ActivityNuevaNota activity = newNote();
        ((EditText) activity.findViewById(R.id.textoNota)).setText("sin título");
        activity.findViewById(R.id.botonGuardarNota).performClick();

        // A missing title gives only a toast; the editor stays open and nothing is written.
        assertEquals(EMPTY_TITLE, ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void backAfterAnEditFollowsTheExitOption() {
        setExitOption(0);
        ActivityNuevaNota asked = newNote();
        ((EditText) asked.findViewById(R.id.tituloNota)).setText("Preguntada");
        asked.findViewById(R.id.botonAtras).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With option 0, an edited note asks through a dialog titled "Guardar Nota", and Yes saves
        // and finishes.
        assertEquals("Guardar Nota", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("1:Preguntada:"), notes());
        assertTrue(asked.isFinishing());

        setExitOption(1);
        ActivityNuevaNota discarded = newNote();
        ((EditText) discarded.findViewById(R.id.tituloNota)).setText("Descartada");
        // With option 1, back finishes the editor without writing a row.
        discarded.onBackPressed();
        assertTrue(discarded.isFinishing());

        setExitOption(2);
        ActivityNuevaNota saved = newNote();
        ((EditText) saved.findViewById(R.id.tituloNota)).setText("Guardada");
        // With option 2, back saves the note silently as the next id.
        saved.onBackPressed();
        assertEquals(List.of("1:Preguntada:", "2:Guardada:"), notes());
        assertTrue(saved.isFinishing());

        ActivityNuevaNota keyed = newNote();
        ((EditText) keyed.findViewById(R.id.tituloNota)).setText("Tecla");
        keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A real back key, down then up, reaches the same handling, so "Tecla" is saved under
        // option 2.
        keyed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("1:Preguntada:", "2:Guardada:", "3:Tecla:"), notes());

        ActivityNuevaNota untouched = newNote();
        // An unedited editor just finishes, even under option 2, and leaves the count at 3.
        untouched.onBackPressed();
        assertTrue(untouched.isFinishing());
        assertEquals(3, notes().size());
    }

    @Test
    public void theAskDialogsNoDiscardsAndAnEmptyTitleStillRefuses() {
        setExitOption(0);
        ActivityNuevaNota discarded = newNote();
        ((EditText) discarded.findViewById(R.id.textoNota)).setText("texto");
        discarded.onBackPressed();
        // Yes in the ask dialog still refuses an empty title, and the editor stays open.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(EMPTY_TITLE, ShadowToast.getTextOfLatestToast());
        assertFalse(discarded.isFinishing());
        discarded.onBackPressed();
        // No discards the note and finishes.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(discarded.isFinishing());
        assertTrue(notes().isEmpty());
    }

    @Test
    public void anEditedNoteIsUpdatedInPlace() {
        save("Vieja", "texto");
        ActivityEditarNota opened = editNote(1, "Vieja", "El Quijote\nLa Regenta");
        // The line count is posted after layout, so the looper is idled before it is read.
        ShadowLooper.idleMainLooper();
        // "El Quijote\nLa Regenta" is 10 + 1 + 10 = 21 characters.
        assertEquals("21", ((TextView) opened.findViewById(R.id.textoCaracteres)).getText().toString());
        assertEquals("2", ((TextView) opened.findViewById(R.id.textoLineas)).getText().toString());
        // Loading the note does not count as an edit, so back just finishes.
        opened.onBackPressed();
        assertTrue(opened.isFinishing());

        ActivityEditarNota activity = editNote(1, "Vieja", "texto");
        EditText title = activity.findViewById(R.id.tituloNota);
        assertEquals("Vieja", title.getText().toString());
        assertEquals("texto", ((EditText) activity.findViewById(R.id.textoNota)).getText().toString());
        assertTrue(activity.findViewById(R.id.botonBorrarNota).isShown());

        title.setText("Nueva");
        // Saving from the editor updates row 1 instead of adding a new row.
        activity.findViewById(R.id.botonGuardarNota).performClick();
        assertEquals(List.of("1:Nueva:texto"), notes());
        assertTrue(activity.isFinishing());

        setExitOption(2);
        ActivityEditarNota backed = editNote(1, "Nueva", "texto");
        ((EditText) backed.findViewById(R.id.textoNota)).setText("cambiado");
        backed.onBackPressed();
        // Under option 2, back saves the text change into the same row.
        assertEquals(List.of("1:Nueva:cambiado"), notes());
    }

    @Test
    public void deletingAsksAndOnlyYesRemovesTheNote() {
        save("Borrable", "x");
        ActivityEditarNota activity = editNote(1, "Borrable", "x");
        activity.findViewById(R.id.botonBorrarNota).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Desea eliminar la Nota?", shadowOf(dialog).getMessage().toString());
        // No leaves both the row and the editor in place.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, notes().size());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.botonBorrarNota).performClick();
        // Yes deletes the row and finishes the editor.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(notes().isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theExitOptionDialogShowsAndStoresTheChoiceThatTheEditorsUse() {
        setExitOption(1);
        ActivityNotas notas = Robolectric.buildActivity(ActivityNotas.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = notas.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_guardar, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Option 1 opens the dialog with "no guardar" checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radio_no_guardar)).isChecked());
        TextView dialogTitle = dialog.findViewById(android.R.id.title);
        assertTrue(dialogTitle.isShown());
        assertEquals("Al salir de una tarea:", dialogTitle.getText().toString());
        ImageView icon = dialog.findViewById(app.getResources().getIdentifier("left_icon", "id", "android"));
        assertTrue(icon.isShown());
        assertNotNull(icon.getDrawable());
        assertNotNull(app.getResources().getDrawable(2131230896, null));

        dialog.findViewById(R.id.radio_guardar).performClick();
        // Choosing "guardar" stores 2 and closes the dialog at once, and a new editor then reads
        // 2.
        assertEquals(2, app.getSharedPreferences("PreferenciasNotas", Context.MODE_PRIVATE).getInt("guardar", -1));
        assertFalse(dialog.isShowing());
        assertEquals(2, newNote().getSaveOption());
    }

    @Test
    public void theMenuOpensItsScreensAndFinishes() {
        ActivityNotas notas = Robolectric.buildActivity(ActivityNotas.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // Takes any activity that the list started for a result at launch, so the reads below see
        // only the menu's launches.
        shadowOf(notas).getNextStartedActivityForResult();
        Toolbar toolbar = notas.findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.action_nueva, 0);
        assertEquals(ActivityNuevaNota.class.getName(), shadowOf(notas).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_caller_id, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(notas).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_terms, 0);
        Intent terms = shadowOf(notas).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The terms page opens as a browsable VIEW intent.
        assertTrue(terms.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("http://terms.example/general-terms-conditions/"), terms.getData());
        toolbar.getMenu().performIdentifierAction(R.id.action_salir, 0);
        // "Salir" finishes the list screen.
        assertTrue(notas.isFinishing());
    }

    @Test
    public void theAfterCallScreenSavesANoteTitledOrNamedAfterTheCaller() {
        Robolectric.buildActivity(ActivityNotas.class).setup();
        ShadowLooper.idleMainLooper();
        Intent call = new Intent(app, AftercallActivity.class).putExtra("phone_number", "+34600111222").putExtra("contact_name", "Ana");
        AftercallActivity aftercall = Robolectric.buildActivity(AftercallActivity.class, call).setup().visible().get();
        EditText title = aftercall.findViewById(R.id.editTitle);
        EditText content = aftercall.findViewById(R.id.editContent);

        title.setText("Llamar");
        content.setText("mañana");
        aftercall.findViewById(R.id.textViewSave).performClick();
        // With a title, the toast says "Saved" and both fields are cleared for the next note.
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals("", title.getText().toString());
        assertEquals("", content.getText().toString());

        content.setText("sin título");
        aftercall.findViewById(R.id.textViewSave).performClick();
        List<String> notes = notes();
        assertEquals("1:Llamar:mañana", notes.get(0));
        // With no title, the note is named after the contact, followed by the date and a time
        // written as "HH.mm".
        assertTrue(notes.get(1), notes.get(1).matches("2:Ana \\d\\d/\\d\\d/\\d{4}, \\d\\d\\.\\d\\d:sin título"));
        // The generated time uses a dot, not a colon, so splitting the row on ":" yields the whole
        // title as field 1.
        assertEquals("Saved as: " + notes.get(1).split(":")[1], ShadowToast.getTextOfLatestToast());

        call.putExtra("phone_number", "+34611222333").putExtra("contact_name", "Lucía");
        AftercallActivity second = Robolectric.buildActivity(AftercallActivity.class, call).setup().visible().get();
        ((EditText) second.findViewById(R.id.editTitle)).setText("Otra");
        second.findViewById(R.id.textViewSave).performClick();
        // A title with no text is saved with empty text.
        assertEquals("3:Otra:", notes().get(2));
    }

    @Test
    public void anUnknownCallersNoteIsNamedAfterTheNumber() {
        Robolectric.buildActivity(ActivityNotas.class).setup();
        ShadowLooper.idleMainLooper();
        Intent call = new Intent(app, AftercallActivity.class).putExtra("phone_number", "+34600111222");
        AftercallActivity aftercall = Robolectric.buildActivity(AftercallActivity.class, call).setup().visible().get();
        ((EditText) aftercall.findViewById(R.id.editTitle)).setText("  ");
        aftercall.findViewById(R.id.textViewSave).performClick();
        // With no contact name, the caller's number, followed by a space, names the note.
        assertTrue(notes().get(0).startsWith("1:+34600111222 "));
    }
}
