/*
 * A reply wrapping one record whose only field is its name; getRecord returns null if no record
 * was set.
 */
package com.drarovik.burn.bean;

public class StageAssessBean {
    private Record record;

    public Record getRecord() {
        return record;
    }

    public static class Record {
        private String name;

        public String getName() {
            return name;
        }
    }
}
