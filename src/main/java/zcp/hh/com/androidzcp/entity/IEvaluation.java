/*
 * Shared view of an evaluation rule that lets the standard and custom rule rows be handled alike;
 * only weight is writable through it.
 */
package zcp.hh.com.androidzcp.entity;

/**
 * 对于项目评定
 */
public interface IEvaluation {
    String getProjectUnit();

    String getCriticalValue();

    String getWeight();
    void setWeight(String weight);

    String getScore();

    String getLevel();

    String getSexId();
}
