/*
 * A subject's id and name, with the list of years it covers.
 */
package com.drarovik.burn.bean;

import java.util.List;

public class SubjectResult {
    public List<String> years;
    public String subjectid;
    public String subjectname;
}
