package com.telmenia.redkaraoke.singrecord;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps shared by the messages, notifications and push tests: signing in as the app does, waiting, tapping. */
public final class SignedInHome {

    /**
     * Stores the login where AppPreferences reads it, starts the launcher screen and returns the home screen it opens,
     * once its start-up loads (favourites, followings) are done, as a user sees it.
     */
    public static HomeActivity signIn(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // commit, not apply, so the login is written before the launcher screen reads it.
        app.getSharedPreferences("SFTBLT.CFG", 0).edit().putString("rk_username", user).putString("rk_password", password).commit();
        // The launcher screen opens home by intent; started() picks that intent up.
        Robolectric.buildActivity(LoadingScreenActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        settled();
        return home;
    }

    /** Lets the app's web calls and loads end (see AppThreads), then runs what they posted to the main thread. */
    public static void settled() throws Exception {
        // At most 200 rounds of 100 ms, about 20 s; if the app is still busy then, it goes on
        // without failing.
        for (int i = 0; i < 200 && AppThreads.busy(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs what the last finished call posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 20 s (web calls run on their own threads) for the app to start an activity of this type. */
    public static Intent started(Class<?> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200; i++) {
            // Idles first, so startActivity calls posted to the main thread have run.
            shadowOf(Looper.getMainLooper()).idle();
            // Activities of other types are consumed and dropped.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) return next;
            }
            Thread.sleep(100);
        }
        fail("the app started no " + type.getSimpleName());
        // Never reached, since fail throws; the return only satisfies the compiler.
        return null;
    }

    /** Waits up to 20 s for the condition. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(100);
        }
        fail("timed out");
    }

    /** Touches the view as a finger does (TouchClickListener reacts to ACTION_DOWN + ACTION_UP). */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time; the up comes 50 ms later, at the view's own origin.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        // Runs what the listener posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row the list's adapter builds for this position. */
    @SuppressWarnings("unchecked")
    public static View bound(android.support.v7.widget.RecyclerView list, int position) {
        android.support.v7.widget.RecyclerView.Adapter adapter = list.getAdapter();
        // Builds a fresh holder instead of reading a laid-out child, so it works even when the
        // list was never laid out.
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of the given view in each row the adapter builds. */
    public static List<String> rows(ListAdapter adapter, int id) {
        List<String> out = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row.
            out.add(((TextView) adapter.getView(i, null, null).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** A field of the stand-in server's state (its Store: "users", "recs", "reports", ...), as the server holds it. */
    public static Object server(String field) throws Exception {
        // Reached by reflection through the system class loader; the test code holds no
        // compile-time reference to it.
        Object store = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("start").invoke(null);
        java.lang.reflect.Field f = store.getClass().getDeclaredField(field);
        // Needed to read fields that are not public.
        f.setAccessible(true);
        return f.get(store);
    }

    /** The text the app's R.id.alerttext shows in the given dialog window. */
    public static String alertText(android.app.Dialog dialog) {
        // Null when there is no dialog or it has no alerttext view.
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.alerttext);
        return text == null ? null : text.getText().toString();
    }
}
