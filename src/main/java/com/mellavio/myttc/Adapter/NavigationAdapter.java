/*
 * Feeds a RecyclerView from a caller-owned list of NavigationItem, picking each row's layout from
 * the item's cell type and passing taps to the listener. addItems appends in bulk and setWeather
 * updates weather rows in place. Both notify the RecyclerView so only the affected rows are
 * rebound. Rows of cell type 4, 7 and 8 get no click listener.
 */
package com.mellavio.myttc.Adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavio.myttc.Model.NavigationItem;
import com.mellavio.myttc.R;
import com.mellavio.transitprediction.Model.Weather;

import java.util.List;

/** MainActivity's drawer: the weather header, the entries, dividers, spaces and transit messages. */
public class NavigationAdapter extends RecyclerView.Adapter<NavigationAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so changes made to it outside addItems are not
     * announced to the RecyclerView.
     */
    private final List<NavigationItem> items;
    private final Activity activity;
    private final OnNavigationItemClickListener listener;

    public interface OnNavigationItemClickListener {
        void onItemClick(NavigationItem item, View view);
    }

    public NavigationAdapter(List<NavigationItem> items, Activity activity, OnNavigationItemClickListener listener) {
        this.items = items;
        this.activity = activity;
        this.listener = listener;
    }

    /** Shows a forecast in the weather header (the first row). */
    public void setWeather(Weather weather) {
        // Every item of cell type 0 is updated, not just the first row. With none, nothing
        // changes.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getCellType() == 0) {
                items.get(i).setWeather(weather);
                notifyItemChanged(i);
            }
    }

    public void addItems(List<NavigationItem> more) {
        // The old size is the first new position: 5 rows plus 3 more inserts 3 rows at position 5.
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The cell type is also the view type, so onCreateViewHolder receives it to choose the
        // layout.
        return items.get(position).getCellType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        switch (viewType) {
            case 0:
                layout = R.layout.nav_weather;
                break;
            case 4:
                layout = R.layout.nav_space;
                break;
            case 6:
                layout = R.layout.nav_new_version;
                break;
            case 7:
                layout = R.layout.nav_divider;
                break;
            case 8:
                layout = R.layout.nav_header;
                break;
            // Any other cell type uses the plain nav_item row.
            default:
                layout = R.layout.nav_item;
                break;
        }
        return new ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NavigationItem item = items.get(position);
        // Layouts without txtTitle or imgIcon leave those fields null, so each is checked before
        // use.
        if (holder.title != null)
            holder.title.setText(item.getTitle());
        if (holder.icon != null)
            holder.icon.setImageDrawable(item.getIcon());
        // The weather row first gets the item's own title and icon, then the forecast replaces
        // them once a condition is known. city, title and icon are used without null checks here,
        // so nav_weather must hold all three and the item must carry a Weather.
        if (item.getCellType() == 0) {
            Weather weather = item.getWeather();
            holder.city.setText(weather.getTransitCity());
            if (weather.getWeatherCondition() != null) {
                // Any setting other than exactly "Fahrenheit", including null, shows Celsius: 21
                // and "Sunny" give "21°C Sunny".
                boolean fahrenheit = "Fahrenheit".equals(weather.getWhichTemperature());
                holder.title.setText((fahrenheit ? weather.getFahrenheit() + "°F " : weather.getCelsius() + "°C ") + weather.getWeatherCondition());
                holder.icon.setImageDrawable(weather.getIcon());
            }
        }
        // The lambda captures the item bound at this moment, so a tap reports that item.
        if (item.getCellType() != 4 && item.getCellType() != 7 && item.getCellType() != 8)
            holder.itemView.setOnClickListener(v -> listener.onItemClick(item, v));
    }

    /**
     * Views are looked up once per inflated row, and ids missing from the chosen layout stay null.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, city;
        final ImageView icon;

        ViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.txtTitle);
            city = v.findViewById(R.id.txtCity);
            icon = v.findViewById(R.id.imgIcon);
        }
    }
}
