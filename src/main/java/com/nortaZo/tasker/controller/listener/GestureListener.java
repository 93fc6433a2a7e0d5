/*
 * Turns a fling into a gesture event on the process-wide observer, based only on where the fling
 * started and ended and ignoring its velocity.
 */
package com.nortaZo.tasker.controller.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.controller.observer.MyObserverActionsAndTypes;
import com.nortaZo.tasker.controller.observer.MyObserverEntity;

/**
 * Publishes a horizontal fling as a gesture: right when the finger moved right, else left.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float dx = e2.getX() - e1.getX();
        // Equal distances count as vertical: with dx 40 and dy 40 the method returns false and
        // leaves the fling unhandled.
        if (Math.abs(dx) <= Math.abs(e2.getY() - e1.getY())) {
            return false;
        }
        MyApplication.getMyObserver().setEntity(new MyObserverEntity.MyObserverEntityBuilder()
                .setAction(MyObserverActionsAndTypes.gesture.action)
                .setType(dx > 0 ? MyObserverActionsAndTypes.gesture.right : MyObserverActionsAndTypes.gesture.left)
                .createMyObserverEntity());
        // Returning true marks the fling as consumed.
        return true;
    }
}
