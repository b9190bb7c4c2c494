/*
 * Checks the JSON helper's entry points on small inputs: a status envelope whose Data decodes into
 * the requested type, a JSON array into a typed list, malformed text that yields null rather than
 * an exception, and a field marked @GsonExclude that is dropped both when writing and when
 * reading.
 */
package com.zalroro.common.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalroro.common.model.MdtData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonUtilTest {

    /**
     * Item has one ordinary field and one excluded field, so each test can see which of the two
     * survived.
     */
    static class Item {
        String name;
        @GsonExclude
        String secret;
    }

    @Test
    public void envelopeDecodesTypedData() {
        MdtData<Item> data = GsonUtil.getResponse(Item.class,
                "{\"Status\":\"0\",\"ErrorCode\":\"\",\"Data\":{\"name\":\"a\"}}".getBytes());
        assertEquals("0", data.Status);
        assertEquals("a", data.Data.name);
    }

    @Test
    public void listDecodes() {
        List<Item> items = GsonUtil.deserializeList(Item.class, "[{\"name\":\"a\"},{\"name\":\"b\"}]");
        assertEquals(2, items.size());
        assertEquals("b", items.get(1).name);
    }

    @Test
    public void malformedGivesNull() {
        assertNull(GsonUtil.getResponse(Item.class, "{\"Status\":"));
        assertNull(GsonUtil.deserialize(Item.class, "not json"));
    }

    @Test
    public void excludedFieldIsLeftOut() {
        Item item = new Item();
        item.name = "a";
        item.secret = "s";
        String json = GsonUtil.serialize(item);
        assertEquals("{\"name\":\"a\"}", json);
        assertNull(GsonUtil.deserialize(Item.class, "{\"name\":\"a\",\"secret\":\"s\"}").secret);
    }
}
