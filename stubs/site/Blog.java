// Stand-in for the maker's site server: the blog's posts.
package site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts are data "posts" in the app's post shape; their "categories" are ids of data "blog_categories".
 */
public class Blog implements SiteServer.Area {
    private final SiteServer site;

    Blog(SiteServer site) {
        this.site = site;
    }

    @Override
    public SiteServer.Reply handle(String name, JSONObject in) throws JSONException {
        switch (name) {
            case "posts":
                return site.json(posts(in.optString("category"), in.optString("tag"), in.optString("sort"),
                        in.optInt("offset", 0), in.optInt("count", 10)));
            case "post":
                JSONObject post = site.find("posts", "id", in.optString("id"));
                if (post == null) {
                    return site.json(SiteServer.obj("error", 0));
                }
                post.put("visits", post.optInt("visits") + 1);
                return site.json(post);
            default:
                return null;
        }
    }

    /**
     * Posts in a blog category or those below it ("", "-1", "0" = all) and, unless tag is "", with
     * tag in their "tags"; newest first or, with sort VISIT, most visited first; count of them from offset.
     */
    private JSONArray posts(String category, String tag, String sort, int offset, int count) throws JSONException {
        Set<String> ids = category.isEmpty() || category.equals("-1") || category.equals("0") ? null : site.subtree("blog_categories", category);
        Set<String> tags = tag.isEmpty() ? null : Collections.singleton(tag);
        List<JSONObject> list = new ArrayList<>();
        JSONArray posts = site.list("posts");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject post = posts.getJSONObject(i);
            if (holds(post.optJSONArray("categories"), ids) && holds(post.optJSONArray("tags"), tags)) {
                list.add(post);
            }
        }
        list.sort("VISIT".equals(sort) ? Ads.VISIT : Ads.NEWEST);
        JSONArray out = new JSONArray();
        for (int i = Math.max(offset, 0); i < list.size() && out.length() < count; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    /** True when wanted is null (no filter) or values holds one of wanted. */
    private static boolean holds(JSONArray values, Set<String> wanted) {
        boolean in = wanted == null;
        for (int j = 0; !in && values != null && j < values.length(); j++) {
            in = wanted.contains(values.optString(j));
        }
        return in;
    }
}
