/*
 * Maps tag numbers to a record's registered fields in registration order; Record uses this both to
 * look fields up when reading and to order them when writing.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldTable {

    Record owner;
    Map<Long, Element> elements = new LinkedHashMap<Long, Element>();

    protected FieldTable(Record owner) {
        this.owner = owner;
    }

    public Element getField(long tagNumber) {
        return elements.get(tagNumber);
    }

    protected <T extends BaseField> T register(T field) {
        elements.put(field.tag.tagNumber, field);
        return field;
    }


}
