/*
 * A subject with its id, name, a purchased flag held as a string, its source types (each a source
 * code and a name) and its chapters. The chapters reuse this same type, so one class serves both
 * levels. Everything here is Serializable, so a subject can go into a Bundle.
 */
package com.drarovik.burn.bean;

import java.io.Serializable;
import java.util.List;

public class SubjectBean implements Serializable {
    private String id;
    private String name;
    private String purchased;
    private List<SourceType> source_type;
    // The chapters of the subject (ModuleExercise/subjectList), each with an id and a name.
    private List<SubjectBean> chapters;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPurchased() {
        return purchased;
    }

    public List<SubjectBean> getChapters() {
        return chapters;
    }

    public List<SourceType> getSource_type() {
        return source_type;
    }

    public static class SourceType implements Serializable {
        private String source;
        private String name;

        public String getSource() {
            return source;
        }

        public String getName() {
            return name;
        }
    }
}
