package gr.evrimex.slow;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class Utils {
    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        // getRotation gives 0 to 3, one step per quarter turn, so 1 becomes 90 and 3 becomes 270.
        return activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    /** The file path of a file: uri, or of a content: uri through the MediaStore DATA column. */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Null when the resolver gives no cursor or the cursor has no row; the cursor is
            // closed either way.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
