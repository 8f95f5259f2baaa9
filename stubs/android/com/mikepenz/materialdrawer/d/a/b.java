// Stand-in for the navigation drawer library: a profile shown in the drawer header. Its one
// implementation is d.j.
package com.mikepenz.materialdrawer.d.a;

public interface b {
}
