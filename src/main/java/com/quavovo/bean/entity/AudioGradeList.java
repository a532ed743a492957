/*
 * Holds a list of GradeItem entries; grade_list stays null until set.
 */
package com.quavovo.bean.entity;

import java.util.List;

public class AudioGradeList {


    private List<GradeItem> grade_list;

    public List<GradeItem> getGrade_list() {
        return grade_list;
    }

    public void setGrade_list(List<GradeItem> grade_list) {
        this.grade_list = grade_list;
    }
}
