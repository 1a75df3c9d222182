/*
 * Callback that TabView's tab labels call with the tapped tab's index.
 */
package com.hh85.tabview;

public interface IClickMenu {
    void clickMenu(int pos);
}
