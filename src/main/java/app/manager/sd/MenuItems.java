/*
 * Plain holder for one drawer entry: its type, Id, icon resource and title.
 */
package app.manager.sd;

public class MenuItems {

    public int IconFile;
    public int Id;
    public String Name;
    public int menuItemType;

    public MenuItems(int type,int id, int iconFile, String name) {
        Id = id;
        IconFile = iconFile;
        Name = name;
        menuItemType = type;
    }

}
