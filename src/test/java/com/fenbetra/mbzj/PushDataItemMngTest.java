/*
 * Tests how PushDataItemMng picks the next due item and how it persists items. item builds a
 * PushDataItem whose hour, minute and second are now plus an offset, so the expectations hold at
 * any time of day. PushServiceTest reuses item to seed stored items.
 */
package com.fenbetra.mbzj;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PushDataItemMngTest {
    private final PushDataItemMng mng = new PushDataItemMng(RuntimeEnvironment.getApplication());

    /**
     * Only the time of day is kept, not the date, so an offset that crosses midnight lands early
     * on the next day.
     */
    static PushDataItem item(String title, int offsetMinutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, offsetMinutes);
        PushDataItem item = new PushDataItem();
        item.setTitle(title);
        item.setMsg("m");
        item.setHour(c.get(Calendar.HOUR_OF_DAY));
        item.setMinute(c.get(Calendar.MINUTE));
        item.setSecond(c.get(Calendar.SECOND));
        return item;
    }

    @Test
    public void nextItemIsTheSoonestTodayOrTomorrow() {
        // Times come from now, so whichever side of midnight they fall, today's past ones count
        // from tomorrow.
        PushDataItem past = item("past", -10), soon = item("soon", 20), late = item("late", 600), due = item("due", 0);
        // Input order doesn't matter: soon (+20 min) beats late (+600 min), and past is due only
        // tomorrow.
        assertSame(soon, mng.getNextItem(new ArrayList<>(Arrays.asList(late, past, soon))));
        assertSame(late, mng.getNextItem(new ArrayList<>(Arrays.asList(past, late))));
        // due's second has already passed when getNextItem runs, so it counts from tomorrow like
        // past. Tomorrow past comes 10 minutes before due, so past wins.
        assertSame(past, mng.getNextItem(new ArrayList<>(Arrays.asList(due, past))));
        assertNull(mng.getNextItem(new ArrayList<PushDataItem>()));
    }

    @Test
    public void itemsAreKeptOnceAndClearedAcrossInstances() {
        ArrayList<PushDataItem> items = mng.readItems();
        // newItem returns true when it appends the item to the list.
        assertTrue(mng.newItem(items, item("a", 5)));
        mng.saveItem(items.get(0));
        PushDataItem other = item("a", 5);
        other.setExt("x");
        PushDataItemMng again = new PushDataItemMng(RuntimeEnvironment.getApplication());
        ArrayList<PushDataItem> read = again.readItems();
        // A fresh manager reads back exactly what the first one saved.
        assertEquals(items, read);
        // The same title and time is a duplicate, but a different ext makes the item new and grows
        // the list to two.
        assertFalse(again.newItem(read, item("a", 5)));
        assertTrue(again.newItem(read, other));
        assertEquals(2, read.size());
        again.clear();
        // clear on one instance empties what every other instance reads.
        assertTrue(mng.readItems().isEmpty());
    }
}
