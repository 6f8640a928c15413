// Stand-in for the image loader (obfuscated names kept); hands on to
// com.nostra13.universalimageloader's ImageLoader, initialised by com.zenrolin.app.App.
package e.c.a.b;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class d_2
{
    private static final d_2 instance = new d_2();

    /** The loader. */
    public static d_2 b()
    {
        return instance;
    }

    /** Shows the image at uri in the view. */
    public void a(String uri, ImageView view, c_2 options)
    {
        // Null options throw here; the library falls back to its defaults.
        ImageLoader.getInstance().displayImage(uri, view, options.options);
    }
}
