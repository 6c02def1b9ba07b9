/*
 * Drives an ItemAdapter over three rows and checks how indexes are checked, unchecked and
 * disabled, then that clearing and refilling the adapter drops every check and re-enables every
 * row.
 */
package com.fenlerix.bulubuclinet;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ItemAdapterTest {

    @Test
    public void checksToggleAndRefillsStartUncheckedAndEnabled() {
        ItemAdapter adapter = new ItemAdapter(RuntimeEnvironment.getApplication(), R.layout.list_item, new ArrayList<>());
        adapter.addAll(Arrays.asList(new Item(), new Item(), new Item()));
        adapter.setCheckState(2);
        adapter.setCheckState(0);
        // Index 7 is past the three rows; the next assertion shows it is ignored rather than
        // recorded.
        adapter.setCheckState(7);
        assertEquals(Arrays.asList(0, 2), adapter.getCheckedIndexes());
        assertFalse(adapter.isAllChecked());
        // A second call on the same index toggles it back off.
        adapter.setCheckState(0);
        assertEquals(Collections.singletonList(2), adapter.getCheckedIndexes());
        adapter.setAllCheckStates();
        assertTrue(adapter.isAllChecked());
        adapter.disableItem(1);
        assertFalse(adapter.isEnabled(1));
        // An index past the end reports disabled.
        assertFalse(adapter.isEnabled(3));

        adapter.clear();
        adapter.addAll(Arrays.asList(new Item(), new Item()));
        assertEquals(Collections.emptyList(), adapter.getCheckedIndexes());
        assertTrue(adapter.isEnabled(0) && adapter.isEnabled(1));
    }
}
