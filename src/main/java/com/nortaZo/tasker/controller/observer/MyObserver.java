/*
 * An Observable that passes each entity given to setEntity on to all registered observers.
 */
package com.nortaZo.tasker.controller.observer;

import java.util.Observable;

public class MyObserver extends Observable {
    public MyObserver() {
    }

    public void setEntity(MyObserverEntity myObserverEntity) {
        // notifyObservers does nothing unless setChanged was called first.
        setChanged();
        notifyObservers(myObserverEntity);
    }
}
