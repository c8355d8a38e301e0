/*
 * Turns an action type string into an Intent and starts it through the Context given at
 * construction. Each target is either an in-app screen (post, blog filter, ads list, ticket, web
 * view, search, category picker) or a platform action (dial, SMS, share). routeAction switches on
 * the type and hands catId and internalContent to one private helper per case, and some pairs of
 * types share a helper. The "filter" flow takes two steps. showCatSelect registers catReceiver and
 * then opens the picker, and the receiver opens Act_Select_Filter when the category id comes back
 * by broadcast.
 */
package com.mivanix.tickets.actions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.mivanix.tickets.Act.Act_Ads;
import com.mivanix.tickets.Act.Act_Select_Cat;
import com.mivanix.tickets.Act.Act_Select_Filter;
import com.mivanix.tickets.Act.Act_ShowTickets;
import com.mivanix.tickets.Act.Act_Webview;
import com.mivanix.tickets.Act.Act_search;
import com.mivanix.tickets.blog.ActFilter;
import com.mivanix.tickets.blog.ActViewPost;

import java.io.File;

/**
 * Opens the screen or external action that matches an action type.
 */
public class ActionRouter {

    /**
     * These sort keys go into EXTRA_SORT for both the ad and the blog "newest" and "most visited"
     * routes. They are public static and not final, so assigning them anywhere changes what every
     * later route sends.
     */
    public static String newestSort = "NEWEST";
    public static String visitSort = "VISIT";

    /**
     * Every helper starts its activity through this context. showCatSelect registers catReceiver
     * on it, and the receiver unregisters from the same instance, which keeps register and
     * unregister paired.
     */
    Context context;

    public ActionRouter(Context context) {
        this.context = context;
    }

    /**
     * Types that match no case start nothing. A null type throws NullPointerException, because a
     * string switch calls hashCode. Example: ("ad-by-cat", "12", "Cars") opens Act_Ads with cat id
     * "12" and label "Cars".
     */
    public void routeAction(String type, String catId, String internalContent) {

        switch (type) {
            //blog
            case "post-by-id":
                showPost(internalContent);
                break;
            // "post-by-cat" and "all-blog-cat" produce the same Intent.
            case "post-by-cat":
                showBlogFilter(catId,internalContent);
                break;
            case "all-blog-cat":
                showBlogFilter(catId,internalContent);
                break;
            case "new-posts":
                showBlogNewest(catId);
                break;
            case "most-visit-post":
                showFilterByVisit(catId);
                break;
            // catId is passed on as the tag, and internalContent as the label.
            case "post-by-tag":
                openPostsByTag(catId,internalContent);
                break;


            //tickets
            case "ad-by-id":
                showTickets(internalContent);
                break;
            // "ad-by-cat" and "all-ad-cat" produce the same Intent.
            case "ad-by-cat":
                showAdsByCat(catId,internalContent);
                break;
            case "all-ad-cat":
                showAdsByCat(catId,internalContent);
                break;
            case "new-ads":
                showNewAds(catId);
                break;
            case "most-visit-ads":
                showAdsByVisit(catId);
                break;
            case "vip-ads":
                showVipAds(catId);
                break;

            //common
            case "filter":
                // Both arguments are ignored for this type.
                showCatSelect();
                break;
            case "link":
                openWebview(internalContent);
                break;
            case "call":
                dial(internalContent);
                break;
            case "sms":
                sendSms(internalContent);
                break;
            case "serach":
                openSearch();
                break;
            case "self-share":
                // catId is used as the chooser title, not as a category.
                shareApp(catId);
                break;
        }

    }

    /**
     * Offers the installed package file (sourceDir) through a chooser limited to
     * "com.android.bluetooth". On API 24 and up, which refuse file Uris in intents, it goes as a
     * content Uri of the app's FileProvider, readable by the receiver. Below that it is wrapped as
     * a file Uri.
     */
    public void shareApp(String subject) {
        ApplicationInfo app = context.getApplicationInfo();
        String filePath = app.sourceDir;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.setPackage("com.android.bluetooth");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider". It must match a FileProvider
            // declared for the app whose paths cover sourceDir, or getUriForFile throws
            // IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(filePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        }

        context.startActivity(Intent.createChooser(intent, subject));
    }

    private void openSearch() {

        Intent intent = new Intent(context, Act_search.class);
        context.startActivity(intent);
    }

