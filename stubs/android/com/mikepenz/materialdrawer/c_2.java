// Stand-in for the navigation drawer library: the drawer that d_2 builds, and its entries' click
// listener.
package com.mikepenz.materialdrawer;

import android.view.View;

public class c_2 {
    public interface a_2 {
        /** Returns true when the tap is handled, so the drawer stays open. */
        boolean a(View view, int position, com.mikepenz.materialdrawer.d.a.a_2 item);
    }
}
