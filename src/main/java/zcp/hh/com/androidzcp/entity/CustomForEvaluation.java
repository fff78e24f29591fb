/*
 * Database row for one user-defined evaluation rule, mapping a project's critical value to a score
 * and level for a grade id and sex id. Rows are stored through xUtils annotations, and a unique
 * index covers project name, critical value, grade id and sex id. Sorting compares
 * floatCriticalValue, which only setFloatCriticalValue fills, so each row must be parsed before a
 * list is sorted.
 */
package zcp.hh.com.androidzcp.entity;

import android.support.annotation.NonNull;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import zcp.hh.com.androidzcp.annotation.CnNameFieldAnnotation;

/**
 * The onCreated statement runs when the table is created; a second row with the same project name,
 * critical value, grade id and sex id is rejected by the unique index.
 */
@Table(name = "CustomForEvaluation",onCreated ="CREATE UNIQUE INDEX custom_evaluation_unique ON CustomForEvaluation(ProjectName,CriticalValue,GradeId,SexId)")
public class CustomForEvaluation implements IEvaluation, Comparable<CustomForEvaluation>{
    @Column(isId = true,name = "ID",autoGen = true)
    private int id;
    @Column(name = "ProjectId")
    private Long projectId;
    @Column(name = "ProjectName")
    @CnNameFieldAnnotation(cnName = "项目名称")
    private String ProjectName;
    @Column(name = "ProjectUnit")
    @CnNameFieldAnnotation(cnName = "单位")
    private String ProjectUnit;
    /**
     * Kept as text in the table; numeric ordering goes through floatCriticalValue instead.
     */
    @Column(name = "CriticalValue")
    @CnNameFieldAnnotation(cnName = "临界值")
    public String criticalValue;
    @Column(name = "Score")
    @CnNameFieldAnnotation(cnName = "得分")
    public String score;
    @Column(name = "Level")
    @CnNameFieldAnnotation(cnName = "等级")
    public String level;
    @Column(name = "GradeId")
    @CnNameFieldAnnotation(cnName = "年级ID")
    public String gradeId;//对应的是年级 ID 比如 1-1 2-1 3-1 1-2 这样
    //对应的是界面上的 grade
    @Column(name = "SexId")
    @CnNameFieldAnnotation(cnName = "性别ID")
    public String sexId;
    //对应的是界面上的 sex

    @CnNameFieldAnnotation(cnName = "年级")
    public String grade;
    @CnNameFieldAnnotation(cnName = "性别")
    public String sex;
    @CnNameFieldAnnotation(cnName = "权重")
    public String weight;

    /**
     * Fills every stored column except the id; grade, sex, weight and floatCriticalValue stay null
     * or 0.
     */
    public CustomForEvaluation(Long projectId, String projectName, String projectUnit, String criticalValue, String score, String level, String gradeId, String sexId) {
        this.projectId = projectId;
        ProjectName = projectName;
        ProjectUnit = projectUnit;
        this.criticalValue = criticalValue;
        this.score = score;
        this.level = level;
        this.gradeId = gradeId;
        this.sexId = sexId;
    }
    public CustomForEvaluation(){

    }

    /**
     * 临界值
     */
    public float floatCriticalValue;

    /**
     * 设置 float 的临界值
     */
    public void setFloatCriticalValue(){
        // Throws NumberFormatException on non-numeric text and NullPointerException when
        // criticalValue is null; until this runs, floatCriticalValue stays 0.
        floatCriticalValue = Float.parseFloat(criticalValue);
    }


    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return ProjectName;
    }

    public void setProjectName(String projectName) {
        ProjectName = projectName;
    }

    public String getProjectUnit() {
        return ProjectUnit;
    }

    public void setProjectUnit(String projectUnit) {
        ProjectUnit = projectUnit;
    }

    public String getCriticalValue() {
        return criticalValue;
    }

    @Override
    public String getWeight() {
        return weight;
    }

    @Override
    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setCriticalValue(String criticalValue) {
        this.criticalValue = criticalValue;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }

    @Override
    public int compareTo(@NonNull CustomForEvaluation customForEvaluation) {
        // Orders ascending by the parsed critical value, so 8.5 comes before 10; rows that never
        // had setFloatCriticalValue called all compare as 0.
        return Float.compare(this.floatCriticalValue, customForEvaluation.floatCriticalValue);
    }
}
