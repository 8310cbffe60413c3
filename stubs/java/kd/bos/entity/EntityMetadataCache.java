/*
 * Stands in for the platform's metadata cache. Reads, once, every classpath resource
 * metadata/entities.xml with dom4j: <entity name caption> holding <field name type ref caption>
 * and <entry name caption> of fields. Every entity and entry row gets id (long), entry rows also
 * seq (int). An entity declared in several resources gets the fields of all of them.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static Map<String, MainEntityType> entities;

    /**
     * @throws KDBizException when the metadata declares no such entity
     */
    public static synchronized MainEntityType getDataEntityType(String entityName) {
        if (entities == null) {
            entities = readAll();
        }
        MainEntityType type = entities.get(entityName.toLowerCase(Locale.ROOT));
        if (type == null) {
            throw new KDBizException("Entity " + entityName + " is not in the metadata.");
        }
        return type;
    }

    private static Map<String, MainEntityType> readAll() {
        Map<String, MainEntityType> result = new HashMap<>(64);
        try {
            Enumeration<URL> urls = EntityMetadataCache.class.getClassLoader().getResources("metadata/entities.xml");
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream()) {
                    Document document = new SAXReader().read(in);
                    for (Element entity : document.getRootElement().elements("entity")) {
                        String name = entity.attributeValue("name");
                        MainEntityType type = result.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                            k -> new MainEntityType(name, caption(entity)));
                        addProperties(type, entity, false);
                    }
                }
            }
        } catch (IOException | DocumentException e) {
            throw new KDBizException("Cannot read metadata/entities.xml: " + e.getMessage());
        }
        return result;
    }

    private static void addProperties(DynamicObjectType type, Element parent, boolean entryRow) {
        type.addProperty(new DynamicProperty("id", new LocaleString("id"), "long", null, null));
        if (entryRow) {
            type.addProperty(new DynamicProperty("seq", new LocaleString("seq"), "int", null, null));
        }
        for (Element element : parent.elements()) {
            String name = element.attributeValue("name");
            if ("entry".equals(element.getName())) {
                DynamicProperty entry = type.getProperty(name);
                if (entry == null) {
                    entry = new DynamicProperty(name, caption(element), "entry", null, new DynamicObjectType(name));
                    type.addProperty(entry);
                }
                addProperties(entry.getItemType(), element, true);
            } else if ("field".equals(element.getName())) {
                String ref = element.attributeValue("ref");
                String fieldType = ref != null ? "ref" : element.attributeValue("type", "text");
                type.addProperty(new DynamicProperty(name, caption(element), fieldType, ref, null));
            }
        }
    }

    private static LocaleString caption(Element element) {
        return new LocaleString(element.attributeValue("caption", element.attributeValue("name")));
    }
}
