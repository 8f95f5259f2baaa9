// Stand-in for the navigation drawer library: a drawer entry with a name, an icon and a click
// listener. What d(boolean) means can't be told from its callers: it is accepted and ignored.
package com.mikepenz.materialdrawer.d;

import com.mikepenz.materialdrawer.c_2;
import com.mikepenz.materialdrawer.d.a.a_2;

public class i implements a_2 {
    public CharSequence name;
    public int nameRes;
    public int icon;
    public c_2.a_2 listener;

    public i d(boolean option) {
        return this;
    }

    public i b(int nameRes) {
        this.nameRes = nameRes;
        return this;
    }

    public i a(CharSequence name) {
        this.name = name;
        return this;
    }

    public i a(int icon) {
        this.icon = icon;
        return this;
    }

    public i a(c_2.a_2 listener) {
        this.listener = listener;
        return this;
    }
}
