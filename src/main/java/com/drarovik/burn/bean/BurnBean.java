/*
 * A named group of subjects, each subject with an id and a name. Both levels give their name as
 * picker text and are Serializable, so a list of them can be put into a Bundle.
 */
package com.drarovik.burn.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.io.Serializable;
import java.util.List;

public class BurnBean implements Serializable, IPickerViewData {
    private String name;
    private List<Subject> subject;

    public String getName() {
        return name;
    }

    public List<Subject> getSubject() {
        return subject;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * The second level of the picker; BurnFragment passes on the subject id from this level.
     */
    public static class Subject implements Serializable, IPickerViewData {
        private String subjectname;
        private String subjectid;

        public String getSubjectname() {
            return subjectname;
        }

        public String getSubjectid() {
            return subjectid;
        }

        @Override
        public String getPickerViewText() {
            return subjectname;
        }
    }
}
