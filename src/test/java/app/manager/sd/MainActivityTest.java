/*
 * Drives MainActivity in Robolectric against the sample packages from Launch, checking the rows
 * produced by each drawer place, sort, search, grid switch, selection and install broadcast. Rows
 * are compared as the texts Launch.rows joins, so the expected strings follow the label, size and
 * date that install sets. Where a change is posted to the main looper, such as a filter result or
 * a spinner callback, the test idles the looper before reading rows.
 */
package app.manager.sd;

import static android.os.Looper.getMainLooper;
import static app.manager.sd.Launch.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Debug;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Expected rows of the three movable apps: label, app size and install date from
     * Launch.install.
     */
    private static final String MAPS = "Maps | 5.00 MB | Oct 4, 2024";
    private static final String BROWSER = "browser | 20.00 MB | Jan 8, 2022";
    private static final String NOTES = "Notes | 1.00 MB | May 23, 2023";

    private MainActivity activity;
    private ListView list;

    /** Robolectric gives no memory info of a process; the running apps need one. */
    @Implements(ActivityManager.class)
    public static class MemoryShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // load reads index 0 of the result for each process, so one empty entry is enough.
            return new Debug.MemoryInfo[]{new Debug.MemoryInfo()};
        }
    }

    @Before
    public void start() {
        Launch.installSamples();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.findViewById(R.id.list);
    }

    /**
     * Clicks a drawer position, which MainActivity maps to id position + 1.
     */
    private void drawer(int position) {
        ListView drawer = activity.findViewById(R.id.drawer);
        drawer.performItemClick(null, position, position);
    }

    private List<String> names(AbsListView view) {
        // Keeps the first field, the label.
        return rows(view).stream().map(row -> row.split(" \\| ")[0]).toList();
    }

    @Test
    public void startShowsTheMovableApps() {
        // No sort has run, and the test expects the order in which the samples were installed.
        assertEquals(List.of(MAPS, BROWSER, NOTES), rows(list));
    }

    @Test
    public void drawerListsEachPlaceAndHeadersDoNothing() {
        // Position 2 is id 3, the internal-only apps. The app under test is installed too and
        // shows up here. The names are sorted because their order is not what is checked.
        drawer(2);
        assertEquals(List.of("Calculator", "SD App Manager"), names(list).stream().sorted().toList());
        drawer(3);
        assertEquals(List.of("Zoom Games | 50.00 MB | Jun 26, 2024"), rows(list));
        // Position 0 is id 1, a header, so the SD card rows stay.
        drawer(0);
        assertEquals(List.of("Zoom Games | 50.00 MB | Jun 26, 2024"), rows(list));
        drawer(1);
        assertEquals(List.of(MAPS, BROWSER, NOTES), rows(list));
    }

    @Test
    @Config(shadows = MemoryShadow.class)
    public void runningAppsShowCacheOrDateBySpinner() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        // Maps appears twice to check that a repeated package gives one row.
        process.pkgList = new String[]{"com.example.maps", "com.example.browser", "com.example.maps"};
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        drawer(4);
        assertEquals(List.of("Maps |  | cache: 1.00 MB", "browser |  | cache: 3.00 MB"), rows(list));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // The spinner's selection callback is posted, so the looper must run before the rows
        // change.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("Maps |  | Oct 4, 2024", "browser |  | Jan 8, 2022"), rows(list));
    }

    @Test
    public void sortByNameSizeAndDate() {
        shadowOf(activity).clickMenuItem(R.id.sort_name);
        // browser coming before Maps expects a name sort that ignores case; a plain String
        // comparison would put capital M first.
        assertEquals(List.of("browser", "Maps", "Notes"), names(list));
        shadowOf(activity).clickMenuItem(R.id.sort_size);
        // Order 0 sorts smallest first: 1, 5 and 20 MB.
        assertEquals(List.of("Notes", "Maps", "browser"), names(list));
        shadowOf(activity).clickMenuItem(R.id.largest_first);
        assertEquals(List.of("browser", "Maps", "Notes"), names(list));
        shadowOf(activity).clickMenuItem(R.id.sort_date);
        // With order 1, dates run newest first: days 20000, 19500 and 19000.
        assertEquals(List.of("Maps", "Notes", "browser"), names(list));
        shadowOf(activity).clickMenuItem(R.id.largest_first);
        assertEquals(List.of("browser", "Notes", "Maps"), names(list));
    }

    @Test
    public void searchKeepsPrefixMatchesAndEmptyRestores() {
        EditText search = activity.findViewById(R.id.search);
        search.setText("B");
        // Filter results are published on the main looper, hence the idle after each change.
        // Lowercase browser matching "B" expects a match that ignores case.
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(BROWSER), rows(list));
        search.setText("M");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(MAPS), rows(list));
        search.setText("X");
        shadowOf(getMainLooper()).idle();
        // No label starts with X, so nothing shows.
        assertEquals(List.of(), rows(list));
        search.setText("");
        shadowOf(getMainLooper()).idle();
        // Emptying the box restores the full list in its original order.
        assertEquals(List.of(MAPS, BROWSER, NOTES), rows(list));
    }

    @Test
    public void gridShowsTheAppsAndSizeAfterASizeSort() {
        shadowOf(activity).clickMenuItem(R.id.grid);
        AbsListView grid = activity.findViewById(R.id.grid);
        assertEquals(View.GONE, list.getVisibility());
        // Grid tiles show two texts each: the date before any sort and the size after a size sort.
        assertEquals(List.of("Maps | Oct 4, 2024", "browser | Jan 8, 2022", "Notes | May 23, 2023"), rows(grid));
        shadowOf(activity).clickMenuItem(R.id.sort_size);
        assertEquals(List.of("Notes | 1.00 MB", "Maps | 5.00 MB", "browser | 20.00 MB"), rows(grid));
        shadowOf(activity).clickMenuItem(R.id.grid);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void selectionOpensAppInfoOfTheCheckedApps() {
        list.setItemChecked(0, true);
        list.setItemChecked(1, true);
        list.setItemChecked(2, true);
        list.setItemChecked(1, false);
        // The action mode that AbsListView started is reachable only through its private field.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        assertEquals("2 selected", mode.getTitle().toString());
        // Pressing the single App info item runs onActionItemClicked.
        mode.getMenu().performIdentifierAction(mode.getMenu().getItem(0).getItemId(), 0);
        List<String> opened = new ArrayList<>();
        // Drains every started activity, keeping only the details screens.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()))
                opened.add(intent.getDataString());
        }
        // Sorted because launch order is not part of the check; the unchecked browser is left out.
        assertEquals(List.of("package:com.example.maps", "package:com.example.notes"), opened.stream().sorted().toList());
        // Finishing the mode cleared the adapter's selection.
        assertEquals(0, ((Data_Adapter) list.getAdapter()).getSelectedCount());
    }

    @Test
    public void installedAppPostsANotificationUntilTurnedOff() {
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new"));
        activity.sendBroadcast(added);
        shadowOf(getMainLooper()).idle();
        // Notifications start on, so the first install posts one.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals(1, activity.recType);
        // Clears the first notice, so the next check sees only what follows.
        manager.cancelAll();
        // Position 6 is id 7, which turns notifications off.
        drawer(6);
        activity.sendBroadcast(added);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
