/*
 * Holds a static helper that wraps an activity in a weak reference.
 */
package american.king.james.version;

import java.lang.ref.WeakReference;

public class WeakReferences {

    public static void createWeakReference(androidx.appcompat.app.AppCompatActivity activity){
        new WeakReference<>(activity);
    }
}
