/*
 * Backs the timezone list view and filters it by name prefix for ChangeTimeZoneActivity. The
 * constructor keeps the passed list as the shown rows and a shallow copy as the search source.
 * Each filter pass builds its matches from that copy and, when there are any, copies them into the
 * shown rows. Each row's click writes its name into the activity's static AC_Timezone, whose text
 * watcher then filters again.
 */
package com.raltafen.tenacioussales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class ChangeTimeZoneListAdapter extends ArrayAdapter<ChangeTimeZoneObj> implements Filterable {
    /**
     * items is the shown list and is the caller's own list; itemsAll is fixed at construction;
     * suggestions holds the latest pass's matches.
     */
    private ArrayList<ChangeTimeZoneObj> items, itemsAll, suggestions;
    private LayoutInflater mInflater;

    static class ViewHolder {
        TextView tv_timezone;
    }

    public ChangeTimeZoneListAdapter(Context context, int viewResourceId,
                                     ArrayList<ChangeTimeZoneObj> DATA) {
        super(context, viewResourceId, DATA);
        this.mInflater = LayoutInflater.from(context);
        this.items = DATA;
        // Shallow copy: the same row objects in a separate list, so clearing items later still
        // leaves every name searchable.
        this.itemsAll = (ArrayList<ChangeTimeZoneObj>) items.clone();
        suggestions = new ArrayList<ChangeTimeZoneObj>();
    }

    public void addAll(ArrayList<ChangeTimeZoneObj> data) {
        // Only the shown list is swapped; itemsAll stays as built, so the next filter pass still
        // searches the constructor's rows and replaces these.
        this.items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? -1 : items.size();
    }

    @Override
    public ChangeTimeZoneObj getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // A new row gets a holder and one click listener; a recycled row reuses both from its
            // tag.
            convertView = mInflater.inflate(R.layout.item_timezone_list, null);
            holder = new ViewHolder();

            holder.tv_timezone = (TextView) convertView.findViewById(R.id.TV_timezone);

            final ViewHolder holderForClick = holder;
            holderForClick.tv_timezone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reads the row's text at click time, so a recycled row writes the name it
                        // shows now rather than the one it was built with.
                        ChangeTimeZoneActivity.AC_Timezone.setText(holderForClick.tv_timezone.getText().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_timezone.setText(items.get(position).getTz_name());
        convertView.setPadding(0, 0, 0, 0);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return nameFilter;
    }

    Filter nameFilter = new Filter() {
        @Override
        public String convertResultToString(Object resultValue) {
            // Gives the timezone name when a result object is turned into text.
            String str = ((ChangeTimeZoneObj) (resultValue)).getTz_name();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults;
            if (constraint != null) {
                // A new list on every call, so a pass never changes the one being published.
                suggestions = new ArrayList<ChangeTimeZoneObj>();
                for (ChangeTimeZoneObj timeZone : itemsAll) {
                    // Case-insensitive prefix match: "eu" keeps names starting with "Eu" or "EU",
                    // and an empty constraint keeps them all.
                    if (timeZone.getTz_name().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(timeZone);
                    }
                }
                filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // A null constraint gives a count of 0, so publishResults leaves the rows
                // unchanged.
                filterResults = new FilterResults();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                ArrayList<ChangeTimeZoneObj> filteredList = (ArrayList<ChangeTimeZoneObj>) results.values;
                // With zero matches, the current rows stay as they are. The rows shown are changed:
                // the list passed in as DATA (the activity's listTimezone), or the one addAll set.
                if (results != null && results.count > 0) {
                    items.clear();
                    for (ChangeTimeZoneObj c : filteredList) {
                        items.add(c);
                    }
                    notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
