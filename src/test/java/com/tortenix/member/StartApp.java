package com.tortenix.member;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tortenix.member.app.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would (README: mvn -B -q test -Dtest=StartApp). Robolectric is the host: the server
 * stand-in runs in this process and the setting key_server_domain points at it; SplashActivity is launched from the
 * launcher intent, each screen it leads to is started in turn and printed with its visible texts; then a seed
 * patient signs in on LoginActivity and the main window is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.useServer();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        print(splash);
        Activity login = next(splash);
        print(login);
        ((EditText) login.findViewById(R.id.username)).setText(TestSupport.PATIENT);
        ((EditText) login.findViewById(R.id.password)).setText(TestSupport.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        print(next(login));
    }

    /** Waits for the screen the activity starts, then creates it and lets its requests answer. */
    private static Activity next(final Activity from) {
        final Intent[] started = new Intent[1];
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Activity to = Robolectric.buildActivity(startedClass(started[0]), started[0]).setup().get();
        final long end = System.currentTimeMillis() + 1500;
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
        return to;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> startedClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void print(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), out);
        System.out.println(out);
    }

    /** The texts a user sees: shown TextViews (an empty text box shows its hint in brackets). */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                out.append("  ").append(tv.getText()).append('\n');
            } else if (tv.getHint() != null) {
                out.append("  [").append(tv.getHint()).append("]\n");
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
