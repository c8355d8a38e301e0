/*
 * Unit tests for FormField's static helpers, run without Robolectric or the site. stripScheme is
 * checked on http and https URLs, and parseFields on an array that mixes a partial field object
 * with a complete one.
 */
package com.mivanix.tickets.Module_Register;

import static org.junit.Assert.assertEquals;

import com.mivanix.tickets.Module_Register.model.FormField;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class FormFieldTest {

    @Test
    public void stripSchemeDropsSchemeAndWww() {
        assertEquals("@x.com", FormField.stripScheme("http://www.x.com"));
        assertEquals("@x.com", FormField.stripScheme("https://www.x.com"));
    }

    @Test
    public void parseFieldsLeavesOutAFieldThatLacksAKey() throws Exception {
        // The first object has only a title and a name, so it is dropped and only the full
        // "mobile" field is parsed.
        List<FormField> fields = FormField.parseFields(new JSONArray("[{\"title\": \"Username\", \"name\": \"user_login\"},"
                + " {\"title\": \"Mobile\", \"name\": \"mobile\", \"default\": \"\", \"required\": \"1\", \"active\": \"1\","
                + " \"display_register\": \"1\", \"display_edit\": \"1\", \"order\": 4, \"values\": [], \"type\": \"phone\", \"validate\": \"phone\"}]"));
        assertEquals(1, fields.size());
        assertEquals("mobile", fields.get(0).getName());
    }
}
