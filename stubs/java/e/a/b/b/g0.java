// Stand-in for the media player library (obfuscated name kept): a plain type that is only passed to listener callbacks.
package e.a.b.b;

/**
 * Has no fields or methods, unlike the library's class.
 */
public class g0
{
}
