/*
 * An exam with its id, its name and its subject list; TypeContainExamBean nests a list of these
 * under each exam type.
 */
package com.drarovik.burn.bean;

import java.util.List;

public class ExamContainSubjectBean {
    private String id;
    private String name;
    private List<SubjectBean> subjects;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SubjectBean> getSubjects() {
        return subjects;
    }
}
