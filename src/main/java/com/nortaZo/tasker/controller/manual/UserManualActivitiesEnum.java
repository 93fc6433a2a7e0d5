/*
 * Names each manual dialog; each constant's name also serves as its preference key.
 */
package com.nortaZo.tasker.controller.manual;

public enum UserManualActivitiesEnum {
    MainActivity,
    ConnectionActivity,
    OnDrawerOpen,
    NewTaskTab,
    Calendar;
}