    private void sendSms(String extraData) {
        // The number is appended as given. For example, "5551234" becomes "smsto:5551234", which
        // opens a messaging app addressed to that number.
        Uri smsUri = Uri.parse("smsto:" + extraData);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
        // An empty body means the compose screen opens with no text filled in.
        smsIntent.putExtra("sms_body", "");
        context.startActivity(smsIntent);

    }

    private void showPost(String postId) {
        Intent intent = new Intent(context, ActViewPost.class);
        // postId must be a decimal integer string. "42" sends 42, while a non-numeric value makes
        // Integer.parseInt throw NumberFormatException before anything starts.
        intent.putExtra(ActViewPost.EXTRA_POST_ID, Integer.parseInt(postId));
        // The source is always "notification", whatever called routeAction.
        intent.putExtra(ActViewPost.EXTRA_SOURCE, "notification");
        context.startActivity(intent);
    }

    /**
     * Here catId carries the tag, and lbl becomes the title.
     */
    private void openPostsByTag(String tag, String lbl) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_LABEL, lbl);
        intent.putExtra(ActFilter.EXTRA_TAG, tag);
        context.startActivity(intent);
    }

    private void openWebview(String url) {
        Intent intent = new Intent(context, Act_Webview.class).putExtra(Act_Webview.EXTRA_URL, url);
        context.startActivity(intent);
    }

    /**
     * The receiver is registered before the picker starts so the "action_filter_actmain" broadcast
     * sent after a pick is caught; it unregisters itself once it has fired. requestCode 17 travels
     * only as an extra.
     */
    private void showCatSelect() {
        // A fresh registration happens on each call, before the picker starts, so a broadcast sent
        // after the pick is not missed.
        context.registerReceiver(catReceiver, new IntentFilter("action_filter_actmain"));
        Intent intent = new Intent(context, Act_Select_Cat.class);
        intent.putExtra("requestCode", 17);
        context.startActivity(intent);

    }
    /**
     * One receiver instance is created per router.
     */
    BroadcastReceiver catReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // It unregisters first, so one pick opens one filter screen and later broadcasts with
            // this action are ignored. It uses the outer context because that is where it was
            // registered.
            ActionRouter.this.context.unregisterReceiver(this);
            // A broadcast without extras makes getExtras() return null and throws. If the extras
            // lack "cat_id", getInt returns 0, so "0" is sent.
            int cat_id = intent.getExtras().getInt("cat_id");
            // The int id is converted back to a string for "ext_catid". "ext_actmain" is set to
            // true.
            context.startActivity(new Intent(context, Act_Select_Filter.class)
                    .putExtra("ext_catid", String.valueOf(cat_id))
                    .putExtra("ext_actmain", true));

        }
    };

    private void dial(String extraData) {
        // ACTION_VIEW with a tel: Uri opens the dialer with the number filled in; it does not
        // place the call.
        Intent callIntent = new Intent(Intent.ACTION_VIEW);
        callIntent.setData(Uri.parse("tel:" + extraData));
        context.startActivity(callIntent);
    }

    private void showTickets(String id) {
        Intent intent = new Intent(context, Act_ShowTickets.class);
        // The id goes through as a string without parsing, unlike showPost.
        intent.putExtra("ext_id_tickets", id);
        context.startActivity(intent);
    }

    private void showAdsByCat(String catId,String lbl) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_LABEL, lbl);
        intent.putExtra(Act_Ads.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }


    private void showBlogFilter(String catId, String lbl) {

        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_LABEL, lbl);
        intent.putExtra(ActFilter.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    private void showVipAds(String catId) {
        Intent intent = new Intent(context, Act_Ads.class);
        // The VIP flag is the string "1", not a boolean. The VIP and sort routes send no label.
        intent.putExtra(Act_Ads.EXTRA_VIP, "1");
        intent.putExtra(Act_Ads.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    private void showAdsByVisit(String catId) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_SORT, visitSort);
        intent.putExtra(Act_Ads.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    private void showNewAds(String catId) {
        Intent intent = new Intent(context, Act_Ads.class);
        intent.putExtra(Act_Ads.EXTRA_SORT, newestSort);
        intent.putExtra(Act_Ads.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    private void showFilterByVisit(String catId) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_SORT, visitSort);
        intent.putExtra(ActFilter.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    private void showBlogNewest(String catId) {
        Intent intent = new Intent(context, ActFilter.class);
        intent.putExtra(ActFilter.EXTRA_SORT, newestSort);
        intent.putExtra(ActFilter.EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

}
