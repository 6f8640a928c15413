// Stand-in for the image loader's display options (obfuscated names kept); hands on to
// com.nostra13.universalimageloader's DisplayImageOptions.
package e.c.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class c_2
{
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options)
    {
        this.options = options;
    }

    /**
     * Only six of the library builder's options are offered here; all others keep the library's
     * defaults.
     */
    public static class b
    {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Image while loading. */
        public b c(int resId)
        {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** Image for an empty uri. */
        public b a(int resId)
        {
            builder.showImageForEmptyUri(resId);
            return this;
        }

        /** Image when loading fails. */
        public b b(int resId)
        {
            builder.showImageOnFail(resId);
            return this;
        }

        /** Memory cache. */
        public b a(boolean cache)
        {
            builder.cacheInMemory(cache);
            return this;
        }

        /** Disk cache. */
        public b b(boolean cache)
        {
            builder.cacheOnDisk(cache);
            return this;
        }

        /** Exif orientation. */
        public b c(boolean consider)
        {
            builder.considerExifParams(consider);
            return this;
        }

        /** Builds the options. */
        public c_2 a()
        {
            return new c_2(builder.build());
        }
    }
}
