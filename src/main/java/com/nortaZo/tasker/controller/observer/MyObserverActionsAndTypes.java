/*
 * Groups string codes for gesture, cell-click and click events. Each code in these nested classes
 * is a different digit string.
 */
package com.nortaZo.tasker.controller.observer;

public class MyObserverActionsAndTypes {
    public static class gesture {
        public static String action = "0";
        public static String left = "1";
        public static String right = "2";
    }

    public static class onCellClick {
        public static String action = "3";
    }

    public static class onClick {
        public static String action = "4";
        public static String onPrevious = "5";
        public static String onNext = "6";
    }
}
