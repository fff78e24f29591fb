/*
 * Database row that maps one measured value to awarded marks for a grade level, project name and
 * sex id, stored through xUtils annotations. Values are kept as strings, and getScoreValue and
 * getAwardedMarksValue parse them on each call. Sorting uses floadValue, which setFloatValue fills
 * with the absolute value, so each row must have it set before a list is sorted.
 */
package zcp.hh.com.androidzcp.entity;

import android.support.annotation.NonNull;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The unique index rejects a second row with the same grade level, project name, value and sex id.
 */
@Table(name = "StandardAwardedMarks",onCreated ="CREATE UNIQUE INDEX realative_unique ON StandardAwardedMarks(gradeLevel, ProjectName,value,SexId)")
public class StandardAwardedMarks implements Comparable<StandardAwardedMarks> {
    @Column(isId = true,name = "ID",autoGen = true)
    private int id;
    @Column(name = "GradeLevel")
    public String gradeLevel;//年级id
    @Column(name = "ProjectName")
    public String projectName;//名称
    @Column(name = "SexId")
    public String sexId;
    @Column(name = "Unit")
    public String unit;
    @Column(name = "AwardedMarks")
    public String awardedMarks;
    @Column(name = "Value")
    public String value;
    @Column(name = "ProjectId")
    public Long projectId;

    /**
     * Not a column, and 0 until setFloatValue runs.
     */
    public float floadValue;

    public void setFloatValue(){
        // Takes the absolute value, so -8.5 and 8.5 both give 8.5 and sort together; a null or
        // non-numeric value throws.
        floadValue=Math.abs(Float.parseFloat(value));
    }
    public StandardAwardedMarks() {
    }

    /**
     * Argument order differs from field order: unit comes before awardedMarks and value, and sexId
     * comes last. projectId is not set.
     */
    public StandardAwardedMarks(String gradeLevel, String projectName, String unit, String awardedMarks, String value, String sexId) {
        this.gradeLevel = gradeLevel;
        this.projectName = projectName;
        this.unit = unit;
        this.awardedMarks = awardedMarks;
        this.value = value;
        this.sexId = sexId;
    }

    /**
     * Keeps the sign, unlike floadValue, and parses the string again on every call.
     */
    public float getScoreValue(){
        return Float.parseFloat(value);
    }

    public float getAwardedMarksValue(){
        return Float.parseFloat(awardedMarks);
    }


    public String getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(String gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAwardedMarks() {
        return awardedMarks;
    }

    public void setAwardedMarks(String awardedMarks) {
        this.awardedMarks = awardedMarks;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    @Override
    public int compareTo(@NonNull StandardAwardedMarks standardAwardedMarks) {
        // Orders ascending by absolute value, so -3 sorts after 2; rows whose floadValue was never
        // set compare as 0.
        return Float.compare(this.floadValue, standardAwardedMarks.floadValue);
    }


}
