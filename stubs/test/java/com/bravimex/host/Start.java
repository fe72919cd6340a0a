package com.bravimex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bravimex.encryptmanager.EncryptManagerStandIn;
import com.bravimex.filemanager.R;
import com.bravimex.secrecy.EncryptBoxMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Starts the program under Robolectric, which plays the Android host (README: Start). It does
 * the host's part only, launches the app's launcher activities as a user's tap would, prints
 * what their first screens show and writes a PNG of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @Test
    public void encryptBox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AndroidHost.boot(app, new EncryptManagerStandIn(true));
        Activity launcher = Robolectric.buildActivity(EncryptBoxMain.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        final Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        AndroidHost.answerPasswordScreen(home, true);
        final AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.category_buttons_grid);
        AndroidHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !home.isFinishing() && grid.getAdapter() != null;
            }
        });
        System.out.println("== " + home.getClass().getSimpleName() + ": "
                + ((TextView) home.findViewById(R.id.title_tv)).getText());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            System.out.println("  " + text(cell, R.id.category_text) + " " + text(cell, R.id.category_count)
                    + " " + text(cell, R.id.category_size));
        }
        screenshot(home, "encrypt-box-home.png");
    }

    static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(360 * 2, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640 * 2, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name);
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("  screenshot: " + out.getAbsolutePath());
    }
}
