/*
 * An exam category: id and name as public strings.
 */
package com.drarovik.burn.bean;

/** 考试类别，TestTypeAdapter 按字段名读取 */
public class TheTestTypeResult {
    public String id;
    public String name;
}
