/*
 * Opens the system video picker on a fresh launch and, when a clip comes back, opens VideoActivity
 * with the clip's uri as the "uri" extra. The activity finishes however the picker returns.
 */
package gr.evrimex.slow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

/** Opens the system's video picker and hands the picked clip to VideoActivity. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a first launch opens the picker, so a recreated activity does not open it a second
        // time.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            startActivity(new Intent(this, VideoActivity.class)
                    .putExtra("uri", data.getData().toString()));
        }
        finish();
    }
}
