package com.mivanix.tickets.Module_Register;

import static org.junit.Assert.assertEquals;

import com.mivanix.tickets.Module_Register.model.FormField;

import org.junit.Test;

public class FormFieldTest {

    @Test
    public void stripSchemeDropsSchemeAndWww() {
        assertEquals("@x.com", FormField.stripScheme("http://www.x.com"));
        assertEquals("@x.com", FormField.stripScheme("https://www.x.com"));
    }
}
