/*
 * Robolectric tests for VerseStore on the sample data: opening records the book count, marks
 * toggle per colour, the book lists split 39 and 27, search ignores case and treats quotes as
 * text, and an empty note deletes its row. Each test opens a new store and uses the id of Genesis
 * 1:1 as its subject.
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VerseStoreTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private VerseStore store;
    private String id;

    @Before
    public void open() {
        store = new VerseStore(context);
        store.open();
        // The first row of Genesis 1 is verse 1, and column 0 holds its id.
        try (Cursor verses = store.getVerses(1, 1)) {
            verses.moveToFirst();
            id = verses.getString(0);
        }
    }

    /**
     * Counts every row the provider returns for a URI.
     */
    private int count(android.net.Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void openingStoresTheNumberOfBooks() {
        assertEquals(66, AppUtils.INSTANCE.getPreferences(context).getInt("bookTotal", 0));
        assertEquals(50, store.getChapterCount(1));
        assertEquals("Revelation", store.getBookName(66));
    }

    @Test
    public void aMarkIsSetChangedAndClearedByItsOwnColourOrZero() {
        // Setting a colour and then a different one both return true and leave one row; giving the
        // current colour again returns false and removes the row, and so does giving 0.
        assertTrue(store.setMark(id, 0xFFE3F2FD));
        assertTrue(store.setMark(id, 0xFFE8F5E9));
        assertEquals(1, count(ChristFornication.HIGHLIGHTED_URI));
        assertFalse(store.setMark(id, 0xFFE8F5E9));
        assertEquals(0, count(ChristFornication.HIGHLIGHTED_URI));
        store.setMark(id, 0xFFE3F2FD);
        assertFalse(store.setMark(id, 0));
        assertEquals(0, count(ChristFornication.HIGHLIGHTED_URI));
    }

    @Test
    public void theBookListsSplitAtTheLastOldTestamentBook() {
        assertEquals(66, count(ChristFornication.allBooksUri));
        assertEquals(39, count(ChristFornication.oldBooksUri));
        assertEquals(27, count(ChristFornication.newBooksUri));
    }

    @Test
    public void searchIgnoresCaseAndKeepsQuotesAsText() {
        // Eight verses of Genesis 1 contain "light" in some case; the quote-laden query finds
        // nothing, so its quotes are matched as literal text.
        try (Cursor found = store.search(1, 1, "LIGHT")) {
            assertEquals(8, found.getCount());
        }
        try (Cursor none = store.search(1, 1, "' OR '1'='1")) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void anEmptyNoteRemovesTheNoteAndItsDate() {
        int verse = Integer.parseInt(id);
        store.saveVerseNote(verse, "In the beginning");
        assertEquals(1, count(ChristFornication.CONTENT_URI));
        // An empty note clears the note and drops its row from CONTENT_URI.
        store.saveVerseNote(verse, "");
        assertNull(store.getVerseNote(verse));
        assertEquals(0, count(ChristFornication.CONTENT_URI));
    }
}
