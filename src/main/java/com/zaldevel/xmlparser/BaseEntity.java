/*
 * Contract for parsed XML models: an XML form and the node names to read.
 */
package com.zaldevel.xmlparser;

/**
 * XML 实体基类：getNodes() 列出与公有字段同名的节点
 */
public abstract class BaseEntity {
    public abstract String getXML();

    public abstract String[] getNodes();
}
