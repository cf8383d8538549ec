// Stand-in for the PIN-lock library's locked activity (obfuscated as d.c.a.a.a.a; the library is not served by any
// registry): a plain Activity (its subclasses use the framework action bar, android.app fragments and dialogs and
// framework Holo/Material themes) that the lock manager (d.c.a.a.a.n.e_2) watches. Attaching one hands the
// application to the manager (before onCreate, where subclasses already ask whether a PIN is set), which from then on
// covers such activities with the PIN screen when the app comes back after the timeout.
package d.c.a.a.a;

import android.content.Context;

import android.app.Activity;

import d.c.a.a.a.n.e_2;

public class a extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        e_2.c().attach(newBase);
    }
}
