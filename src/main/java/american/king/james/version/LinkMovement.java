package american.king.james.version;

import android.text.method.LinkMovementMethod;

/**
 * Makes the links of the related-passage comments clickable.
 */
public class LinkMovement extends LinkMovementMethod {

    private static LinkMovement instance;

    public static LinkMovement getInstance() {
        if (instance == null) instance = new LinkMovement();
        return instance;
    }
}
