/*
 * Fragment subclass that adds nothing, so it has no view or behaviour of its own.
 */
package com.midabex.homebuh.lists;

import android.app.Fragment;

public class EmptyFragment extends Fragment {
}
