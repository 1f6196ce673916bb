// Stand-in for the kerchin GridViewPager library's Model (not served on Maven Central): one grid
// entry (the home page's classic) with its title and icon.
package com.kerchin.widget;

public class Model {
    public String sysId;
    public String title;
    public String isIssue;
    public String ldType;
    public String ldURL;
    public int icon;

    public Model(String sysId, String title, String isIssue, String ldType, String ldURL, int icon) {
        this.sysId = sysId;
        this.title = title;
        this.isIssue = isIssue;
        this.ldType = ldType;
        this.ldURL = ldURL;
        this.icon = icon;
    }
}
