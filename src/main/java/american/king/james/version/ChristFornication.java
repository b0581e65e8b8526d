/*
 * A read-only content provider over VerseStore. A UriMatcher maps each of six URIs to one
 * VerseStore query. The store is opened on the first query and kept for the life of the provider,
 * and every returned cursor is registered on CONTENT_URI. Writes do not pass through here:
 * VerseStore writes directly and calls notifyChange on CONTENT_URI, which reaches these cursors.
 * Insert, update and delete throw.
 */
package american.king.james.version;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the books and verses of VerseStore to the lists of the app. Every verse cursor is
 * watched on CONTENT_URI, which VerseStore notifies on each write, so open lists reload.
 */
public class ChristFornication extends ContentProvider {

    public static final String AUTHORITY = "american.king.james.version.provider";
    private static final Uri BASE = Uri.parse("content://" + AUTHORITY);

    /**
     * With the chapter as selection and the book as sort order, the verses of that chapter; with
     * neither, the verses that have a note.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE, "versiculos");
    public static final Uri HIGHLIGHTED_URI = Uri.withAppendedPath(CONTENT_URI, "marcados");
    public static final Uri FAVORITES_URI = Uri.withAppendedPath(CONTENT_URI, "favoritos");
    public static final Uri allBooksUri = Uri.withAppendedPath(BASE, "libros");
    public static final Uri oldBooksUri = Uri.withAppendedPath(allBooksUri, "antiguo");
    public static final Uri newBooksUri = Uri.withAppendedPath(allBooksUri, "nuevo");

    /**
     * Match codes returned by the matcher. Any other URI gives NO_MATCH, and query then throws
     * IllegalArgumentException.
     */
    private static final int VERSES = 1, HIGHLIGHTED = 2, FAVORITES = 3, ALL_BOOKS = 4, OLD_BOOKS = 5, NEW_BOOKS = 6;
    private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        matcher.addURI(AUTHORITY, "versiculos", VERSES);
        matcher.addURI(AUTHORITY, "versiculos/marcados", HIGHLIGHTED);
        matcher.addURI(AUTHORITY, "versiculos/favoritos", FAVORITES);
        matcher.addURI(AUTHORITY, "libros", ALL_BOOKS);
        matcher.addURI(AUTHORITY, "libros/antiguo", OLD_BOOKS);
        matcher.addURI(AUTHORITY, "libros/nuevo", NEW_BOOKS);
    }

    private VerseStore store;

    @Override
    public boolean onCreate() {
        // Returns true without opening the database, so creating the provider costs nothing;
        // store() opens the database on demand.
        return true;
    }

    /**
     * The database is opened on the first query, not at the start of the app.
     */
    private synchronized VerseStore store() {
        // Because the method is synchronized, concurrent first queries open only one store.
        if (store == null) {
            store = new VerseStore(getContext());
            store.open();
        }
        return store;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        VerseStore store = store();
        // Parsed on every query, so the resource must hold an integer or parseInt throws. If it
        // parses to 10, oldBooksUri gives books 1 to 10 and newBooksUri gives books 11 upward.
        int lastOldBook = Integer.parseInt(getContext().getString(R.string.last_nt_book));
        Cursor cursor;
        switch (matcher.match(uri)) {
            case VERSES:
                // The arguments are repurposed: sortOrder carries the book id and selection
                // carries the chapter, both as decimal strings. For example, selection "3" with
                // sortOrder "1" gives chapter 3 of book 1. If either is null, the notes list is
                // returned instead. Projection and selectionArgs are ignored.
                cursor = selection != null && sortOrder != null
                        ? store.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection))
                        : store.getNotes();
                break;
            case HIGHLIGHTED:
                cursor = store.getMarked();
                break;
            case FAVORITES:
                cursor = store.getFavorites();
                break;
            case ALL_BOOKS:
                // With Integer.MAX_VALUE as the upper bound, BETWEEN takes every book id from 1.
                cursor = store.getBooks(1, Integer.MAX_VALUE);
                break;
            case OLD_BOOKS:
                cursor = store.getBooks(1, lastOldBook);
                break;
            case NEW_BOOKS:
                cursor = store.getBooks(lastOldBook + 1, Integer.MAX_VALUE);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        // Book cursors are also registered on CONTENT_URI, so any verse write reloads the book
        // lists as well.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
