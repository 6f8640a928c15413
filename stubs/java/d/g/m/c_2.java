// Stand-in for the support library's gesture detector (obfuscated names kept); hands on to
// android.view.GestureDetector.
package d.g.m;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class c_2
{
    private final GestureDetector detector;

    public c_2(Context context, GestureDetector.OnGestureListener listener)
    {
        detector = new GestureDetector(context, listener);
    }

    /** Sets the double-tap listener. */
    public void a(GestureDetector.OnDoubleTapListener listener)
    {
        detector.setOnDoubleTapListener(listener);
    }

    /** Hands a touch to the detector. */
    public boolean a(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }
}
