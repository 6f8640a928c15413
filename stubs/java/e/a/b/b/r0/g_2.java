// Stand-in for the media player library (obfuscated name kept): track selections, a plain type that is only passed to listener callbacks.
package e.a.b.b.r0;

/**
 * Has no fields or methods, unlike the library's class.
 */
public class g_2
{
}
