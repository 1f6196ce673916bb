/*
 * Turns a server XML stream into entity objects by reflection. parseRoot builds a DOM and returns
 * the root element, and childElements keeps only element children, skipping text and comment
 * nodes. fillEntity walks the entity's getNodes names and copies the text of the first child
 * element with that tag into the public field of the same name. streamText2Model treats the root's
 * children as the fields of one record. streamText2ModelList treats each root child as a separate
 * record and fills a fresh instance for each.
 */
package com.zaldevel.xmlparser;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 解析服务器返回的 UTF-8 XML。
 * 单条记录：根节点的子节点即字段；列表：根节点的每个子节点为一条记录。
 */
public class XmlUtils {
    private static Element parseRoot(InputStream in) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }

    private static List<Element> childElements(Element parent) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }

    // 按 getNodes() 填充同名公有字段；没有的节点字段保持 null
    private static void fillEntity(Element record, BaseEntity entity) throws Exception {
        List<Element> fields = childElements(record);
        for (String node : entity.getNodes()) {
            for (Element field : fields) {
                if (field.getTagName().equals(node)) {
                    // getField throws NoSuchFieldException when a name from getNodes has no public
                    // field of that name, so getNodes and the fields must stay in step. Because of
                    // the break, a repeated tag keeps only its first value.
                    entity.getClass().getField(node).set(entity, field.getTextContent());
                    break;
                }
            }
        }
    }

    public static <T extends BaseEntity> T streamText2Model(InputStream in, T entity) throws Exception {
        fillEntity(parseRoot(in), entity);
        return entity;
    }

    @SuppressWarnings("unchecked")
    public static <T extends BaseEntity> List<T> streamText2ModelList(InputStream in, T entity) throws Exception {
        ArrayList<T> list = new ArrayList<T>();
        for (Element record : childElements(parseRoot(in))) {
            // The entity's class needs a public no-argument constructor. The passed entity only
            // supplies the type and is never filled itself.
            T item = (T) entity.getClass().getConstructor().newInstance();
            fillEntity(record, item);
            list.add(item);
        }
        return list;
    }
}
