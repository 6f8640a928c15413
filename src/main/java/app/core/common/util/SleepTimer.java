/*
 * Offers a list of sleep times in a dialog and, once one is picked, posts a delayed task on the
 * main looper that toasts and finishes the given activity. The handler and the pending task are
 * static, so there is one timer per process across activities, and each pick first cancels the
 * earlier task.
 */
package app.core.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenrolin.app.R;

/**
 * Closes the player after a chosen time. A new choice replaces the earlier timer; "off" only
 * cancels it.
 */
public class SleepTimer
{
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Runnable pending;

    public static void show(Activity activity, boolean darkTheme)
    {
        int theme = darkTheme ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
        // Parallel to the sleep_times labels: the label clicked at index which uses
        // minutes[which], and 0 or less sets no timer.
        int[] minutes = activity.getResources().getIntArray(R.array.sleep_minutes);
        new AlertDialog.Builder(activity, theme)
                .setTitle(R.string.sleep_Title)
                .setItems(R.array.sleep_times, (dialog, which) -> {
                    if (pending != null) handler.removeCallbacks(pending);
                    pending = null;
                    if (minutes[which] > 0) {
                        pending = () -> {
                            Toast.makeText(activity.getApplicationContext(), R.string.sleep_Done, Toast.LENGTH_LONG).show();
                            activity.finish();
                        };
                        // E.g. 30 minutes gives 30 * 60000 = 1,800,000 ms; the long literal keeps
                        // the product from overflowing int.
                        handler.postDelayed(pending, minutes[which] * 60000L);
                    }
                })
                .show();
    }
}
