/*
 * Describes one selectable server resource: its name, the database field it maps to, an optional
 * default address, whether to show a school, and its ServerAnnotation. toString returns the name,
 * and compareTo sorts items by name.
 */
package zcp.hh.com.androidzcp.entity;

import android.support.annotation.NonNull;

import zcp.hh.com.androidzcp.annotation.ServerAnnotation;

public class PlatformItem implements Comparable<PlatformItem> {

    public String name;//资源名称
    public String fieldName;//对应数据库属性名称
    public String defaultUrl;//默认地址,可为空
    public boolean showSchool;//是否显示学校。
    public ServerAnnotation server;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public boolean isShowSchool() {
        return showSchool;
    }

    public void setShowSchool(boolean showSchool) {
        this.showSchool = showSchool;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public ServerAnnotation getServer() {
        return server;
    }

    public void setServer(ServerAnnotation server) {
        this.server = server;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int compareTo(@NonNull PlatformItem o) {
        // Uses natural String order, which is case-sensitive with uppercase before lowercase; a
        // null name on either side throws NullPointerException.
        return this.name.compareTo(o.name);
    }
}
