/*
 * Turns server JSON text into model objects. parse reads one object into a Ticket, while
 * parseTickets and parsePosts read a top-level array into one Ticket or Post per element, in array
 * order. Malformed text, a reply that is not an array, or an element that is not an object throws
 * JSONException to the caller, and no partial list is returned.
 */
package com.mivanix.tickets.submit;

import android.content.Context;

import com.mivanix.tickets.blog.model.Post;
import com.mivanix.tickets.model.Ticket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server's ad and post JSON.
 */
public class TicketParser {

    public static Ticket parse(String json) throws JSONException {
        return new Ticket(new JSONObject(json));
    }

    public static List<Ticket> parseTickets(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Ticket> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Ticket(array.getJSONObject(i)));
        }
        return list;
    }

    public static List<Post> parsePosts(Context context, String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Post> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new Post(array.getJSONObject(i)));
        }
        return list;
    }
}
