/*
 * Backs a list view of media items, drawing each row from the live items list or, once a Filter
 * publishes, from the filtered list in shown. The three filters share one loop that copies items
 * and tests each item with a rule; publishResults then swaps shown in and redraws. Favorites are a
 * private copy set through setFavorites, read both by the favorites filter and by getView for the
 * favorite marker. resetFilter goes back to the live list.
 */
package app.core.common.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.zenrolin.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Shows the very list it is given, so removals from that list show too. A filter replaces the
 * shown rows until resetFilter.
 */
public class MediaAdapter extends BaseAdapter
{
    private final Context context;
    private final List<MediaItem> items;
    /** The filtered rows; null shows all items. */
    private List<MediaItem> shown;
    /**
     * Media numbers marked as favorite; it starts empty, so no row shows the marker and the
     * favorites filter keeps nothing until setFavorites runs.
     */
    private List<String> favorites = new ArrayList<>();

    public MediaAdapter(Context context, List<MediaItem> items)
    {
        this.context = context;
        this.items = items;
    }

    public void setFavorites(List<String> favorites)
    {
        this.favorites = new ArrayList<>(favorites);
        notifyDataSetChanged();
    }

    public void resetFilter()
    {
        shown = null;
        notifyDataSetChanged();
    }

    /** Keeps the items whose category id is the constraint. */
    public Filter getCategoryFilter()
    {
        // A null constraint reaches the rule as the text "null" through String.valueOf, so it
        // matches only items whose category id is that text.
        return filter((item, constraint) -> item.getCategoryId().equals(constraint));
    }

    public Filter getAllFilter()
    {
        // Keeps every item, but as a fixed list: items removed from the live list afterwards stay
        // shown until resetFilter or another filter runs.
        return filter((item, constraint) -> true);
    }

    /** Keeps the items whose media number is a favorite. */
    public Filter getFavoriteFilter()
    {
        return filter((item, constraint) -> favorites.contains(item.getMediaNo()));
    }

    private Filter filter(BiPredicate<MediaItem, String> rule)
    {
        return new Filter()
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                List<MediaItem> kept = new ArrayList<>();
                // Iterates a copy because performFiltering runs on the Filter's worker thread
                // while the main thread may change items.
                for (MediaItem item : new ArrayList<>(items)) {
                    if (rule.test(item, String.valueOf(constraint))) kept.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = kept;
                results.count = kept.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                shown = (List<MediaItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getCount()
    {
        // Count and getItem must read the same list, or a position could run past the end of the
        // shorter one.
        return (shown != null ? shown : items).size();
    }

    @Override
    public MediaItem getItem(int position)
    {
        return (shown != null ? shown : items).get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so the same item gets a different id once a filter changes its place.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Reuses a recycled row when the list offers one; inflating with attach false takes layout
        // params from the parent without adding the view to it.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.media_row, parent, false);
        // The row number set below is the zero-based position in whichever list is showing, so
        // numbers change when a filter applies.
        MediaItem item = getItem(position);
        ((TextView) row.findViewById(R.id.rowNumber)).setText(String.valueOf(position));
        ((TextView) row.findViewById(R.id.rowName)).setText(item.getName());
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the item is a
        // favorite.
        row.findViewById(R.id.rowFavorite).setVisibility(favorites.contains(item.getMediaNo()) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
