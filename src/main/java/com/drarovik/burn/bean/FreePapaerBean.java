/*
 * Three levels used to choose a free paper: a named group holds subjects, and each subject holds
 * types. The first two levels give their name as picker text. The types carry a selected flag, the
 * only field here with a setter, so a screen can mark which types are chosen.
 */
package com.drarovik.burn.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class FreePapaerBean implements IPickerViewData {
    private String name;
    private List<SubjectsBean> subjects;

    public String getName() {
        return name;
    }

    public List<SubjectsBean> getSubjects() {
        return subjects;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class SubjectsBean implements IPickerViewData {
        private String id;
        private String name;
        private List<TypeBean> type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<TypeBean> getType() {
            return type;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }

        public static class TypeBean {
            private String type_id;
            private String name;
            /**
             * False on a new TypeBean unless the data sets it. setSelected changes it on this
             * object, so every holder of the same bean list sees the choice.
             */
            private boolean selected;

            public String getType_id() {
                return type_id;
            }

            public String getName() {
                return name;
            }

            public boolean isSelected() {
                return selected;
            }

            public void setSelected(boolean selected) {
                this.selected = selected;
            }
        }
    }
}
