/*
 * Walks the app from its launcher activity for at most eight screens. Each screen is built with
 * Robolectric, drawn to a PNG under target/screens, and its visible texts are printed. If
 * tour.user is set, the tour then signs in on that screen. It then waits for whatever Activity the
 * screen starts next, and the walk ends early when none starts within about 20 seconds. The shot
 * counter numbers the files in visit order.
 */
package com.telmenia.redkaraoke;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the launcher activity named in the manifest under Robolectric with the stand-in web service,
 * then follows each screen it opens, saving a PNG of each to target/screens/ and printing its visible texts.
 * With -Dtour.user and -Dtour.password it signs in on the login screens as a person would (typing and tapping).
 * Not a test: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTour {

    /**
     * Counts the saved screenshots. It is incremented before the file name is formatted, so the
     * first file starts with 01-.
     */
    private int shot;

    @Test
    public void tour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is looked up through the package manager, so the tour starts from whichever
        // activity the manifest declares.
        String launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName();
        Intent intent = new Intent().setClassName(app, launcher);
        // Eight steps cap the walk in case screens keep starting one another; a null from
        // nextScreen ends it sooner.
        for (int step = 0; step < 8 && intent != null; step++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            show(activity);
            signIn(activity);
            intent = nextScreen(app);
        }
    }

    /** Types the given login and taps the buttons that lead to it, on the screens that have them. */
    private void signIn(Activity activity) {
        String user = System.getProperty("tour.user");
        // Without a tour.user property the screens are only shown, never typed into.
        if (user == null || user.isEmpty()) return;
        // Taps btnRK if the screen shows it, then looks up the login fields; tap returns quietly
        // when the view is absent or hidden.
        tap(activity, "btnRK");
        EditText name = activity.findViewById(id(activity, "username_value"));
        EditText password = activity.findViewById(id(activity, "password_value"));
        // Only a screen with both fields and the sign-in button is typed into; tour.password
        // defaults to an empty string.
        if (name != null && password != null && activity.findViewById(id(activity, "btnSignIn")) != null) {
            name.setText(user);
            password.setText(System.getProperty("tour.password", ""));
            tap(activity, "btnSignIn");
        }
    }

    private static int id(Activity activity, String name) {
        // Resolves an id by name at run time. getIdentifier returns 0 for an unknown name,
        // findViewById then yields null, and the callers skip that view.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static void tap(Activity activity, String idName) {
        View view = activity.findViewById(id(activity, idName));
        // Absent or hidden views are skipped, so a tap only reaches a view that is on screen.
        if (view == null || !view.isShown()) return;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms apart at (1,1) form a tap the view accepts as a
        // click. Idling the main looper then runs the click that the view posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 20 s (the app's web calls run on their own threads) for the next screen the app opens. */
    private static Intent nextScreen(Application app) throws InterruptedException {
        // 200 rounds of idle, check and a 100 ms sleep come to about 20 seconds. A started Intent
        // without a component is consumed and skipped.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            Thread.sleep(100);
        }
        return null;
    }

    private void show(Activity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // A fixed 720×1280-pixel layout gives every PNG the same size.
        int width = 720, height = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Draws the whole decor view, window background included, into the ARGB bitmap that is
        // then saved.
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // A number padded to two digits plus the activity's simple name keeps the file names
        // sorting in visit order.
        File png = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("SCREEN " + activity.getClass().getName() + " -> " + png);
        System.out.println("  texts:" + texts);
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A view that isn't VISIBLE is skipped together with its whole subtree, so hidden screens
        // add no texts.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and newlines become spaces, so each text stays one
            // bracketed item on the single printed line.
            if (text != null && text.toString().trim().length() > 0) texts.append(" [").append(text.toString().trim().replace('\n', ' ')).append(']');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
