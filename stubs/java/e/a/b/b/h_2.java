// Stand-in for the media player library (obfuscated name kept): the playback error handed to y.b listeners; it carries its cause.
package e.a.b.b;

public class h_2 extends Exception
{
    public h_2(Throwable cause)
    {
        super(cause);
    }
}
