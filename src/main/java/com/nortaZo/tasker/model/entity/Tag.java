/*
 * Tag row value with no setters once built. TagBuilder requires taskPk in its constructor and
 * optionally sets pk and tag.
 */
package com.nortaZo.tasker.model.entity;

public class Tag {
    private int pk;
    private int taskPk = -1;
    private String tag = "";

    protected Tag() {}

    private Tag(TagBuilder builder) {
        pk = builder.pk;
        taskPk = builder.taskPk;
        tag = builder.tag;
    }

    public long getPk() {
        return pk;
    }

    public int getTaskPk() {
        return taskPk;
    }

    public String getTag() {
        return tag;
    }

    public static class TagBuilder {
        private int pk;
        private final int taskPk;
        /**
         * If left unset, pk stays 0 and tag stays null. build copies both over the class defaults,
         * so the built Tag's tag is null rather than "".
         */
        private String tag;

        public TagBuilder(int taskPk) {
            this.taskPk = taskPk;
        }

        public TagBuilder pk(int pk) {
            this.pk = pk;
            return this;
        }

        public TagBuilder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Tag build() {
            return new Tag(this);
        }
    }

}
