package american.king.james.version;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Binds the columns of a verse or book cursor to the views of a list row.
 */
public class VerseCursorAdapter extends SimpleCursorAdapter {

    public VerseCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) {
        super(context, layout, cursor, from, to, flags);
    }
}
