package com.belrerix.KYDTechnician;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as Android would join it: the backend stand-in answers on this machine, every
 * activity an activity starts is created in turn, and the main looper runs the app's clock while
 * the HTTP stand-in works on its own threads.
 */
public class AppDriver {

	/** The backend lives in the system class loader, so that one server serves every sandbox. */
	public static Object backend(String method, Object... args) {
		try {
			// The system class loader, not this class's loader, so every sandbox reaches the same
			// Backend class.
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("backend.Backend");
			// The first public method with that name and argument count wins; overloads of equal
			// arity are not told apart.
			for (Method m : c.getMethods())
				if (m.getName().equals(method) && m.getParameterCount() == args.length)
					return m.invoke(null, args);
			throw new IllegalArgumentException(method);
		} catch (Exception e) {
			// Every failure, including an exception thrown inside the backend method, comes out
			// wrapped in RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/** The backend's state lock: while a test holds it, the backend answers nothing. */
	public static Object backendLock() {
		try {
			// The lock is the object held in the static field techs.
			Field f = ClassLoader.getSystemClassLoader().loadClass("backend.Backend").getDeclaredField("techs");
			f.setAccessible(true);
			return f.get(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public final List<Activity> activities = new ArrayList<Activity>();

	/** A fresh start: the backend's seed, no stored preferences, no screens. */
	public AppDriver() {
		backend("start");
		backend("reset");
		// Cleared so these singletons are built anew for this test, not kept from an earlier one
		// in the same class loader.
		clearStatic("com.belrerix.KYDTechnician.utils.SharedPreferenceDb", "sharedPreferenceDb");
		clearStatic("com.belrerix.KYDTechnician.utils.ActivityStackUtils", "instance");
	}

	public static void clearStatic(String cls, String field) {
		try {
			Field f = Class.forName(cls).getDeclaredField(field);
			f.setAccessible(true);
			// The field must be static; set(null, ...) on an instance field throws.
			f.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		Intent it = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(it);
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent it) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
			// setup() runs create, start, postCreate, resume and makes the window visible.
			Activity a = Robolectric.buildActivity(cls, it).setup().get();
			activities.add(a);
			return a;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Lets the app's clock run for ms, creating the activities it starts on the way. */
	public void run(long ms) {
		// Steps of 100 ms round up: run(250) runs 300 ms of app time.
		for (long t = 0; t < ms; t += 100) {
			step(100);
		}
	}

	/** Runs the app until cond holds; false when it doesn't within 15 s of real time. */
	public boolean until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			if (cond.getAsBoolean())
				return true;
			// step(0) runs what is due without moving the clock, giving the HTTP threads real
			// time.
			step(0);
		}
		return cond.getAsBoolean();
	}

	private void step(long appMs) {
		try {
			// A short real sleep lets replies from other threads arrive before the looper runs.
			Thread.sleep(appMs == 0 ? 20 : 5);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		if (appMs > 0)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(appMs));
		else
			shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// Drains every intent started since the last step; intents with no component or for
		// another package are consumed and not started.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null
					&& next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				start(next);
		}
	}

	/** The screen on top: the last started activity that is not finishing. */
	public Activity top() {
		// Finished activities stay in the list; only their finishing state hides them.
		for (int i = activities.size() - 1; i >= 0; i--)
			if (!activities.get(i).isFinishing())
				return activities.get(i);
		return null;
	}

	/** Runs the app until an activity of cls is on top and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(Class<T> cls) {
		if (!until(() -> top() != null && top().getClass() == cls))
			throw new AssertionError("expected " + cls.getSimpleName() + " on top, not " + (top() == null ? null : top().getClass().getSimpleName()));
		return (T) top();
	}

	/** Runs the app until a toast shows text, and returns it. */
	public String toast() {
		// Does not fail on timeout; the caller's assertion does.
		until(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Every text the view tree shows, for reading a screen. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Only VISIBLE views count; an INVISIBLE or GONE group hides all its children.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append(" | ");
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
