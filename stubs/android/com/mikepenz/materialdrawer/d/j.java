// Stand-in for the navigation drawer library: a profile of the drawer header, an icon and a name.
package com.mikepenz.materialdrawer.d;

import com.mikepenz.materialdrawer.d.a.b;

public class j implements b {
    public int icon;
    public String name;

    public j a(int icon) {
        this.icon = icon;
        return this;
    }

    public j a(String name) {
        this.name = name;
        return this;
    }
}
