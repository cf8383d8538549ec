// Stand-in for the PIN-lock library's lock manager (obfuscated as d.c.a.a.a.n.e_2; the library is not served by any
// registry), written from the app's calls: one instance (c()) that holds the app lock (b()), is told the PIN screen
// (a(context, class)) and follows the app's activities once it knows the application.
package d.c.a.a.a.n;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class e_2 {
    private static e_2 instance;

    private a lock;
    /** The application the lock follows. */
    private Application app;

    private e_2() {
    }

    /** The one lock manager. */
    public static synchronized e_2 c() {
        if (instance == null) {
            instance = new e_2();
        }
        return instance;
    }

    /** Makes pinActivity the screen that asks for the PIN, and starts following the app. */
    public synchronized void a(Context context, Class<? extends Activity> pinActivity) {
        attach(context);
        lock.setPinActivity(pinActivity);
    }

    /** The app lock (its PIN, timeout and exempt screens). */
    public synchronized a b() {
        if (lock == null) {
            throw new IllegalStateException("PIN lock used before the app's first watched activity or a(context, class)");
        }
        return lock;
    }

    /** Gives the manager the application, so the lock can read its settings and follow the activities. */
    public synchronized void attach(Context context) {
        Application current = (Application) context.getApplicationContext();
        if (lock == null || app != current) { // one application per process; a new one (a test's) gets its own lock
            app = current;
            lock = new a(current);
            current.registerActivityLifecycleCallbacks(lock);
        }
    }
}
