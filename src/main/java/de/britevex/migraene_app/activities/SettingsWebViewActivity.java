package de.britevex.migraene_app.activities;

/**
 * The web page screen opened by openUrl(title, url); WebViewActivity does the work.
 */
public class SettingsWebViewActivity extends WebViewActivity {
}
