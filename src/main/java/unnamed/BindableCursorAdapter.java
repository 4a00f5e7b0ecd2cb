package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

/**
 * Cursor adapter that shows the "from" columns in the "to" views; a CursorViewBinder may take
 * over single columns.
 */
public class BindableCursorAdapter extends SimpleCursorAdapter {

    /**
     * A binder whose setViewValue returns false leaves that column to the default text or image
     * binding.
     */
    public interface CursorViewBinder extends SimpleCursorAdapter.ViewBinder {
    }

    public BindableCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }
}
