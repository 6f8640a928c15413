// Stand-in for the media player library (obfuscated name kept): the player factory.
package e.a.b.b;

import android.content.Context;

import e.a.b.b.r0.c_2;

public class j_2
{
    /**
     * Both arguments are ignored; the library's factory builds its player from them.
     */
    public static f0 a(Context context, c_2 trackSelector)
    {
        return new f0();
    }
}
