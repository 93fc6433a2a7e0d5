/*
 * Holds one calendar grid cell's day, month, year and display type, all as strings. The
 * constructor is private, so cells come only from the nested builder, and a built cell has no
 * setters.
 */
package com.nortaZo.tasker.TaskFragment;

public class CellEntity {
    private String day;
    private String month;
    private String type;
    private String year;

    public String getDay() {
        return this.day;
    }

    public String getMonth() {
        return this.month;
    }

    public String getYear() {
        return this.year;
    }

    public String getType() {
        return this.type;
    }

    private CellEntity(String day, String month, String year, String type) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.type = type;
    }

    /**
     * Setters return the builder for chaining, and any field left unset reaches the cell as null.
     */
    public static class CellEntityBuilder {
        private String day;
        private String month;
        private String type;
        private String year;

        public CellEntityBuilder setDay(String day) {
            this.day = day;
            return this;
        }

        public CellEntityBuilder setMonth(String month) {
            this.month = month;
            return this;
        }

        public CellEntityBuilder setYear(String year) {
            this.year = year;
            return this;
        }

        public CellEntityBuilder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Each call makes a new cell from the current values, so one builder can produce several
         * cells.
         */
        public CellEntity createCellEntity() {
            return new CellEntity(this.day, this.month, this.year, this.type);
        }
    }
}
