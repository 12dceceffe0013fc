/*
 * Runs the app in Robolectric with a fixed set of installed packages and their storage stats, then
 * starts MainActivity, prints each list row and saves a picture of the screen. installSamples and
 * rows are shared with MainActivityTest, whose expected labels, dates and sizes come from the
 * values set here. install must run before the activity starts, because the activity reads
 * packages only when it loads a place.
 */
package app.manager.sd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host here, run by the README's start command and kept out of the test suite: it
 * installs sample packages, starts MainActivity, prints the shown rows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Launch {
    /**
     * Decimal megabytes: the tests expect 5 * MB to show as 5.00 MB.
     */
    static final long MB = 1_000_000;
    static final long DAY = 86_400_000;

    /** Three movable apps, one phone-only app and one on the SD card, each with storage stats. */
    static void installSamples() {
        // The arguments are package, label, install location, flags, install day since the epoch,
        // app size in MB and cache in MB. Maps, browser and Notes are movable, Calculator is
        // internal only, and Zoom Games is on the SD card through FLAG_EXTERNAL_STORAGE.
        install("com.example.maps", "Maps", PackageInfo.INSTALL_LOCATION_AUTO, 0, 20000, 5, 1);
        install("com.example.browser", "browser", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL, 0, 19000, 20, 3);
        install("com.example.notes", "Notes", PackageInfo.INSTALL_LOCATION_AUTO, 0, 19500, 1, 2);
        install("com.example.calculator", "Calculator", PackageInfo.INSTALL_LOCATION_INTERNAL_ONLY, 0, 19800, 2, 0);
        install("com.example.games", "Zoom Games", PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL,
                ApplicationInfo.FLAG_EXTERNAL_STORAGE, 19900, 50, 4);
    }

    static void install(String packageName, String label, int location, int flags, long day, long codeMb, long cacheMb) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.installLocation = location;
        // Noon of the day keeps the formatted date on that day in time zones within twelve hours
        // of UTC. Day 20000 gives Oct 4, 2024, as the tests expect.
        info.firstInstallTime = day * DAY + DAY / 2;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns a non-localized label when one is set.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        Parcel parcel = Parcel.obtain();
        // Writes three longs in the order StorageStats reads them: code bytes, which getAppBytes
        // returns, then data bytes, then cache bytes, which getCacheBytes returns.
        parcel.writeLong(codeMb * MB);
        parcel.writeLong(0);
        parcel.writeLong(cacheMb * MB);
        // Rewinds so the creator reads from the first long.
        parcel.setDataPosition(0);
        StorageStats stats = StorageStats.CREATOR.createFromParcel(parcel);
        // Registered under the default volume and the current user, the same keys MainActivity
        // queries when the volume id is null.
        shadowOf(app.getSystemService(StorageStatsManager.class))
                .addStorageStats(StorageManager.UUID_DEFAULT, packageName, Process.myUserHandle(), stats);
    }

    /** The texts of each row that the view's adapter makes, joined by " | ". */
    static List<String> rows(AbsListView view) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Passing null builds each row fresh without recycling, so every row's texts are its
            // own.
            ViewGroup row = (ViewGroup) view.getAdapter().getView(i, null, view);
            rows.add(texts(row, new StringBuilder()).toString());
        }
        return rows;
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Walks depth first, joining every TextView's text with " | ", empty ones included. A
        // blank middle text therefore shows as "Maps |  | cache: 1.00 MB".
        if (view instanceof TextView)
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }

    @Test
    public void launch() throws Exception {
        installSamples();
        // setup takes the activity through create, start and resume and makes it visible, so load
        // has run and the views are laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows(activity.findViewById(R.id.list)).forEach(System.out::println);
        View root = activity.getWindow().getDecorView();
        // The decor view has a size only after layout; native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/launch.png");
    }
}
