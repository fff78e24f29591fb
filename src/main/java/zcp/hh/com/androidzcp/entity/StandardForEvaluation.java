/*
 * Database row for one standard evaluation rule, mapping a project's critical value to a score and
 * level for a grade id and sex id. It is stored through xUtils, with a unique index on project
 * name, critical value, grade id and sex id. Unlike the custom rule, setFloatCriticalValue turns
 * "m.ss" into m times 60 plus the digits after the dot, so "3.25" gives 205, and compareTo sorts
 * on that number. clone builds an unsaved copy through the constructor, so fields outside the
 * constructor must be set again on the copy.
 */
package zcp.hh.com.androidzcp.entity;

import android.support.annotation.NonNull;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import zcp.hh.com.androidzcp.annotation.CnNameFieldAnnotation;

/**
 * The onCreated statement runs when the table is created; a second row with the same four values
 * is rejected by the index.
 */
@Table(name = "StandardForEvaluation",onCreated ="CREATE UNIQUE INDEX standard_evaluation_unique ON StandardForEvaluation(ProjectName,CriticalValue,GradeId,SexId)")
public class StandardForEvaluation implements IEvaluation,Cloneable, Comparable<StandardForEvaluation>{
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
     * 临界值
     */
    public float floatCriticalValue;

    /**
     * 设置 float 的临界值
     */
    public void setFloatCriticalValue(){
        // A null criticalValue throws here. With a dot, the whole part is multiplied by 60 and the
        // fraction by 100, so "3.25" gives 180 + 25 = 205; a one-digit fraction counts as tens, so
        // "3.5" gives 230.
        if (criticalValue.contains(".")){
            // Removes the dot and the digits after it, leaving the whole part: "3.25" becomes "3".
            String head = criticalValue.replaceAll("\\.\\d+","");
            // Replaces the leading digits and the character after them with "0.": "3.25" becomes
            // "0.25".
            String tail = criticalValue.replaceFirst("\\d+.","0.");
            // head must parse as an integer; a value such as ".5" leaves it empty, and parseInt
            // then throws.
            floatCriticalValue = Integer.parseInt(head)*60+Float.parseFloat(tail)*100;
        }else {
            // Without a dot the whole value is multiplied by 60, so "4" gives 240.
            floatCriticalValue = Float.parseFloat(criticalValue)*60;
        }
    }

    public StandardForEvaluation(){

    }

    /**
     * Sets every stored column except the id; grade, sex, weight and floatCriticalValue stay null
     * or 0.
     */
    public StandardForEvaluation(Long projectId, String projectName, String projectUnit, String criticalValue, String score, String level, String gradeId, String sexId) {
        this.projectId = projectId;
        ProjectName = projectName;
        ProjectUnit = projectUnit;
        this.criticalValue = criticalValue;
        this.score = score;
        this.level = level;
        this.gradeId = gradeId;
        this.sexId = sexId;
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

    @Override
    public String getWeight() {
        return weight;
    }

    @Override
    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public StandardForEvaluation clone() throws CloneNotSupportedException {
        // The copy receives only the eight constructor fields; id, grade, sex, weight and
        // floatCriticalValue stay at their defaults, so setFloatCriticalValue must run on the copy
        // before it is sorted.
        return new StandardForEvaluation( projectId,  ProjectName,  ProjectUnit,  criticalValue,  score,  level,  gradeId,  sexId);
    }

    @Override
    public int compareTo(@NonNull StandardForEvaluation standardForEvaluation) {
        // Orders ascending by the converted value, so "3.25" (205) comes before "4" (240); rows
        // never converted compare as 0.
        return Float.compare(this.floatCriticalValue, standardForEvaluation.floatCriticalValue);
    }

    public String getSexId() {
        return sexId;
    }

    public void setSexId(String sexId) {
        this.sexId = sexId;
    }
}
