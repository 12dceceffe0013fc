/*
 * Backs a list of AppData rows with position-based multi-selection, sorting and name-prefix
 * filtering. data_list is what the list shows, while origDataList keeps the constructor's list so
 * that filtering always searches the full set. Both begin as the same object, so a sort before any
 * filter reorders the original too. appDataType and spinnerSelectedItem are fixed at construction
 * and choose which text getView writes into each row, and mSelectedItemsIds decides which rows are
 * tinted.
 */
package app.manager.sd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Data_Adapter extends ArrayAdapter<AppData> {
    private final Context context;
    private List<AppData> data_list;
    private List<AppData> origDataList;
    private Filter dataFilter;
    /**
     * Selected row positions mapped to true; unselected positions are deleted rather than stored
     * as false, so size() is the selected count. Keys are positions, so after a sort or filter a
     * selection stays on the same row index, not on the same AppData.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private int appDataType;
    private int spinnerSelectedItem;
    /**
     * 1 makes the size and date comparators put larger values first; any other value puts smaller
     * values first.
     */
    private int order;

    private static class DataHolder {
        public TextView NameView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView iconView;

    }


    public Data_Adapter(List<AppData> values, Context ctx, int appDataType, int spinnerSelectedItem) {
        // ArrayAdapter receives values too, but getCount and getItem are overridden to read
        // data_list, so rows come from the filtered list.
        super(ctx, R.layout.row_layout, values);
        this.data_list = values;
        this.context = ctx;
        this.origDataList = values;
        mSelectedItemsIds = new SparseBooleanArray();
        this.appDataType = appDataType;
        this.spinnerSelectedItem = spinnerSelectedItem;
    }

    public void toggleSelection(int position) {
        // An absent position reads as false, so the first toggle selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replaces the map rather than clearing it, so a map returned earlier by getSelectedIds
        // keeps the old selection.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live map, not a copy, so later selection changes show through it.
        return mSelectedItemsIds;
    }

    @SuppressWarnings("unchecked")
    public synchronized void data_sort(int sort_id, int order) {
        // Set before sorting because SizeComparator and DateComparator read this field inside
        // compare.
        this.order = order;

        // sort_id 1 sorts by name, 2 by size, 3 by install date and 4 by cache; any other value
        // stores order but neither sorts nor notifies. synchronized shares the adapter lock with
        // the filter's scan of origDataList, so a sort and that scan never interleave while the
        // two lists are the same object.
        if (sort_id == 2) {
            Collections.sort(data_list, new SizeComparator());
            notifyDataSetChanged();
        } else if (sort_id == 1) {
            Collections.sort(data_list, new NameComparator());
            notifyDataSetChanged();
        } else if (sort_id == 3) {
            Collections.sort(data_list, new DateComparator());
            notifyDataSetChanged();
        } else if (sort_id == 4) {
            Collections.sort(data_list, new CacheComparator());
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data_list.size();
    }

    @Override
    public AppData getItem(int position) {
        return data_list.get(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // A fresh holder is built on every call; when the view is recycled it is replaced by the
        // holder stored in the tag.
        DataHolder holder = new DataHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.row_layout, null);
            holder.NameView = view.findViewById(R.id.name);
            holder.sizeView = view.findViewById(R.id.size);
            holder.dateView = view.findViewById(R.id.dist);
            holder.iconView = view.findViewById(R.id.img);
            view.setTag(holder);
        } else {
            holder = (DataHolder) view.getTag();
        }

        AppData data = data_list.get(position);

        // Type 0 shows size and install date. For type 1, spinnerSelectedItem 0 or 1 shows cache
        // text and spinnerSelectedItem 2 shows the install date. Any other combination leaves a
        // recycled row's old text.
        if (appDataType == 0) {
            holder.NameView.setText(data.getName());
            holder.sizeView.setText("" + data.getSizeString());
            holder.dateView.setText("" + data.getInstallDate());
            holder.iconView.setImageDrawable(data.getIcon());
        } else if (appDataType == 1) {
            if (spinnerSelectedItem == 0) {
                holder.NameView.setText(data.getName());
                holder.sizeView.setText("");
                holder.dateView.setText("cache: " + data.getCacheSize());
                holder.iconView.setImageDrawable(data.getIcon());

            } else if (spinnerSelectedItem == 1) {
                holder.NameView.setText(data.getName());
                holder.sizeView.setText("");
                holder.dateView.setText("cache: " + data.getCacheSize());
                holder.iconView.setImageDrawable(data.getIcon());
            } else if (spinnerSelectedItem == 2) {
                holder.NameView.setText(data.getName());
                holder.sizeView.setText("");
                holder.dateView.setText(data.getInstallDate());
                holder.iconView.setImageDrawable(data.getIcon());
            }
        }

        // A false default treats unstored positions as unselected. Selected rows get a white
        // OVERLAY filter on API 11 and up, and unselected rows have the filter cleared so that a
        // recycled view loses an earlier tint.
        if (mSelectedItemsIds.get(position, false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                view.getBackground().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.OVERLAY);
        } else {
            view.getBackground().setColorFilter(null);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused afterwards.
        if (dataFilter == null)
            dataFilter = new DataFilter();

        return dataFilter;
    }

    public void resetData() {
        // Points back at the full list without notifying, so the view keeps showing the old rows
        // until something calls notifyDataSetChanged.
        data_list = origDataList;
    }

    /**
     * Orders by getSize. With order 1, sizes 10 and 20 compare as 1, so 20 comes first; with order
     * 0 they compare as -1, so 10 comes first. Equal sizes give 0.
     */
    class SizeComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            long a1Size = ((AppData) o1).getSize();
            long a2Size = ((AppData) o2).getSize();

            int ret = 0;
            if (a1Size > a2Size) {
                if (order != 1)
                    ret = 1;
                else
                    ret = -1;
            } else if (a1Size < a2Size) {
                if (order == 1)
                    ret = 1;
                else
                    ret = -1;
            }

            return ret;

        }
    }

    /**
     * Compares upper-cased names, so case is ignored; always ascending, because order is not read.
     */
    class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            String a1Name = ((AppData) o1).getName().toUpperCase();
            String a2Name = ((AppData) o2).getName().toUpperCase();

            return a1Name.compareTo(a2Name);
        }
    }

    /**
     * Same rule as SizeComparator, applied to installDateLong: order 1 puts the larger value
     * first.
     */
    class DateComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            long a1Date = ((AppData) o1).getInstallDateLong();
            long a2Date = ((AppData) o2).getInstallDateLong();

            int ret = 0;
            if (a1Date > a2Date) {
                if (order != 1)
                    ret = 1;
                else
                    ret = -1;
            } else if (a1Date < a2Date) {
                if (order == 1)
                    ret = 1;
                else
                    ret = -1;
            }

            return ret;
        }
    }

    /**
     * Larger cache first whatever order holds: 500 against 200 returns -1.
     */
    class CacheComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            long a1Cache = ((AppData) o1).getCacheSizeLong();
            long a2Cache = ((AppData) o2).getCacheSizeLong();

            int ret = 0;
            if (a1Cache > a2Cache)
                ret = -1;

            else if (a1Cache < a2Cache)
                ret = 1;

            return ret;
        }
    }

    private class DataFilter extends Filter {


        /**
         * Runs off the UI thread, so it only reads origDataList and builds a new list; data_list
         * is switched over in publishResults.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query restores the full original list.
            if (constraint == null || constraint.length() == 0) {

                results.values = origDataList;
                results.count = origDataList.size();

            } else {

                List<AppData> nDataList = new ArrayList<>();
                // Matches name prefixes case-insensitively within the original list, so a changed
                // query finds rows that an earlier one hid. "ca" matches "Camera" but not "My
                // Camera".
                synchronized (Data_Adapter.this) {
                    for (AppData p : origDataList) {
                        if (p.getName().toUpperCase().startsWith(constraint.toString().toUpperCase()))
                            nDataList.add(p);
                    }
                }

                results.values = nDataList;
                results.count = nDataList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // With no matches, data_list becomes empty and the view is invalidated.
            data_list = (List<AppData>) results.values;
            // After a non-empty query data_list is a new list, so sorting it leaves origDataList's
            // order alone; an empty query makes the two the same list again.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {

                notifyDataSetChanged();
            }
        }

    }
}
