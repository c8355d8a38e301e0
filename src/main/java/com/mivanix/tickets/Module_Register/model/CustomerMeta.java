/*
 * Wraps the "meta" and "customer" objects of a JSON response. Either is replaced by an empty
 * object when missing, so the getters, putMeta and removeMeta never see null. getMetaString turns
 * absent or JSON-null entries into an empty string.
 */
package com.mivanix.tickets.Module_Register.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMeta {
    JSONObject meta;
    JSONObject customer;
    private int customerId;

    public CustomerMeta(JSONObject json) {

        try {
            this.meta = json.getJSONObject("meta");
        } catch (JSONException e) {
            e.printStackTrace();
            this.meta = new JSONObject();
        }

        try {
            this.customer = json.getJSONObject("customer");
            // Both lines share one try, so a customer object without an integer id is replaced by
            // an empty object and customerId stays 0.
            this.customerId = this.customer.getInt("id");
        } catch (JSONException e) {
            this.customer = new JSONObject();
            e.printStackTrace();
        }

    }

    public JSONObject getCustomer() {
        return customer;
    }

    public String getMetaString(String name) {
        try {

            // isNull is true both for an absent key and for JSONObject.NULL, so {"city":null}
            // yields "" rather than the text "null".
            return this.meta.isNull(name) ? "" : this.meta.getString(name);
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public int getCustomerId() {
        return customerId;
    }

    public JSONObject getMeta() {
        return meta;
    }

    /**
     * Changes the same object that getMeta returns, so earlier callers of getMeta see the new key.
     */
    public void putMeta(String key, Object value) {
        try {
            meta.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void removeMeta(String key) {
        meta.remove(key);
    }


    /**
     * Builds an empty instance of this class
     */
    public CustomerMeta() {
        this.customer = new JSONObject();
        this.meta = new JSONObject();
    }
}
