package american.king.james.version;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The verse text of the verse image screen.
 */
public class ShouldEarth extends AppCompatTextView {

    public ShouldEarth(Context context) {
        super(context);
    }

    public ShouldEarth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
