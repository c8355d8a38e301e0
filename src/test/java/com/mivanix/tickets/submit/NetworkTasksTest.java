/*
 * Runs the app's request classes against the test site and records each callback as a string. The
 * checks are that a POST body carries non-ASCII text intact, that an error page and a malformed
 * URL both reach onError with code 1000, and that a PostTask marked cancelled reports exactly one
 * onError on the main looper. A last test checks that the worker threads started by five task
 * classes end.
 */
package com.mivanix.tickets.submit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.mivanix.tickets.Act.Act_Login;
import com.mivanix.tickets.Custom.LoadingDialog;
import com.mivanix.tickets.Module_Register.api.UrlFetchTask;
import com.mivanix.tickets.SiteTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** What the request classes send, which callback a reply or failure reaches, and the threads they leave. */
public class NetworkTasksTest extends SiteTestBase {

    /** A POST through RequestTask; its callbacks are noted as "onSuccess code body" or "onError code". */
    static void post(Activity activity, String url, ArrayList<NameValuePair> params, List<String> calls) {
        RequestTask task = new RequestTask(activity, url, "POST");
        task.setParams(params);
        // The listener is a plain field set before execute, so it is in place before any reply can
        // arrive.
        task.listener = new RequestTask.Listener() {
            @Override
            public void onSuccess(Object tag, String result, int code) {
                calls.add("onSuccess " + code + " " + result);
            }

            @Override
            public void onError(Object tag, Exception error, int code) {
                calls.add("onError " + code);
            }
        };
        task.execute();
    }

    @Test
    public void requestTaskPostsUtf8AndReportsAnErrorPageOrABadUrlAsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Act_Login.class).setup().get();
        List<String> calls = new ArrayList<>();
        // A non-ASCII user name is sent to verify; the site creates an account under that name if
        // none matches, and echoes it back as result.user.username.
        post(activity, ApiUrls.getVerifyUrl(), ApiUrls.buildVerifyParams("علی"), calls);
        waitFor(() -> calls.size() == 1);
        assertTrue(calls.get(0), calls.get(0).startsWith("onSuccess 200 "));
        // substring(14) skips the prefix "onSuccess 200 ", which is 14 characters (9 + space + 3
        // digits + space), leaving only the reply body.
        JSONObject user = new JSONObject(calls.get(0).substring(14)).getJSONObject("result").getJSONObject("user");
        assertEquals("علی", user.getString("username"));

        // A path the site serves no action for is expected to come back as an error, not as a
        // success.
        post(activity, SiteConfig.getSiteUrl(activity) + "/mr2app/nothing", ApiUrls.buildVerifyParams("x"), calls);
        waitFor(() -> calls.size() == 2);
        // The space makes this URL malformed, so the request fails before any reply.
        post(activity, "http://127.0.0.1/not a url", ApiUrls.buildVerifyParams("x"), calls);
        waitFor(() -> calls.size() == 3);
        assertEquals(Arrays.asList("onError 1000", "onError 1000"), calls.subList(1, 3));
    }

    @Test
    public void cancelledPostTaskReportsOneErrorOnTheMainThread() {
        List<String> calls = new ArrayList<>();
        // Asks for the first page of 30 tickets with no category and an empty search.
        PostTask task = new PostTask(context, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(1, 30, null, ""), false);
        task.listener = new PostTask.Listener() {
            // Records which callback ran and whether it ran on the main looper.
            void note(String callback) {
                calls.add(callback + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " on worker"));
            }

            @Override
            public void onSuccess(String result, int successCode) {
                note("onSuccess");
            }

            @Override
            public void onError(Exception error, int errorCode) {
                note("onError");
            }

            @Override
            public void onErrorWithDialog(Exception error, int errorCode, LoadingDialog progressDialog) {
                note("onErrorWithDialog");
            }

            @Override
            public void onResultWithDialog(String result, int successCode, LoadingDialog progressDialog) {
                note("onResultWithDialog");
            }
        };
        // Marked cancelled before execute, the task is expected to call onError once on the main
        // thread and none of the other three callbacks.
        task.cancelled = true;
        task.execute();
        waitFor(() -> !calls.isEmpty());
        assertEquals(Arrays.asList("onError on main"), calls);
    }

    static Set<Thread> poolThreads() {
        // Threads from Executors' default thread factory are named "pool-N-thread-M", so this
        // prefix picks out executor workers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).collect(Collectors.toSet());
    }

    @Test
    public void everyTaskLetsItsWorkerThreadEnd() {
        Activity activity = Robolectric.buildActivity(Act_Login.class).setup().get();
        // Pool threads that already exist are noted so the wait below judges only threads started
        // by these five tasks.
        Set<Thread> before = poolThreads();
        new PostTask(activity, ApiUrls.getTicketsUrl(), ApiUrls.getTicketsParams(1, 30, null, ""), false).execute();
        new RequestTask(activity, ApiUrls.getStartupUrl(), "GET").execute();
        new TextLoader(activity, ApiUrls.getStartupUrl(), false).execute();
        new UrlFetcher(activity, ApiUrls.getStartupUrl()).execute();
        new UrlFetchTask(activity, ApiUrls.getStartupUrl(), false).execute();
        // The wait ends once no pool thread exists outside the earlier snapshot, meaning each
        // worker these tasks started has ended.
        waitFor(() -> before.containsAll(poolThreads()));
    }
}
