/*
 * Shows a bundled information page in a transparent WebView with four buttons. Each button posts
 * its own string message ID through mHandler. myHandleMessage maps three of them to webTo with a
 * URL string resource and the fourth to marketTo. Both helpers open MyDialog with a dialog type
 * and the URL in the "EXTRA_WEB_URL" extra.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;

public class InformationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.information_activity);
        super.onCreate(savedInstanceState);

        // Analytics
        EasyTracker.getInstance().setContext(this);
        // Send a screen view.
        EasyTracker.getTracker().trackView(getString(R.string.InformationActivity));

        Button nestleButton = (Button) findViewById(R.id.ButtonNestle);
        Button tfiButton = (Button) findViewById(R.id.ButtonTFI);
        Button entryButton = (Button) findViewById(R.id.ButtonEntry);
        Button appsButton = (Button) findViewById(R.id.ButtonApps);

        // Each listener sends only a message ID; the navigation itself happens in myHandleMessage.
        nestleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(R.string.msg_onClick_nestle_logo);
            }
        });
        tfiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(R.string.msg_onClick_techfirm_logo);
            }
        });
        entryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(R.string.msg_onClick_entry);
            }
        });
        appsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.sendEmptyMessage(R.string.msg_onClick_apps);
            }
        });

        WebView webview = (WebView) findViewById(R.id.webView1);
        webview.loadUrl("file:///android_asset/html/information.html");
        // Scroll bars overlay the content inside the view's padding instead of taking extra width.
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public boolean myHandleMessage(Message msg) {
        // Returns false for every message, including the four handled here; unknown IDs are
        // ignored.
        boolean ret = false;
        switch (msg.what) {
            case R.string.msg_onClick_nestle_logo:
                webTo(R.string.url_nestle);
                break;
            case R.string.msg_onClick_techfirm_logo:
                webTo(R.string.url_techfirm);
                break;
            case R.string.msg_onClick_entry:
                webTo(R.string.url_ouen);
                break;
            case R.string.msg_onClick_apps:
                marketTo();
                break;
        }

        return ret;
    }

    private void marketTo() {
        // Unlike webTo, the URL is a fixed string resource rather than a parameter.
        String url = getString(R.string.market_nestle);
        Intent i = new Intent(this, MyDialog.class);
        i.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_MARKET_TO);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_WEB_URL", url);
        startActivity(i);
    }

    private void webTo(int urlID) {
        String url = getString(urlID);
        // urlID is a string resource ID resolved here, e.g. R.string.url_ouen for the entry
        // button.
        Intent i = new Intent(this, MyDialog.class);
        i.putExtra(MyDialog.EXTRA_DIALOG_TYPE, MyDialog.TYPE_WEB_TO);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("EXTRA_WEB_URL", url);
        startActivity(i);
    }

}
