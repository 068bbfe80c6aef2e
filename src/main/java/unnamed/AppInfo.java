/*
 * A plain holder of seven string fields, each null until set, with no checks or copying. Only
 * name, package, icon and banner have getters, so rate, download and category are stored but
 * cannot be read back through this class.
 */
package unnamed;

/**
 * One promoted app, as read from a table row or from a server reply.
 */
public class AppInfo {
    private String appName,packageName,appIcon,appBanner,appRate,appDownload,catName;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(String appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppBanner() {
        return appBanner;
    }

    public void setAppBanner(String appBanner) {
        this.appBanner = appBanner;
    }

    public void setAppRate(String appRate) {
        this.appRate = appRate;
    }

    public void setAppDownload(String appDownload) {
        this.appDownload = appDownload;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }
}
