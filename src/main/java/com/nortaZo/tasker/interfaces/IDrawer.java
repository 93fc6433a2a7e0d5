/*
 * Callback for an item click in a drawer, given the clicked position.
 */
package com.nortaZo.tasker.interfaces;

public interface IDrawer {
    public void drawerOnItemClick(int position);
}
