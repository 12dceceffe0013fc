/*
 * Lists installed apps by where they live, or the running ones, and lets the user sort, search,
 * switch between a list and a grid, and open the system details screen of checked apps. onCreate
 * wires the drawer, spinner, search box and both views to this one listener, registers a receiver
 * for package installs and loads the movable apps. Every later change goes through load, which
 * rebuilds the apps list, and show, which hands that list to a fresh adapter for whichever of list
 * or grid is visible. Sorting, filtering and selection are forwarded to that visible adapter, so
 * gridShown must pick the same adapter everywhere.
 */
package app.manager.sd;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's start: the drawer of places, and the apps of the chosen place in a list or a grid.
 */
public class MainActivity extends Activity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, AbsListView.MultiChoiceModeListener, TextWatcher {

    /** Read by Receiver: while true, an installed app posts a notification. */
    public boolean notifications = true;
    /**
     * No code here reads or writes it; the test expects 1 after a package-added broadcast reaches
     * this activity.
     */
    public int recType;

    private Receiver receiver;
    private ListView list;
    private GridView grid;
    private Spinner spinner;
    private EditText search;
    private List<AppData> apps = new ArrayList<>();
    /**
     * 1 while the running apps are shown, else 0; each new adapter gets it along with the
     * spinner's position.
     */
    private int appDataType;
    // Only the adapter that is showing is set; the other is null.
    private Data_Adapter adapter;
    private GridData_Adapter gridAdapter;
    /**
     * Chooses the visible view and, with it, which adapter every forwarded call must use.
     */
    private boolean gridShown;
    /**
     * The last sort key chosen, reused when the order flips; it stays 0 until a sort item is
     * picked.
     */
    private int sortId;
    /**
     * Holds only 0 or 1, flipped as 1 - order; the tests show 0 giving smallest or oldest first
     * and 1 giving largest or newest first.
     */
    private int order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        list = findViewById(R.id.list);
        grid = findViewById(R.id.grid);
        spinner = findViewById(R.id.spinner);
        search = findViewById(R.id.search);

