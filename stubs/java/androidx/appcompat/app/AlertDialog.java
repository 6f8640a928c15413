// Stand-in for the support library's AlertDialog (obfuscated member names kept); its Builder hands
// on to android.app.AlertDialog.Builder.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;

public class AlertDialog
{
    public static class Builder
    {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context)
        {
            builder = new android.app.AlertDialog.Builder(context);
        }

        /** Sets the title. */
        public Builder b(CharSequence title)
        {
            builder.setTitle(title);
            return this;
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener)
        {
            builder.setItems(items, listener);
            return this;
        }

        /** Creates the dialog. */
        public android.app.AlertDialog a()
        {
            // Returns a framework android.app.AlertDialog, while the support library's Builder
            // creates its own AlertDialog class.
            return builder.create();
        }

        /** Creates and shows the dialog. */
        public android.app.AlertDialog c()
        {
            return builder.show();
        }
    }
}
