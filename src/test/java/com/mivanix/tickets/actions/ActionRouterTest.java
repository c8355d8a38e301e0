/*
 * Checks that ActionRouter maps each action type to the right screen or system intent. Each route
 * is run on Act_Main, and the next started intent is read back from the shadow. Many intents are
 * then opened to check the content they show: a web page, a post, and filtered post lists. The
 * "filter" route is followed through category selection to its broadcast receiver, which is called
 * by hand and must unregister itself afterwards.
 */
package com.mivanix.tickets.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.tickets.Act.Act_Main;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.R;
import com.mivanix.tickets.SiteTestBase;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.ActViewPost;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

public class ActionRouterTest extends SiteTestBase {
    /**
     * Set at the start of each test; route() sends its actions through this activity.
     */
    private Act_Main main;

    /** The intent the route starts (describe gives it as "Screen extra=value ...", extras sorted). */
    private Intent route(String type, String catId, String content) {
        // A new router is built per call; the "filter" case below keeps its own router, because
        // the receiver it registers is read back from it.
        new ActionRouter(main).routeAction(type, catId, content);
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * describe uses the component's short class name for explicit intents, and the action plus
     * data otherwise. Extra keys are sorted through a TreeSet so the string is stable, for example
     * ".Act.Act_Ads cat_id=1 label=Vehicles".
     */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
                : intent.getComponent().getShortClassName());
        if (intent.getExtras() != null) {
            new java.util.TreeSet<>(intent.getExtras().keySet()).forEach(k -> out.append(' ').append(k).append('=').append(intent.getExtras().get(k)));
        }
        return out.toString();
    }

    /**
     * Receivers registered with the application through Robolectric's shadow, used both to empty
     * their filters and to check that the category receiver is gone.
     */
    private static List<ShadowApplication.Wrapper> receivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts ActFilter shows for the intent once its posts are listed. */
    private String posts(Intent intent) {
        // Waiting for a non-empty adapter means the posts have arrived before the texts are read.
        ActFilter filter = open(ActFilter.class, intent);
        RecyclerView list = filter.findViewById(R.id.act_list_lstview);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return texts(filter).toString();
    }

    @Test
    public void routesReachTheirScreens() throws Exception {
        main = Robolectric.buildActivity(Act_Main.class).setup().get();
        assertEquals(".Act.Act_Ads cat_id=1 label=Vehicles", describe(route("ad-by-cat", "1", "Vehicles")));
        assertEquals(".Act.Act_Ads cat_id=-1 sort=NEWEST", describe(route("new-ads", "-1", "")));
        assertEquals(".Act.Act_Ads cat_id=-1 sort=VISIT", describe(route("most-visit-ads", "-1", "")));
        assertEquals(".Act.Act_Ads cat_id=-1 vip=1", describe(route("vip-ads", "-1", "")));
        assertEquals(".Act.Act_ShowTickets ext_id_tickets=1", describe(route("ad-by-id", "", "1")));
        // The type string is matched exactly as the router spells it.
        assertEquals(".Act.Act_search", describe(route("serach", "", "")));
        assertEquals("android.intent.action.VIEW tel:09120000001", describe(route("call", "", "09120000001")));
        // The SMS intent carries an empty sms_body extra, which shows as "sms_body=".
        assertEquals("android.intent.action.SENDTO smsto:09120000001 sms_body=", describe(route("sms", "", "09120000001")));
        Intent share = route("self-share", "Share", "");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The share route wraps a send intent aimed at the Bluetooth package inside a chooser.
        assertEquals("com.android.bluetooth", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        // the receiver can read the package file it is offered
        Uri apk = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", apk.getScheme());
        // The offered content URI has to open through the resolver and give exactly as many bytes
        // as the installed package file.
        assertEquals(new File(main.getApplicationInfo().sourceDir).length(), main.getContentResolver().openInputStream(apk).readAllBytes().length);

        Intent link = route("link", "", "http://127.0.0.1:1/page");
        WebView web = open(Act_Webview.class, link).findViewById(R.id.act_webview_web);
        // The web screen loads the link's URL unchanged.
        assertEquals("http://127.0.0.1:1/page", shadowOf(web).getLastLoadedUrl());

        Intent post = route("post-by-id", "", "2");
        assertEquals(".blog.ActViewPost id=2 parentList=notification", describe(post));
        ActViewPost view = open(ActViewPost.class, post);
        waitFor(() -> texts(view).contains("How to sell faster"));
        // Post 2 has two images in its gallery.
        assertEquals(2, ((Gallery) view.findViewById(R.id.act_post_gallery)).getAdapter().getCount());

        Intent byCat = route("post-by-cat", "2", "Guides");
        assertEquals(".blog.ActFilter cat_id=2 label=Guides", describe(byCat));
        // The list for category 2 starts with its label as the title, followed by the first post's
        // title and summary.
        assertTrue(posts(byCat).startsWith("[Guides, Renting your first flat, Read the contract twice., Checking a used car"));
        Intent newest = route("new-posts", "-1", "");
        assertEquals(".blog.ActFilter cat_id=-1 sort=NEWEST", describe(newest));
        assertTrue(posts(newest).startsWith("[وبلاگ, App update"));
        Intent visited = route("most-visit-post", "-1", "");
        assertEquals(".blog.ActFilter cat_id=-1 sort=VISIT", describe(visited));
        assertTrue(posts(visited).startsWith("[وبلاگ, How to sell faster"));

        ActionRouter router = new ActionRouter(main);
        router.routeAction("filter", "", "");
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The category picker is started with request code 17.
        assertEquals(".Act.Act_Select_Cat requestCode=17", describe(pick));
        // Robolectric hands a receiver the sender's context, Android the registering Activity: its filter is
        // emptied so that Robolectric passes it by, and the pick's broadcast is delivered by hand.
        receivers().forEach(registered -> registered.intentFilter = new IntentFilter());
        Act_Select_Cat select = open(Act_Select_Cat.class, pick);
        RecyclerView cats = select.findViewById(R.id.select_cat_lstview);
        // Row 2 is a parent category; tapping it replaces the list with its two children, and row
        // 0 of those is the leaf that gets picked.
        tap(cats, 2);
        waitFor(() -> cats.getAdapter().getItemCount() == 2);
        tap(cats, 0);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast the picker sent is handed straight to the router's own receiver, with
        // main as its context.
        router.catReceiver.onReceive(main, sent.get(sent.size() - 1));
        // The receiver opens the filter screen for the picked category, id 31, marked as coming
        // from the main activity.
        assertEquals(".Act.Act_Select_Filter ext_actmain=true ext_catid=31", describe(shadowOf(main).getNextStartedActivity()));
        // once it has fired, it is gone: a later broadcast reaches it no more
        assertTrue(receivers().stream().noneMatch(registered -> registered.broadcastReceiver == router.catReceiver));
    }

    @Test
    public void postByTagListsOnlyThePostsWithThatTag() {
        main = Robolectric.buildActivity(Act_Main.class).setup().get();
        // The tag goes into the "tag" extra and the content into "label"; no category id is set.
        Intent byTag = route("post-by-tag", "selling", "Selling tips");
        assertEquals(".blog.ActFilter label=Selling tips tag=selling", describe(byTag));
        // Only the two posts tagged "selling" are listed, each with its title and summary.
        assertEquals("[Selling tips, Checking a used car, Look at the papers, the body and the engine., How to sell faster, "
                + "Good photos and a fair price sell an ad.]", posts(byTag));

        ActFilter none = open(ActFilter.class, route("post-by-tag", "boats", "Boats"));
        TextView empty = none.findViewById(R.id.act_list_txtalarm);
        // No post has the tag "boats", so the list's alarm text appears with the lbl_no_posts
        // message.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.lbl_no_posts), empty.getText().toString());
    }
}
