/*
 * On a calendar cell click, reads the cell's date tag, set by GridCellAdapter.getView as
 * year-month-day, and publishes it to the application observer as an onCellClick entity whose type
 * is that tag.
 */
package com.nortaZo.tasker.TaskFragment;

import android.view.View;

import com.nortaZo.tasker.controller.application.MyApplication;
import com.nortaZo.tasker.controller.observer.MyObserverActionsAndTypes;
import com.nortaZo.tasker.controller.observer.MyObserverEntity;

public class GridCellOnClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        MyApplication.getMyObserver().setEntity(new MyObserverEntity.MyObserverEntityBuilder().setAction(MyObserverActionsAndTypes.onCellClick.action).setType(tag).createMyObserverEntity());
    }
}
