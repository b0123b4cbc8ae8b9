/*
 * Robolectric tests for the help, info, product and web view screens: each opens its screen with
 * the full lifecycle, then checks texts, the URL a product button hands to WebViewActivity, and
 * that closing finishes with the slide animations. The product URLs are built on one shared base
 * path and change with the device language.
 */
package com.calravio.pickit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calravio.sharperimagedock.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Base path that every product picture URL must start with.
     */
    static final String PRODUCTS = "http://www.vendor-site.example/mobile_photo_printer/admin/product/";

    static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /**
     * Both ways of closing, close(view) and back, must finish with slide_up entering and
     * slide_down leaving.
     */
    static void assertClosesWithSlide(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_up, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_down, shadowOf(a).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void helpRebrandsItsTextAndSlidesAway() {
        HelpActivity a = open(HelpActivity.class);
        String text = ((TextView) a.findViewById(R.id.help_text_2)).getText().toString();
        // The help text must carry the brand name SI and none of the two excluded words.
        assertTrue(text.contains("SI") && !text.contains("AGFAPHOTO") && !text.contains("instant"));
        // close is the click handler; passing null works because the view is not needed to close.
        a.close(null);
        assertClosesWithSlide(a);
        HelpActivity b = open(HelpActivity.class);
        b.onBackPressed();
        assertClosesWithSlide(b);
    }

    @Test
    public void infoShowsVersionAndCloses() {
        InfoActivity a = open(InfoActivity.class);
        // Shows the version with two decimals after "Current version: ".
        assertEquals("Current version: 86.00", ((TextView) a.findViewById(R.id.textview_info_version)).getText().toString());
        a.close(null);
        assertClosesWithSlide(a);
    }

    /**
     * Clicks one product button and returns the "url" extra of the WebViewActivity it starts.
     */
    static String productUrl(ProductActivity a, int button) {
        a.findViewById(button).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra("url");
    }

    @Test
    public void productPicturesOpenInTheWebView() {
        ProductActivity a = open(ProductActivity.class);
        assertEquals(PRODUCTS + "3068133849_MdVguBnE_m1.png", productUrl(a, R.id.m1Button));
        // Only the suffix is checked: in the default locale the second picture is the English one.
        assertTrue(productUrl(a, R.id.m2Button).endsWith("_EN.jpg"));
        assertEquals(PRODUCTS + "990651125_yYk0WweU_Stickit_EN.jpg", productUrl(a, R.id.s1Button));
    }

    @Test
    @Config(qualifiers = "ko")
    public void productPicturesFollowTheLanguage() {
        assertEquals(PRODUCTS + "3068133849_s9OmiExq_m1.png", productUrl(open(ProductActivity.class), R.id.m1Button));
    }

    @Test
    public void webViewLoadsTheUrlAndKeepsLinksInside() {
        Intent i = new Intent().putExtra("url", "http://example.test/a.png");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
        WebView web = a.findViewById(R.id.webView);
        assertEquals("http://example.test/a.png", shadowOf(web).getLastLoadedUrl());
        View progress = a.findViewById(R.id.progress_preview);
        // The client shows the progress view when a page starts and hides it when it finishes.
        shadowOf(web).getWebViewClient().onPageStarted(web, "x", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, "x");
        assertEquals(View.GONE, progress.getVisibility());
        // Returning true means the client took the link and loaded it in the same WebView, so it
        // stays inside the app.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.test/b"));
        assertEquals("http://example.test/b", shadowOf(web).getLastLoadedUrl());
    }
}
