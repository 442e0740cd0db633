/*
 * Creates the app's storage folder at start and relays the device's orientation readings to
 * registered callbacks. Callbacks are added with addCallback and kept for the life of the process,
 * and each reading reaches them in the order they were added.
 */
package gr.evrimex.slow;

import android.app.Application;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

public class CameraApplication extends Application {
    public interface OrientationCallback {
        void onDegrees(int degrees);
    }

    /**
     * Filled by addCallback and read on every orientation event; nothing removes an entry.
     */
    private final List<OrientationCallback> callbacks = new ArrayList<OrientationCallback>();
    OrientationEventListener orientationListener;

    public void addCallback(OrientationCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Storage.createDir();
        // Hands each reading, -1 when the device lies flat, to every callback.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                for (OrientationCallback callback : callbacks) callback.onDegrees(degrees);
            }
        };
        orientationListener.enable();
    }
}
