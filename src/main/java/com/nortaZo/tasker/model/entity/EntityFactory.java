/*
 * Builds a Connection or a Task from the cursor's current row, matching the type name without
 * regard to case; any other name returns null.
 */
package com.nortaZo.tasker.model.entity;

import android.database.Cursor;

public class EntityFactory {

    public EntityFactory() {
    }

    public Entity getEntity(String entityType, Cursor c) {
        Entity response = null;

        if (entityType.equalsIgnoreCase("Connection")) {
            response = new Connection(c);
        } else if (entityType.equalsIgnoreCase("Task")) {
            response = new Task(c);
        }
        return response;
    }
}
