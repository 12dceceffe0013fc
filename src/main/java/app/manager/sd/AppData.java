/*
 * Carries one app's row data for the list and grid adapters: name, package and icon, plus either
 * install date and size or cache and running-memory figures, depending on which constructor builds
 * it. Most figures are kept twice, as a long that the adapters' comparators sort on and as a
 * String that rows display. Each setter changes only one of the pair, so a caller updating a
 * figure must set both to keep sorting and display in step.
 */
package app.manager.sd;

import android.graphics.drawable.Drawable;

public class AppData {
    private String name;
    private String packageName;
    private String sizeString;
    private Drawable icon;
    private String installDate;
    /**
     * Sort key for the date comparators; the String installDate is what rows show.
     */
    private long installDateLong;
    private long runningMemSizeLong;
    private long cacheSizeLong;
    private String runningMemSize;
    private String cacheSize;
    private long size;
    private int img_id;


    // Constructor
    public AppData(String name, String packageName, String installDate, long installDateLong, long size, String sizeString, Drawable icon) {

        // Install-list form: the cache and running-memory fields stay 0 or null.
        this.name = name;
        this.packageName = packageName;
        this.installDate = installDate;
        this.installDateLong = installDateLong;
        this.size = size;
        this.sizeString = sizeString;
        this.icon = icon;

    }

    /**
     * Cache form: size and installDateLong stay 0, so size and date sorts treat all such items as
     * equal, and installDate stays null. The String arguments come as cacheSize then
     * runningMemSize, the reverse of the long pair's order.
     */
    public AppData(String name, String packageName, long runningMemSizeLong, long cacheSizeLong, String cacheSize, String runningMemSize, Drawable icon) {

        this.name = name;
        this.packageName = packageName;
        this.runningMemSizeLong = runningMemSizeLong;
        this.cacheSizeLong = cacheSizeLong;
        this.runningMemSize = runningMemSize;
        this.cacheSize = cacheSize;
        this.icon = icon;
    }

    public long getInstallDateLong() {
        return installDateLong;
    }

    public long getRunningMemSizeLong() {
        return runningMemSizeLong;

    }

    public long getCacheSizeLong() {

        return cacheSizeLong;
    }

    public String getRunningMemSize() {
        return runningMemSize;

    }

    public String getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(String cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setRunningMemSize(String runningMemSize) {
        this.runningMemSize = runningMemSize;
    }

    public void setRunningMemSizeLong(long runningMemSizeLong) {
        this.runningMemSizeLong = runningMemSizeLong;
    }

    public void setCacheSizeLong(long cacheSizeLong) {
        this.cacheSizeLong = cacheSizeLong;
    }


    public String getPackageName() {
        return packageName;
    }

    public String getInstallDate() {
        return installDate;
    }

    public String getName() {
        return name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;

    }

    public void setInstallDateLong(long installDateLong) {

        this.installDateLong = installDateLong;
    }

    public void setInstallDate(String installDate) {

        this.installDate = installDate;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSizeString(String sizeString) {
        this.sizeString = sizeString;
    }

    public String getSizeString() {
        return sizeString;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * img_id is only read and written through this pair and is 0 until set.
     */
    public int getIdImg() {
        return img_id;
    }

    public void setIdImg(int img_id) {
        this.img_id = img_id;
    }

}
