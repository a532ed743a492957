/*
 * Plain bean for one unit inside a GradeItem: the material id it belongs to, its name, an int sort
 * position and its list of UnitAudioFile entries. Nothing here sorts by unit_order or guards
 * against a null audio_list.
 */
package com.quavovo.bean.entity;

import java.util.List;

/**
 * A unit of a grade with its audio files.
 */
public class UnitEntity {

    private String material_id;
    private String unit_name;
    private int unit_order;
    private List<UnitAudioFile> audio_list;

    public String getMaterial_id() {
        return material_id;
    }

    public void setMaterial_id(String material_id) {
        this.material_id = material_id;
    }

    public String getUnit_name() {
        return unit_name;
    }

    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }

    public int getUnit_order() {
        return unit_order;
    }

    public void setUnit_order(int unit_order) {
        this.unit_order = unit_order;
    }

    public List<UnitAudioFile> getAudio_list() {
        return audio_list;
    }

    public void setAudio_list(List<UnitAudioFile> audio_list) {
        this.audio_list = audio_list;
    }

}
