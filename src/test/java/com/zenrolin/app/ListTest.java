/*
 * Checks MainPlayer's side list against the PlayerTestBase fixture. In that fixture One, Two and
 * Four are listed and Web is left out, so the list has three rows. The tests play rows by the
 * Right button, a tap or a long press, and toggle favorites stored as a JSON array under
 * Favorites. They also filter by category through the dialog, waiting on server requests or on the
 * adapter's row count.
 */
package com.zenrolin.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageButton;

import com.zenrolin.app.activity.Main;

import app.core.common.data.MediaItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListTest extends PlayerTestBase
{
    /**
     * Gives the resource the favorite button's icon was made from. The filled heart means the
     * current item is a favorite.
     */
    private int favoriteIcon()
    {
        return shadowOf(((ImageButton) activity.findViewById(R.id.menuFavorite)).getDrawable()).getCreatedFromResId();
    }

    /** Only items of a player MainPlayer plays are listed, and it opens on the incoming one. */
    @Test
    public void listsPlayableItemsAndOpensOnTheIncomingOne() throws Exception
    {
        // Index 3 of Main.mediaList is Four, which is row 2 of the list because Web is left out.
        start(3);
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("Four", ((MediaItem) list().getAdapter().getItem(2)).getName());
        // Right from the last row wraps around to One, row 0.
        activity.findViewById(R.id.RightButton).performClick();
        idleFor(1500);
        // These tests expect two GETs of an item's playlist each time it plays.
        waitUntil(() -> count("GET /one.m3u8") == 2);
    }

    /** A tap or a long press on a row plays that row. */
    @Test
    public void tapOrLongPressPlaysTheRow() throws Exception
    {
        start(0);
        // Position 2 is Four and position 1 is Two, because Web is not listed.
        list().performItemClick(null, 2, 2);
        waitUntil(() -> count("GET /four.m3u8") == 2);
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 1);
        waitUntil(() -> count("GET /two.m3u8") == 2);
    }

    /** The current item is added to and removed from the favorites; the list can show only them. */
    @Test
    public void favorites() throws Exception
    {
        start(0);
        activity.findViewById(R.id.menuFavorite).performClick();
        // The store holds the MediaNo strings of the favorite items.
        assertEquals("[\"1\"]", prefs().getString("Favorites", ""));
        assertEquals(R.drawable.ic_favorite_black_24dp, favoriteIcon());
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());

        Button category = activity.findViewById(R.id.CategoryButton);
        activity.findViewById(R.id.FavoriteButton).performClick();
        waitUntil(() -> list().getAdapter().getCount() == 1);
        assertEquals("Favorites", category.getText().toString());
        // Codes 1003 and 1002 are sent with a null KeyEvent, so they must be handled from the code
        // alone. The test expects 1003 to return to All and 1002 to remove the current favorite.
        activity.onKeyDown(1003, null);
        waitUntil(() -> list().getAdapter().getCount() == 3);
        assertEquals("All", category.getText().toString());

        activity.onKeyDown(1002, null);
        assertEquals("[]", prefs().getString("Favorites", ""));
        assertEquals(R.drawable.ic_favorite_border_black_24dp, favoriteIcon());
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
    }

    /** The dialog lists the categories that are not hidden, and a choice filters the list. */
    @Test
    public void categoryChoiceFiltersTheList() throws Exception
    {
        // Hides News (id 10) before start. PlayerTestBase clears the set before each test, so this
        // does not carry over.
        Main.hiddenCategoryIds.add("10");
        start(0);
        activity.findViewById(R.id.CategoryButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"All", "Music"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(1);
        // Music (id 20) holds Two, Web and Four, but only Two and Four are listed, hence 2 rows.
        waitUntil(() -> list().getAdapter().getCount() == 2);
        assertEquals("Music", ((Button) activity.findViewById(R.id.CategoryButton)).getText().toString());
        assertEquals("Two", ((MediaItem) list().getAdapter().getItem(0)).getName());

        activity.findViewById(R.id.CategoryButton).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitUntil(() -> list().getAdapter().getCount() == 3);
    }
}