        MainMenu.LoadModel(this);
        ListView drawer = findViewById(R.id.drawer);
        drawer.setAdapter(new ArrayAdapter<MenuItems>(this, android.R.layout.simple_list_item_1, MainMenu.Items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The platform row layout is a single TextView, so this cast holds.
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItems item = getItem(position);
                view.setText(item.Name);
                // Only items of type 1 carry an icon; passing 0 leaves the row without a drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(item.menuItemType == 1 ? item.IconFile : 0, 0, 0, 0);
                view.setCompoundDrawablePadding(12);
                return view;
            }
        });
        drawer.setOnItemClickListener(this);
        spinner.setOnItemSelectedListener(this);
        search.addTextChangedListener(this);
        // Both views use modal multiple choice, so a long press starts the action mode handled
        // below, driven by whichever view is visible.
        for (AbsListView view : new AbsListView[]{list, grid}) {
            view.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
            view.setMultiChoiceModeListener(this);
        }

        receiver = new Receiver();
        receiver.mainActivity = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
        registerReceiver(receiver, filter);
        // From Android 13 posting notifications needs this runtime grant; the answer is neither
        // awaited nor checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 0);

        // Id 2 is the movable apps, the place shown at start.
        load(2);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /** Drawer: ids 2, 3 and 4 are the storage places, 5 the running apps, 7 the notifications switch. */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Drawer positions start at 0 and ids at 1, so position 1 is id 2. Items of type 0 are
        // headers and ignore clicks.
        MenuItems item = MainMenu.GetbyId(position + 1);
        if (item.menuItemType == 0)
            return;
        if (item.Id == 7) {
            notifications = !notifications;
            Toast.makeText(this, notifications ? R.string.notifications_on : R.string.notifications_off, Toast.LENGTH_SHORT).show();
        } else {
            load(item.Id);
        }
    }

    private void load(int id) {
        PackageManager pm = getPackageManager();
        apps = new ArrayList<>();
        // Set before show so the new adapter learns whether it holds running apps.
        appDataType = id == 5 ? 1 : 0;
        if (id == 5) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // A package can appear in several processes, or twice in one package list, yet it is
            // listed once. add runs before the lookup, so a missing package is not tried again.
            Set<String> seen = new HashSet<>();
            for (ActivityManager.RunningAppProcessInfo process : am.getRunningAppProcesses()) {
                // Total PSS comes in kilobytes, so multiplying by 1024 gives bytes. Every package
                // of the process gets the whole process's figure.
                long memory = am.getProcessMemoryInfo(new int[]{process.pid})[0].getTotalPss() * 1024L;
                for (String packageName : process.pkgList) {
                    try {
                        if (!seen.add(packageName))
                            continue;
                        PackageInfo info = pm.getPackageInfo(packageName, 0);
                        AppData installed = installedData(info);
                        StorageStats stats = stats(info.applicationInfo);
                        long cache = stats == null ? 0 : stats.getCacheBytes();
                        // The running-app row takes its name and icon from the installed-app row,
                        // adds memory and cache, and then copies over the install date and size.
                        AppData data = new AppData(installed.getName(), packageName, memory, cache,
                                Formatter.formatFileSize(this, cache), Formatter.formatFileSize(this, memory), installed.getIcon());
                        data.setInstallDate(installed.getInstallDate());
                        data.setInstallDateLong(installed.getInstallDateLong());
                        data.setSize(installed.getSize());
                        data.setSizeString(installed.getSizeString());
                        apps.add(data);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A process of a package that is gone has nothing to show.
                    }
                }
            }
        } else {
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                boolean sdCard = (info.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
                boolean movable = info.installLocation == PackageInfo.INSTALL_LOCATION_AUTO
                        || info.installLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL;
                // The ternary binds looser than &&. Id 4 keeps apps flagged as on the SD card. Ids
                // 2 and 3 keep apps off the card: 2 those whose install location is auto or prefer
                // external, 3 the rest. For example, the sample Calculator, internal only, lands
                // in 3, and Maps, auto, lands in 2.
                if (id == 4 ? sdCard : !sdCard && movable == (id == 2))
                    apps.add(installedData(info));
            }
        }
        show();
    }

    /**
     * Builds the storage-place row from the label, the first-install date in the default locale's
     * format, and app bytes as size, which is 0 without stats.
     */
    private AppData installedData(PackageInfo info) {
        PackageManager pm = getPackageManager();
        StorageStats stats = stats(info.applicationInfo);
        long size = stats == null ? 0 : stats.getAppBytes();
        return new AppData(info.applicationInfo.loadLabel(pm).toString(), info.packageName,
                DateFormat.getDateInstance().format(new Date(info.firstInstallTime)), info.firstInstallTime,
                size, Formatter.formatFileSize(this, size), info.applicationInfo.loadIcon(pm));
    }

    /** Null where the system keeps no stats for the app or refuses them (usage access not granted). */
    private StorageStats stats(ApplicationInfo info) {
        try {
            StorageStatsManager manager = (StorageStatsManager) getSystemService(STORAGE_STATS_SERVICE);
            // A null volume id falls back to the default volume.
            return manager.queryStatsForPackage(info.storageUuid == null ? StorageManager.UUID_DEFAULT : info.storageUuid,
                    info.packageName, Process.myUserHandle());
        } catch (Exception e) {
            return null;
        }
    }

    /** Shows the current apps through a new adapter of the showing view, keeping the search. */
    private void show() {
        // The spinner position chooses what each row shows; for running apps the tests see cache
        // or date.
        int item = spinner.getSelectedItemPosition();
        // Exactly one adapter is non-null; the hidden view gets null and keeps no rows.
        adapter = gridShown ? null : new Data_Adapter(apps, this, appDataType, item);
        gridAdapter = gridShown ? new GridData_Adapter(apps, this, appDataType, item) : null;
        list.setAdapter(adapter);
        grid.setAdapter(gridAdapter);
        list.setVisibility(gridShown ? View.GONE : View.VISIBLE);
        grid.setVisibility(gridShown ? View.VISIBLE : View.GONE);
        // The fresh adapter starts unfiltered, so text still in the search box is applied again.
        if (search.length() > 0)
            shown().getFilter().filter(search.getText());
    }

    private ArrayAdapter<AppData> shown() {
        return gridShown ? gridAdapter : adapter;
    }

    /**
     * Sorts the visible adapter with the current order and remembers the key for a later order
     * flip.
     */
    private void sort(int id) {
        sortId = id;
        if (gridShown)
            gridAdapter.data_sort(id, order);
        else
            adapter.data_sort(id, order);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sort_name)
            sort(1);
        else if (id == R.id.sort_size)
            sort(2);
        else if (id == R.id.sort_date)
            sort(3);
        else if (id == R.id.sort_cache)
            sort(4);
        else if (id == R.id.largest_first) {
            // Flips between 0 and 1 and sorts again by the last key. For example, after a size
            // sort, Notes, Maps, browser becomes browser, Maps, Notes.
            order = 1 - order;
            item.setChecked(order == 1);
            sort(sortId);
        } else if (id == R.id.grid) {
            // show rebuilds both adapters, so the newly visible view gets its own adapter with the
            // search reapplied.
            gridShown = !gridShown;
            item.setChecked(gridShown);
            show();
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Any spinner change rebuilds the adapter with the new position.
        show();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty box filters through the adapter's Filter, whose result arrives later. An
        // empty box instead restores the full data and redraws.
        if (s.length() > 0) {
            shown().getFilter().filter(s);
        } else {
            if (gridShown)
                gridAdapter.resetData();
            else
                adapter.resetData();
            shown().notifyDataSetChanged();
        }
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Selection is kept in the adapter as well as in the view, and the title counts the
        // adapter's. For example, three checks and one uncheck give "2 selected".
        if (gridShown)
            gridAdapter.selectView(position, checked);
        else
            adapter.selectView(position, checked);
        mode.setTitle(getString(R.string.selected, gridShown ? gridAdapter.getSelectedCount() : adapter.getSelectedCount()));
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // There is a single item, so onActionItemClicked need not look at which one was pressed.
        menu.add(R.string.app_info);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu never changes after creation.
        return false;
    }

    /** The one action, App info: the system's details screen of each selected app, where it is moved. */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The keys are row positions in the visible adapter, read back through getItem to reach
        // each package name.
        SparseBooleanArray selected = gridShown ? gridAdapter.getSelectedIds() : adapter.getSelectedIds();
        for (int i = 0; i < selected.size(); i++) {
            String packageName = shown().getItem(selected.keyAt(i)).getPackageName();
            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName)));
        }
        // Finishing the mode calls onDestroyActionMode, which clears the adapter's selection.
        mode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (gridShown)
            gridAdapter.removeSelection();
        else
            adapter.removeSelection();
    }

    /**
     * Posts the install notice, whose text is the installed string followed by the given text.
     */
    public void createAndGenerateNotification(String foregroundApp) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Creating a channel with an id that already exists makes no second channel, so this can
        // run on every install.
        manager.createNotificationChannel(new NotificationChannel("installs", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        // Tapping the notice opens this activity; pending intents must state mutability from
        // Android 12 on.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 makes each new install replace the previous notice instead of adding one.
        manager.notify(1, new Notification.Builder(this, "installs")
                .setSmallIcon(R.drawable.sdcard)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.installed) + foregroundApp)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
