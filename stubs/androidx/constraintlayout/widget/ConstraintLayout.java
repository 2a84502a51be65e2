// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (androidx.constraintlayout:
// constraintlayout, an aar whose R class only the Android Gradle build makes). It is a FrameLayout:
// children are placed by their gravity and margins, not by constraints.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
