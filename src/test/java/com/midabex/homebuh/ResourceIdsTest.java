/*
 * Checks that resource ids written into the code as numbers still name resources in the built
 * package: a layout inflates and holds a view with a numeric id, library ids and strings resolve,
 * and a theme attribute resolves to a colour.
 */
package com.midabex.homebuh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numbers compiled into the code name the resources that aapt2 built. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void numericIdsResolveToTheirResources() {
        // The AppTheme wrapper lets the layout inflate with themed attributes and lets the
        // attribute lookup below find a value.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

        View layout = LayoutInflater.from(context).inflate(0x7f0d0033, null);
        assertNotNull(layout.findViewById(0x7f0a0371));
        assertEquals("root", context.getResources().getResourceEntryName(ru.jalnotro.sdk.R.id.root));

        assertEquals("Cancel", context.getString(ru.jalnotro.sdk.R.string.button_cancel));

        TypedValue value = new TypedValue();
        // Passing true resolves references, so the type checked is that of the final colour value.
        context.getTheme().resolveAttribute(AttrIds.attrId, value, true);
        assertEquals(TypedValue.TYPE_INT_COLOR_ARGB8, value.type);
    }
}
