/*
 * Grid counterpart of the list adapter, with the same position-based selection, sorting and
 * name-prefix filter over data_list and origDataList, which start as one shared list. Every cell
 * shows name and icon. The text under them depends on gridDataType, spinnerSelectedItem and
 * size_date, and data_sort sets size_date so that a size or date sort also switches what type 0
 * cells display.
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

public class GridData_Adapter extends ArrayAdapter<AppData> {

    private final Context context;
    private List<AppData> data_list;
    private List<AppData> origDataList;
    private Filter dataFilter;
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * 1 makes the size and date comparators put larger values first.
     */
    private int order;
    /**
     * Starts at 0. data_sort sets it to 1 on a size sort and to 2 on a date sort, while name and
     * cache sorts leave it unchanged. For gridDataType 0, only 1 shows the size string; 0 and 2
     * show the install date.
     */
    private int size_date;
    private int gridDataType;
    private int spinnerSelectedItem;

    private static class DataHolder {
        public TextView NameView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView iconView;

    }


    public GridData_Adapter(List<AppData> values, Context ctx, int gridDataType, int spinnerSelectedItem) {
        // The base class is given row_layout, but getView inflates gridrow_layout itself, and
        // getCount and getItem read data_list.
        super(ctx, R.layout.row_layout, values);
        this.data_list = values;
        this.context = ctx;
        this.origDataList = values;
        mSelectedItemsIds = new SparseBooleanArray();
        this.gridDataType = gridDataType;
        this.spinnerSelectedItem = spinnerSelectedItem;

    }

    /**
     * Unstored positions read as false, so the first toggle selects.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // A new map replaces the old one, so a reference taken from getSelectedIds keeps the
        // previous selection.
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
        return mSelectedItemsIds;
    }

    @SuppressWarnings("unchecked")
    public synchronized void data_sort(int sort_id, int order) {
        // Must come before the sort, because the size and date comparators read it in compare.
        this.order = order;

        // sort_id 1 sorts by name, 2 by size, 3 by install date and 4 by cache; other values only
        // store order. synchronized shares the lock that the filter takes while scanning
        // origDataList.
        if (sort_id == 2) {
            Collections.sort(data_list, new SizeComparator());
            size_date = 1;
            notifyDataSetChanged();
        } else if (sort_id == 1) {
            Collections.sort(data_list, new NameComparator());
            notifyDataSetChanged();
        } else if (sort_id == 3) {
            Collections.sort(data_list, new DateComparator());
            size_date = 2;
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
        // Discarded when the view is recycled, and the tag's holder is used instead. sizeView is
        // never looked up here, so it stays null in grid holders.
        DataHolder holder = new DataHolder();
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.gridrow_layout, null);
            holder.NameView = view.findViewById(R.id.grid_title);
            holder.dateView = view.findViewById(R.id.grid_date);
            holder.iconView = view.findViewById(R.id.grid_img);
            view.setTag(holder);
        } else {

            holder = (DataHolder) view.getTag();
        }

        AppData data = data_list.get(position);

        // Type 0: after a size sort (sort_id 2) cells show the size string; before any size sort,
        // or after a date sort, they show the install date.
        if (gridDataType == 0) {

            if (size_date == 1) {
                holder.dateView.setText("" + data.getSizeString());

            } else {
                holder.dateView.setText("" + data.getInstallDate());

            }

        } else {
            // For spinnerSelectedItem 2 the install date is set last, so it is the text shown.
            if (spinnerSelectedItem == 0) {
                // spinnerSelectedItem 0 shows the size and 1 shows the cache text. Values other
                // than 0 to 2 set nothing, so a recycled cell keeps its earlier text.
                holder.dateView.setText("" + data.getSizeString());


            } else if (spinnerSelectedItem == 1) {
                holder.dateView.setText("cache: " + data.getCacheSize());
            } else if (spinnerSelectedItem == 2) {
                holder.dateView.setText("cache: " + data.getCacheSize());
                holder.iconView.setImageDrawable(data.getIcon());
                holder.dateView.setText(data.getInstallDate());
            }
        }

        // Set for every cell after the branches, so name and icon never carry over from a recycled
        // view.
        holder.NameView.setText(data.getName());
        holder.iconView.setImageDrawable(data.getIcon());
        // Selected positions get a white OVERLAY filter on API 11 and up; unselected ones have it
        // cleared so recycled cells lose old tints.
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
        // One filter instance, built lazily and then reused.
        if (dataFilter == null)
            dataFilter = new DataFilter();
        return dataFilter;
    }

    public void resetData() {
        // Restores the full list without notifying, so the grid redraws only when something else
        // notifies.
        data_list = origDataList;
    }

    /**
     * With order 1, sizes 10 and 20 compare as 1, putting 20 first; other orders put 10 first, and
     * equal sizes return 0.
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
     * Ascending comparison of upper-cased names, independent of order.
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
     * Compares installDateLong with the same order rule as SizeComparator.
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
     * Always puts the larger cache first: 500 against 200 gives -1, whatever order holds.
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
         * Runs on a worker thread and only builds a new list; data_list changes in publishResults
         * on the UI thread.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // A null or empty query gives back origDataList itself.
            if (constraint == null || constraint.length() == 0) {

                results.values = origDataList;
                results.count = origDataList.size();

            } else {

                List<AppData> nDataList = new ArrayList<>();
                // Prefix match, ignoring case, over the original list.
                synchronized (GridData_Adapter.this) {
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


            // With no matches the grid empties and is invalidated.
            data_list = (List<AppData>) results.values;
            // After a non-empty query data_list is a fresh list, so later sorts leave
            // origDataList's order untouched; an empty query makes them one list again.
            if (results.count == 0)
                notifyDataSetInvalidated();
            else {

                notifyDataSetChanged();
            }
        }

    }
}
