/*
 * An exam type with its id, its name and the exams under it, each exam carrying its own subjects.
 */
package com.drarovik.burn.bean;

import java.util.List;

public class TypeContainExamBean {
    private String id;
    private String name;
    private List<ExamContainSubjectBean> exam;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ExamContainSubjectBean> getExam() {
        return exam;
    }
}
