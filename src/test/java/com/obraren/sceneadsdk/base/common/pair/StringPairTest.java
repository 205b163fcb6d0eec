/*
 * Tests StringPair's fallback to EMPTY_VALUE for null, its Parcel round trip, and
 * KeyedStringPair's copying, label and toString.
 */
package com.obraren.sceneadsdk.base.common.pair;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringPairTest {

    @Test
    public void emptyValuesFallBackToTheDefault() {
        // A null passed to the constructor reads back as EMPTY_VALUE, as does setSecond(null)
        // below.
        StringPair pair = new StringPair(null, "second");
        assertEquals(StringPair.EMPTY_VALUE, pair.getFirst());
        assertEquals("second", pair.getSecond());
        pair.setFirst("first");
        pair.setSecond(null);
        assertEquals("first", pair.getFirst());
        assertEquals(StringPair.EMPTY_VALUE, pair.getSecond());
        // The copy constructor carries over the default pair's second value, which also reads as
        // EMPTY_VALUE.
        assertEquals(StringPair.EMPTY_VALUE, new StringPair(new StringPair()).getSecond());
    }

    @Test
    public void pairSurvivesAParcelRoundTrip() {
        Parcel parcel = Parcel.obtain();
        new StringPair("home", "banner").writeToParcel(parcel, 0);
        // Writing left the position at the end of the data, so it must be reset to 0 before
        // reading.
        parcel.setDataPosition(0);
        StringPair read = StringPair.CREATOR.createFromParcel(parcel);
        // Recycling before the asserts is fine, because createFromParcel has already read the
        // strings out.
        parcel.recycle();
        assertEquals("home", read.getFirst());
        assertEquals("banner", read.getSecond());
    }

    @Test
    public void keyedPairCopiesAnotherAndShowsItsTag() {
        KeyedStringPair keyed = new KeyedStringPair("tag", new StringPair("home", "banner"));
        assertEquals("home", keyed.getFirst());
        assertEquals("banner", keyed.getSecond());
        // the separators are hidden text, "" here
        assertEquals("taghomebanner", keyed.toString());
        // copyFrom(null) leaves the values as they were, so first is still "home".
        keyed.copyFrom(null);
        assertEquals("home", keyed.getFirst());
        // A pair built from a tag alone still reports that tag as its label.
        assertEquals("tag", new KeyedStringPair("tag").getLabel());
    }
}
