// Stand-in for the media player library (obfuscated name kept): track selector, only passed along to the player factory.
package e.a.b.b.r0;

public class c_2
{
    /**
     * The factory is ignored, whereas the library's selector keeps it.
     */
    public c_2(a.a_2 trackSelectionFactory)
    {
    }
}
