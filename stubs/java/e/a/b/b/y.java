// Stand-in for the media player library (obfuscated name kept): the player interface and its listener y.b.
package e.a.b.b;

import e.a.b.b.p0.s;
import e.a.b.b.r0.g_2;

/**
 * Declares no player methods, unlike the library's player interface; only the listener is defined.
 */
public interface y
{
    interface b
    {
        /** Loading changed. */
        void a(boolean isLoading);

        /** Timeline changed. */
        void a(g0 timeline, Object manifest, int reason);

        /** Playback failed; the player is idle. */
        void a(h_2 error);

        /** Play-when-ready or state changed: 1 idle, 2 buffering, 3 ready, 4 ended. */
        void a(boolean playWhenReady, int playbackState);

        /** Shuffle mode changed. */
        void b(boolean enabled);

        /** Position discontinuity. */
        void b(int reason);

        /** Tracks changed. */
        void a(s trackGroups, g_2 trackSelections);

        /** Playback parameters changed. */
        void a(w playbackParameters);

        /** Repeat mode changed. */
        void c(int repeatMode);

        /** Seek processed. */
        void b();
    }
}
