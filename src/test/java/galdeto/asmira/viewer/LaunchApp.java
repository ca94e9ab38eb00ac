package galdeto.asmira.viewer;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app under Robolectric as Android would (the manifest's
 * Application, then its launcher activity) and prints what the started screen shows. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void start() {
        AppCompatActivity activity = AppRun.launch();
        StringBuilder screen = new StringBuilder("Started " + activity.getClass().getName() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) return;
        CharSequence label = view instanceof android.widget.TextView ? ((android.widget.TextView) view).getText() : view.getContentDescription();
        if (label != null && label.length() > 0)
            out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(label)
                    .append(view.getAnimation() != null ? " (pulsing)" : "").append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
    }
}
