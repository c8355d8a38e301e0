/*
 * Describes one field of a server-defined form, with helpers to parse, sort and validate such
 * fields. parseFields turns a JSON array into FormField objects through fromJson. It skips
 * elements that are not objects or lack any of the eleven keys. Fields sort by their order value
 * via compareTo. toInputType maps type names to Android InputType flags, and the static validators
 * check email and phone text.
 */
package com.mivanix.tickets.Module_Register.model;

import android.text.InputType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormField implements Comparable<FormField>{
    public static String typeGeneral = "general";
    public static String typeEmail = "email";
    public static String typePhone = "phone";
    public static String typeNumber = "number";
    public static String typePassword = "password";
    private String title;
    private String name;
    private String defaultValue;
    private String required;
    private String active;
    private String displayRegister;
    private String displayEdit;
    private int order;
    private JSONArray values;
    private String type;
    private String validate;


    public FormField(String title,
        String name,
        String defaultValue,
        String required,
        String active,
        String displayRegister,
        String displayEdit,
        int order,
        JSONArray values,
        String type,
        String validate) {

        this.title = title;
        this.name = name;
        this.defaultValue = defaultValue;
        this.required = required;
        this.active = active;
        this.displayRegister = displayRegister;
        this.displayEdit = displayEdit;
        this.order = order;
        this.values = values;
        this.type = type;
        this.validate = validate;
    }

    /**
     * Elements that fail to read are skipped, so the result can be shorter than the array.
     */
    public static List<String> parseStrings(JSONArray jsonArray) {
        List<String> values = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                values.add(jsonArray.getString(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return values;
    }

    public static List<FormField> parseFields(JSONArray json) {
        List<FormField> fields = new ArrayList<>();

        for (int i = 0; i < json.length(); i++) {
            try {
                // a field that lacks a key is left out, as fromJson gives null for it
                FormField field = FormField.fromJson(json.getJSONObject(i));
                if (field != null) fields.add(field);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return fields;
    }

    /**
     * Compares the trimmed text exactly, so " email " matches but "Email" does not; any unknown
     * name, including "", returns 0.
     */
    public static int toInputType(String type) {

        if (type.trim().equals(typeGeneral)) {
            return InputType.TYPE_CLASS_TEXT;
        } else if (type.trim().equals(typeEmail)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        } else if (type.trim().equals(FormField.typePhone)) {
            return InputType.TYPE_CLASS_PHONE;
        } else if (type.trim().equals(typeNumber)) {
            return InputType.TYPE_CLASS_NUMBER;
        } else if (type.trim().equals(typePassword)) {
            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
        } else {
            return 0;

        }
    }


    public String getActive() {
        return active;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDisplayEdit() {
        return displayEdit;
    }

    public String getDisplayRegister() {
        return displayRegister;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public String getRequired() {
        return required;
    }

    public String getTitle() {
        return title;
    }

    /**
     * fromJson never passes null here, but a directly constructed field may, and "" keeps
     * toInputType from being called on null.
     */
    public String getType() {
        return this.type == null ? "" : this.type;
    }

    public String getValidate() {
        return this.validate == null ? "" : this.validate;
    }

    public JSONArray getValues() {
        return values;
    }

    public static String stripScheme(String url) {
        String stripped = url.toLowerCase().trim();

        if (stripped.contains("https://www.")) {
            stripped = stripped.replace("https://www.", "@");
        } else if (stripped.contains("https://")) {
            stripped = stripped.replace("https://", "@");
        } else if (stripped.contains("http://www.")) {
            stripped = stripped.replace("http://www.", "@");
        } else if (stripped.contains("http://")) {
            stripped = stripped.replace("http://", "@");
        }

        return stripped;
    }

    public static boolean isValidEmail(String email) {

        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@" +
                "[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Any missing or wrongly typed key makes the whole field null; "order" must convert to an int
     * and "values" must be an array.
     */
    public static FormField fromJson(JSONObject json) {
        try {
            return new FormField(
                    json.getString("title"),
                    json.getString("name"),
                    json.getString("default"),
                    json.getString("required"),
                    json.getString("active"),
                    json.getString("display_register"),
                    json.getString("display_edit"),
                    json.getInt("order"),
                    json.getJSONArray("values"),
                    json.getString("type"),
                    json.getString("validate")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the length after trimming is checked, so any 11 characters pass, e.g. "12345678901".
     */
    public static boolean isValidPhone(String phone) {
        return (phone.trim().length() == 11);
    }

    @Override
    public int compareTo(FormField formField) {
        // Sorts ascending by order, and equal orders compare as 0, so a stable sort such as
        // Collections.sort keeps such fields in their parsed order.
        return (this.getOrder() > formField.getOrder() ? 1 : (this.getOrder() < formField.getOrder() ? -1 : 0));
    }


}
