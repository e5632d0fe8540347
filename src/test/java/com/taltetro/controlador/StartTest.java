/*
 * Seeds one note into the notes database, launches ActivityNotas through its lifecycle at a fixed
 * 480 by 800 size, and prints a text dump of the screen. The dump covers every visible view, the
 * toolbar menu, and whatever activity was started for a result over it. It also saves the drawn
 * screen as a PNG. Host.start() runs before the database or the activity is touched. The insert is
 * closed before the activity is built, so the list reads exactly one note. The final assertions
 * check the dump, the list count and the class of the screen launched over the list.
 */
package com.taltetro.controlador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.controlador.data.Note;
import com.taltetro.controlador.data.NotesDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the Application from the manifest, then the launcher ActivityNotas through its
 * lifecycle. It prints what the screen shows and saves target/notas-start.png. Run it with the
 * README's start command; the system property "start.note" ("title|text") saves a note first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsOnTheNotesList() throws Exception {
        Host.start();
        NotesDatabase database = new NotesDatabase(RuntimeEnvironment.getApplication());
        // The split limit of 2 keeps any later '|' inside the text. A property with no '|' gives a
        // single element, and the text then falls back to an empty string on the insert below.
        String[] note = System.getProperty("start.note", "Lista de la compra|Pan, leche").split("\\|", 2);
        database.open();
        database.insert(new Note(note[0], note.length > 1 ? note[1] : ""));
        database.close();

        // setup() drives the activity to resumed, so anything it launches from its startup
        // callbacks is already recorded on its shadow when the screen is read.
        ActivityController<ActivityNotas> controller = Robolectric.buildActivity(ActivityNotas.class).setup().visible();
        ActivityNotas activity = controller.get();
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out at exactly 480 by 800 matches the bitmap created below. The
        // drawing then fills it one to one, and every view has real bounds before it is described.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);

        StringBuilder screen = new StringBuilder();
        describe(root, screen);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The menu is read from the Toolbar's Menu rather than the view tree, so every item is
        // listed whether or not it is drawn as a view.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            screen.append("menu: ").append(toolbar.getMenu().getItem(i).getTitle()).append('\n');
        }
        // peek does not consume the recorded start, and it returns null when nothing was started.
        // The printout then says "nothing", but the assertion on the class name further down would
        // throw.
        Intent optin = shadowOf(activity).peekNextStartedActivityForResult() == null ? null
                : shadowOf(activity).peekNextStartedActivityForResult().intent;
        screen.append("started over it: ").append(optin == null ? "nothing" : optin.getComponent().getClassName()).append('\n');
        System.out.println(screen);

        // ARGB_8888 keeps full colour and alpha. PNG is lossless, so the quality argument of 100
        // has no effect. The target directory must already exist, or FileOutputStream throws.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/notas-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());

        RecyclerView list = activity.findViewById(R.id.listaNotas);
        // One item is expected because the only note in the database is the one inserted at the
        // start of this test.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(screen.toString().contains("text: " + note[0]));
        assertTrue(screen.toString().contains("Nueva nota"));
        assertTrue(screen.toString().contains("Atrás"));
        assertEquals("com.calldorado.optin.OptinActivity", optin.getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and appends one line per view. A view that is not VISIBLE is
     * skipped together with its whole subtree, whether it is INVISIBLE or GONE. A TextView with
     * non-empty text is listed as text and its content description is ignored. Any other view with
     * a content description is listed as a button. A view with neither adds no line, but its
     * children are still visited.
     */
    private static void describe(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("text: ").append(((TextView) view).getText()).append('\n');
        } else if (view.getContentDescription() != null) {
            screen.append("button: ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
