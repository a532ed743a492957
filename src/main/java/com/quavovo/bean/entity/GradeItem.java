/*
 * Holds one grade of a material: its id and name, an int sort position, and the units that belong
 * to it. Each UnitEntity in turn lists UnitAudioFile entries, so a GradeItem is the top of a
 * grade, unit, audio file tree.
 */
package com.quavovo.bean.entity;

import java.util.List;

/**
 * A grade of a material with its units (offline course audio).
 */
public class GradeItem {

    private String gradeid;
    private String gradename;
    private int grade_order;
    private List<UnitEntity> unit_list;

    public String getGradeid() {
        return gradeid;
    }

    public void setGradeid(String gradeid) {
        this.gradeid = gradeid;
    }

    public String getGradename() {
        return gradename;
    }

    public void setGradename(String gradename) {
        this.gradename = gradename;
    }

    public int getGrade_order() {
        return grade_order;
    }

    public void setGrade_order(int grade_order) {
        this.grade_order = grade_order;
    }

    public List<UnitEntity> getUnit_list() {
        return unit_list;
    }

    public void setUnit_list(List<UnitEntity> unit_list) {
        this.unit_list = unit_list;
    }

}
