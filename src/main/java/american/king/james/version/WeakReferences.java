package american.king.james.version;

import java.lang.ref.WeakReference;

public class WeakReferences {

    public static void createWeakReference(c.c.b.f_2 activity){
        new WeakReference<>(activity);
    }
}
