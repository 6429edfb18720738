/*
 * Draws a RollingNotes view with one point and one label per note read from the notes property,
 * then saves the drawing as a PNG when screenshot is set.
 */
package cn.taldetia.partner;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.galnero.audioanalysis.RollingNotes;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * RollingNotes, the piano-roll view nothing in the app creates, run as its caller would (README, "Start"):
 * the notes given (-Dnotes=69,72,...) become its points (one step to the right each, higher notes higher up)
 * and labels, and the view draws itself into -Dscreenshot (a PNG).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RollingNotesExample
{
    @Test
    public void draw() throws Exception
    {
        RollingNotes view = new RollingNotes(RuntimeEnvironment.getApplication());
        // Layout gives the view its size, the canvas width by 880, which the y formula below reads
        // through getHeight.
        view.layout(0, 0, view.getCanvasWidth(), 880);
        String[] notes = System.getProperty("notes", "69").split(",");
        for (int i = 0; i < notes.length; i++)
        {
            int note = Integer.parseInt(notes[i].trim());
            // Points are flat x,y pairs: note i uses index 2i and 2i+1, and x steps by 40 from 20,
            // so the second note sits at x 60.
            view.getPoints()[2 * i] = 20f + 40f * i;
            // y shrinks as the note rises: note 69 gives the factor 108 − 69 + 0.5 = 39.5 and note
            // 72 gives 36.5, so 72 is drawn above 69.
            view.getPoints()[2 * i + 1] = (108 - note + 0.5f) * view.getHeight() * view.getNoteWidth();
            view.getLabels()[i] = String.valueOf(note);
            System.out.println("note " + note + " at " + view.getPoints()[2 * i] + "," + view.getPoints()[2 * i + 1]);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot");
        if (file != null)
        {
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + file);
        }
    }
}
