package net.evnotec.inputmethod.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.evnotec.inputmethod.server.BackendStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start command: runs the program under Robolectric as Android would, prints the texts
 * of the visible views of each screen and saves a picture of it to target/start/NAME.png.
 * Not a test (its name keeps it out of `mvn test`); run it with
 * `mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws IOException {
        BackendStandIn server = BackendStandIn.startForApp();
        try {
            screens();
            settingsScreens();
            // Scenes through the backend: login, user centre, backup, update, cloud clips, cell dictionaries.
            BackendScenes.run(server);
        } finally {
            server.stop();
        }
    }

    /** Keyboard scenes: the input method on a text field, one picture per keyboard. */
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void keyboards() throws IOException {
        new KeyboardScenes().keyboards();
    }

    private void screens() throws IOException {
        FirstStartScenes.run();
    }

    /** Settings screens: home, then each entry of its "more settings" list and their own entries. */
    private void settingsScreens() throws IOException {
        androidx.appcompat.app.AppCompatActivity home =
                Robolectric.buildActivity(net.evnotec.inputmethod.ui.HomeActivity.class).setup().get();
        show("home", home.getWindow().getDecorView());
        androidx.preference.PreferenceScreen screen = preferences(home).getPreferenceScreen();
        // The last entry of home's preference screen is taken as the more-settings group; if it is
        // not a PreferenceGroup, the cast throws.
        androidx.preference.PreferenceGroup more =
                (androidx.preference.PreferenceGroup) screen.getPreference(screen.getPreferenceCount() - 1);
        for (int i = 0; i < more.getPreferenceCount(); i++) {
            Activity activity = click(home, more.getPreference(i)::performClick);
            // Only screens whose content is a PreferenceFragmentCompat get their own entries
            // walked; every other screen is pictured once.
            if (activity instanceof androidx.appcompat.app.AppCompatActivity && preferences(activity) != null) {
                androidx.preference.PreferenceScreen inner = preferences(activity).getPreferenceScreen();
                for (int j = 0; j < inner.getPreferenceCount(); j++) {
                    // An entry without an intent starts nothing, so the shadow would report no
                    // next activity and click would have no screen to build.
                    if (inner.getPreference(j).getIntent() != null) {
                        click(activity, inner.getPreference(j)::performClick);
                    }
                }
            } else if (activity != null && activity.getClass().getSimpleName().equals("CommonWordsManageActivity")) {
                // This screen is not a preference list, so its add-word view is clicked to picture
                // the screen that opens.
                click(activity, activity.findViewById(com.evnotec.inputmethod.R.id.add_word)::performClick);
            }
        }
    }

    /**
     * The cast expects an AppCompatActivity; the result is null when the content container holds
     * no fragment or a fragment that is not a preference fragment.
     */
    private static androidx.preference.PreferenceFragmentCompat preferences(Activity activity) {
        androidx.fragment.app.Fragment f = ((androidx.appcompat.app.AppCompatActivity) activity)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        return f instanceof androidx.preference.PreferenceFragmentCompat ? (androidx.preference.PreferenceFragmentCompat) f : null;
    }

    /** Clicks an entry of [from] and opens the screen it starts; null when that screen is not in the build. */
    private static Activity click(Activity from, Runnable entry) throws IOException {
        entry.run();
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        try {
            Activity activity = openScreen(intent);
            return activity;
        } catch (IllegalStateException e) {
            System.out.println("=== screen " + intent.getComponent().getShortClassName() + ": not in the build yet");
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    static Activity openScreen(android.content.Intent intent) throws IOException {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        show(type.getSimpleName(), activity.getWindow().getDecorView());
        // The latest dialog may be one that is already closed, so only a showing dialog is
        // pictured. It is then dismissed so that later screens do not picture it again.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            show(type.getSimpleName() + "_dialog", dialog.getWindow().getDecorView());
            dialog.dismiss();
        }
        return activity;
    }

    /** Prints the visible texts of a screen and writes its picture. */
    static void show(String name, View root) throws IOException {
        // Height is measured AT_MOST 1920 and clamped to at least 1, because a bitmap of zero
        // height cannot be created; a view measuring 0 gives a 1080 by 1 picture.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, width, Math.max(1, root.getMeasuredHeight()));
        System.out.println("=== screen " + name);
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap is transparent, so it is filled with white first.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // The indent is passed on unchanged, so the texts print as a flat list in tree
                // order.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
