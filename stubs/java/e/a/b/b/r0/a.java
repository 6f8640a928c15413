// Stand-in for the media player library (obfuscated name kept): adaptive track selection; its factory a_2 is only passed along.
package e.a.b.b.r0;

import e.a.b.b.s0.l;

public class a
{
    public static class a_2
    {
        /**
         * The bandwidth meter is ignored, whereas the library's factory uses it to choose tracks.
         */
        public a_2(l bandwidthMeter)
        {
        }
    }
}
