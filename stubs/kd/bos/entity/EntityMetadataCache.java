// Stand-in of the host platform, written from the plug-ins' calls: builds the entity types from the
// module's schema resource (pbd-schema.json: "entities" and "forms").
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntityMetadataCache {
    public static final String SCHEMA = "/pbd-schema.json";
    private static JsonNode schema;
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static synchronized JsonNode getSchema() {
        if (schema == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream(SCHEMA)) {
                schema = new ObjectMapper().readTree(in);
            } catch (IOException | IllegalArgumentException e) {
                throw new IllegalStateException("Cannot read " + SCHEMA, e);
            }
        }
        return schema;
    }

    /** The form's definition in the schema, null for an unknown form. */
    public static JsonNode getForm(String formId) {
        JsonNode form = getSchema().path("forms").get(formId);
        return form == null || form.isNull() ? null : form;
    }

    /** The data entity a form shows: its "entity", else the form id itself. */
    public static String getEntityId(String formId) {
        JsonNode form = getForm(formId);
        return form != null && form.has("entity") ? form.get("entity").asText() : formId;
    }

    public static boolean exists(String entityId) {
        return getSchema().path("entities").has(entityId);
    }

    public static MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            String entityId = exists(name) ? name : getEntityId(name);
            JsonNode node = getSchema().path("entities").get(entityId);
            if (node == null) {
                throw new IllegalArgumentException("Unknown entity " + name);
            }
            type = new MainEntityType(entityId);
            boolean textPk = "text".equals(node.path("pk").asText());
            type.registerProperty(new DynamicProperty("id", textPk ? String.class : Long.class, false));
            fill(type, node);
            TYPES.put(name, type);
        }
        return type;
    }

    private static void fill(DynamicObjectType type, JsonNode node) {
        Iterator<Map.Entry<String, JsonNode>> fields = node.path("fields").fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> f = fields.next();
            type.registerProperty(property(f.getKey(), f.getValue().asText()));
        }
        Iterator<Map.Entry<String, JsonNode>> entries = node.path("entries").fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> e = entries.next();
            DynamicObjectType rowType = new DynamicObjectType(e.getKey());
            rowType.registerProperty(new DynamicProperty("id", Long.class, false));
            rowType.registerProperty(new DynamicProperty("seq", Integer.class, false));
            fill(rowType, e.getValue());
            type.registerProperty(new DynamicCollectionProperty(e.getKey(), rowType, null, false));
        }
    }

    private static DynamicProperty property(String key, String spec) {
        boolean required = spec.endsWith("!");
        String t = required ? spec.substring(0, spec.length() - 1) : spec;
        if (t.startsWith("ref:")) {
            return new DynamicComplexProperty(key, t.substring(4), required);
        }
        if (t.startsWith("multi:")) {
            DynamicObjectType rowType = new DynamicObjectType(key);
            rowType.registerProperty(new DynamicProperty("id", Long.class, false));
            rowType.registerProperty(new DynamicComplexProperty("fbasedataid", t.substring(6), false));
            return new DynamicCollectionProperty(key, rowType, t.substring(6), required);
        }
        switch (t) {
            case "int":
                return new DynamicProperty(key, Integer.class, required);
            case "long":
                return new DynamicProperty(key, Long.class, required);
            case "decimal":
                return new DynamicProperty(key, java.math.BigDecimal.class, required);
            case "bool":
                return new DynamicProperty(key, Boolean.class, required);
            case "date":
                return new DynamicProperty(key, Date.class, required);
            default:
                return new DynamicProperty(key, String.class, required);
        }
    }
}
