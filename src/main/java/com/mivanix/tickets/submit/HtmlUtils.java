/*
 * Turns post HTML into what list and reader screens show: gallery image URLs, a thumbnail, a
 * plain-text excerpt, and a styled page for a web view. Jsoup does the parsing, and URLs taken
 * from an img src go through encodeUrl. The methods share no state.
 */
package com.mivanix.tickets.submit;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.mivanix.tickets.blog.model.Post;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class HtmlUtils {

    /**
     * Takes the src of each img inside any element with class "gallery", in document order, and
     * percent-encodes it. The result is an empty list when there are none.
     */
    public static List<String> parseGalleryImages(String html) {
        List<String> result = new ArrayList<String>();

        Iterator<Element> galleries = Jsoup.parse(html).getElementsByClass("gallery").iterator();
        while (galleries.hasNext()) {
            Iterator<Element> images = galleries.next().getElementsByTag("img").iterator();
            while (images.hasNext()) {
                result.add(encodeUrl(images.next().attr("src")));
            }

        }

        return result;
    }

    /**
     * Arguments go into the page verbatim. font is a file under assets/font, fontSize is a CSS size such
     * as "16px", and dir is a value such as "rtl".
     */
    public static String buildHtmlPage(String dir,String font,String content,String fontSize){
        String header = "<html> \n"
                + "<head> \n"
                + "<style type=\"text/css\"> \n"
                + "@font-face {"
                + "font-family: MyFont;"
                + "src: url('file:///android_asset/font/"+font+"');"
                + "} \n"
                + "body { \n"
                + "font-family: MyFont; \n"
                + "font-size: " + fontSize + "; \n"
                + "direction: " +dir+ ";\n"
                + "padding-right: 0; \n"
                + "padding-left: 0; \n"
                + "width:100%; \n"
                + "background-color: white;\n"
                + "} \n"
                + "*{ \n"
                + "margin-left: 2; \n"
                + "margin-right: 2; \n"
                + "max-width: 99%; \n"
                + "height: auto; \n"
                + "} \n"

                + "</style> \n"
                + "</head> \n"
                + "<body> \n";

        String footer = "</body> \n"
                + "</html> \n";

        // content goes between the head and the closing body tag without escaping.
        return header + content + footer;
    }

    public static String encodeUrl(String url) {
        // Characters outside the listed set are percent-escaped, so "a b.jpg" becomes "a%20b.jpg".
        // '%' is in the set, so existing escapes are not encoded twice.
        return Uri.encode(url, "@#&=*+-_.,:!?()/~'%");
    }

    public static String getThumbnail(Post post) {
        // A non-empty image URL is returned as is, without encodeUrl.
        if (!post.getImageUrl().equals("")) {
            return post.getImageUrl();
        }

		Element img = Jsoup.parse(post.getContent()).select("img").first();
		if (img == null) {
			// There is no img in the content either, so the same empty image URL is returned.
			return post.getImageUrl();
		}

        return encodeUrl(img.attr("src"));
    }

    private static String getSummary(String content) {
        // With the marker, the excerpt is all text before its first occurrence and is not
        // word-cut. Without it, the whole text goes through truncateWords.
        if (content.contains(("<!--more-->"))) {
            int index = content.indexOf("<!--more-->");
            return stripHtml(content.substring(0, index));
        } else {
            return truncateWords(stripHtml(content));
        }
    }

    public static String getExcerpt(Post post) {
        return getSummary(post.getContent()).trim();
    }

    public static String truncateWords(String text) {
        String[] wordsArray = text.split(" ");

        int maxWords = 20;
        String result = "";
        // Each word gets a trailing space, and at index 20 "..." is added and the loop stops, so
        // 21 words are kept at most. For example, 25 words give words 1 to 21 then "...", and 10
        // words give all 10 with no ellipsis.
        for (int x = 0; x < wordsArray.length; x++) {
            result += wordsArray[x] + " ";
            if (x == maxWords) {
                result += "...";
                break;
            }
        }

        return result;
    }

    public static String stripHtml(String html) {
        return Jsoup.parse(html).text();
    }
}
