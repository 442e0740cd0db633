/*
 * Keeps one shared output folder named slow_motion and hands out timestamped photo and video paths
 * inside it. createDir puts the folder under the public Pictures directory, or under the external
 * storage root on versions before Froyo or when that lookup returns null. Both path methods return
 * null until createDir has made the folder and while the folder is missing.
 */
package gr.evrimex.slow;

import android.os.Build;
import android.os.Environment;

import java.io.File;

public class Storage {
    /**
     * Set only by createDir; it stays null before the first call.
     */
    private static File dir;

    public Storage() {
    }

    public static void createDir() {

        File tmp;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

            tmp = Environment.getExternalStorageDirectory();


        } else {


            tmp = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);

        }
        if(tmp==null)
        {
            tmp = Environment.getExternalStorageDirectory();
        }

        dir = new File(tmp, "slow_motion");

        if (!dir.exists()) {
            // The mkdirs result is not checked; the exists() checks in the path methods cover a
            // folder that was not created.
            dir.mkdirs();
        } else {

            dir.list();

            System.out.println();
        }
        System.out.println();
    }

    public static String newPhotoPath(){
        String path=null;

        if(dir!=null && dir.exists()) {
            File file = new File(
                    dir,
                    "speed" + System.currentTimeMillis() + ".jpg");
            path=file.getAbsolutePath();
        }

        return path;
    }

    public static String newVideoPath(){
        String path=null;

        if(dir!=null && dir.exists()) {
            File file = new File(
                    dir,
                    "speed" + System.currentTimeMillis() + ".mp4");
            path=file.getAbsolutePath();
        }

        return path;
    }
}
