/*
 * Tests the favourites store end to end: adding, looking up, listing and removing. The store must
 * be opened before use and closed afterwards.
 */
package com.melmemex.iphoneringtones.database;

import com.melmemex.iphoneringtones.R;
import com.melmemex.iphoneringtones.model.RingtoneModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void favouritesTableAddsFindsListsAndRemoves() {
        SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());
        db.open();
        RingtoneModel tone = new RingtoneModel(R.raw.old_phone, "old_phone");
        RingtoneModel other = new RingtoneModel(R.raw.soft_chime, "soft_chime");
        // isFavourire must be false before an add and true after it.
        assertFalse(db.isFavourire(tone));
        assertTrue(db.addFavourite(tone));
        assertTrue(db.addFavourite(other));
        assertTrue(db.isFavourire(tone));

        ArrayList<RingtoneModel> favourites = db.getAllFavourites();
        assertEquals(2, favourites.size());
        // getAllFavourites lists the first tone added at position 0, with both its id and its name
        // read back.
        assertEquals(R.raw.old_phone, favourites.get(0).getResId());
        assertEquals("old_phone", favourites.get(0).getName());

        assertTrue(db.removeFavourite(tone));
        assertFalse(db.isFavourire(tone));
        assertTrue(db.isFavourire(other));
        // Removing the same tone a second time must return false, because it no longer has a row.
        assertFalse(db.removeFavourite(tone));
        db.close();
    }
}
