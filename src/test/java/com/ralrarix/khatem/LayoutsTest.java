/*
 * Inflates every layout that R.layout declares, found by reflection, and fails with the field's
 * name when any layout cannot be inflated.
 */
package com.ralrarix.khatem;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutTheCodeNamesInflates() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ViewGroup parent = new LinearLayout(app);
        for (Field layout : R.layout.class.getFields()) {
            // Passing the parent lets the layout parameters of the root view be resolved. Passing
            // false keeps the view unattached.
            assertNotNull(layout.getName(), LayoutInflater.from(app).inflate(layout.getInt(null), parent, false));
        }
    }
}
