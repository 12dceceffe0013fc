/*
 * Builds the static drawer menu from the drawer_array resource and looks items up by Id. LoadModel
 * must run before GetbyId, which iterates Items and returns null when no Id matches.
 */
package app.manager.sd;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

public class MainMenu {

    public static ArrayList<MenuItems> Items;

    public static void LoadModel(Context cnt) {
        Items = new ArrayList<>();
        int i = 0;
        String[] drawerTitles = cnt.getResources().getStringArray(R.array.drawer_array);

        while (i < drawerTitles.length) {

            // Indexes 0 and 5 get type 0 and all others 1; Id is the index plus one, so GetbyId(1)
            // finds the first title.
            Items.add(new MenuItems(i == 0 || i == 5 ? 0 : 1, i + 1, i == 1 ? R.drawable.sdphone : i == 2 ? R.drawable.phone : i == 3 ? R.drawable.sdcard : R.drawable.arrow, drawerTitles[i]));

            i++;
        }
    }

    public static MenuItems GetbyId(int id) {
        Iterator<MenuItems> i = Items.iterator();
        while (i.hasNext()) {
            MenuItems c = i.next();
            if (c.Id == id)
                return c;
        }
        return null;
    }
}
