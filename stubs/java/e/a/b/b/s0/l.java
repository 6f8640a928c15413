// Stand-in for the media player library (obfuscated name kept): bandwidth meter, only passed along to the track selection factory.
package e.a.b.b.s0;

/**
 * Measures nothing, unlike the library's bandwidth meter.
 */
public class l
{
}
