// Stand-in for the PIN-lock library's R.id class (obfuscated as d.c.a.a.a.g_2; the library is not served by any
// registry). The ids name the views of the PIN screen that b_2 builds or binds. Their numbers sit above the ids the
// app holds as numbers, so a layout that wants these views (e.g. a themed PIN layout) can pin the same values with
// --stable-ids.
package d.c.a.a.a;

public final class g_2 {
    private g_2() {
    }

    /** Keypad digits 0..9. */
    public static final int a = 0x7f0a0600;
    public static final int b = 0x7f0a0601;
    public static final int c = 0x7f0a0602;
    public static final int d = 0x7f0a0603;
    public static final int e = 0x7f0a0604;
    public static final int f = 0x7f0a0605;
    public static final int g = 0x7f0a0606;
    public static final int h = 0x7f0a0607;
    public static final int i = 0x7f0a0608;
    public static final int j = 0x7f0a0609;
    /** Keypad "delete last digit". */
    public static final int k = 0x7f0a060a;
    /** "Forgot PIN" button. */
    public static final int l = 0x7f0a060b;
    /** Logo image. */
    public static final int m = 0x7f0a060c;
    /** Fingerprint icon. */
    public static final int n = 0x7f0a060d;
    /** Fingerprint status text. */
    public static final int o = 0x7f0a060e;
    /** Step text ("Enter PIN", "Confirm PIN", ...). */
    public static final int p = 0x7f0a060f;
    /** Entered-digits indicator. */
    public static final int q = 0x7f0a0610;
}
