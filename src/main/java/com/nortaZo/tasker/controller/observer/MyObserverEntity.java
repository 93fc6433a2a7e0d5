/*
 * Holds an action and a type; the private constructor means instances can only be made through the
 * nested builder, and neither field can change afterwards.
 */
package com.nortaZo.tasker.controller.observer;

/**
 * What MyObserver publishes. It keeps the very String objects it is given, so observers may
 * compare them with ==.
 */
public class MyObserverEntity {
    private String action;
    private String type;

    private MyObserverEntity(String action, String type) {
        this.action = action;
        this.type = type;
    }

    public String getAction() {
        return this.action;
    }

    public String getType() {
        return this.type;
    }

    public static class MyObserverEntityBuilder {
        private String action;
        private String type;

        public MyObserverEntityBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public MyObserverEntityBuilder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Fields that were never set stay null, and the builder can be reused, with each call
         * producing a new entity from its current values.
         */
        public MyObserverEntity createMyObserverEntity() {
            return new MyObserverEntity(this.action, this.type);
        }
    }
}
