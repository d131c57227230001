/*
 * Pages through twenty help documents bundled as local HTML assets in a transparent WebView. Prev
 * and Next clicks are posted to mHandler as their view IDs and handled in myHandleMessage. It
 * moves pageIndex within 1..MAX_PAGE, loads the matching asset through setHelpImage, refreshes the
 * "n/20" label and hides whichever arrow would step past an end.
 */
package jp.co.lanrevo.android.weightControl;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * ヘルプ画面です。<br>
 * 固定のwebViewを表示するだけです。
 * 
 * @see BaseActivity
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Its background is made transparent in onCreate so the layout behind shows through the help
     * pages.
     */
    private WebView webView;

    /**
     * ページ移動ボタン
     */
    private Button mPrevButton, mNextButton;
    /**
     * 現在のページ位置を表示
     */
    private TextView mPageTextView;

    /**
     * Must equal the number of page cases in setHelpImage; a page with no case loads nothing and
     * leaves the previous document on screen.
     */
    private static final int MAX_PAGE = 20;

    /**
     * 現在のページ位置
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // レイアウトセット
        setContentView(R.layout.help_activity);
        super.onCreate(savedInstanceState);

        // Analytics
        EasyTracker.getInstance().setContext(this);
        // Send a screen view.
        EasyTracker.getTracker().trackView(getString(R.string.HelpActivity));

        mPrevButton = (Button) findViewById(R.id.ButtonPrev);
        mNextButton = (Button) findViewById(R.id.ButtonNext);
        mPageTextView = (TextView) findViewById(R.id.TextViewPage);
        // WebView初期化
        webView = (WebView) findViewById(R.id.HelpMainView);
        // 透過表示
        webView.setBackgroundColor(Color.TRANSPARENT);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        // Prev starts hidden because the screen opens on page 1; Next keeps the visibility set by
        // the layout.
        mPrevButton.setVisibility(View.INVISIBLE);
        setPageText(pageIndex, MAX_PAGE);
        setHelpImage();

    }

    /**
     * イベントを処理します
     * 
     * @param msg
     */
    @Override
    public boolean myHandleMessage(Message msg) {
        // Ends up true only for the Prev and Next IDs.
        boolean ret = false;
        switch (msg.what) {
            case R.id.ButtonPrev:
                if (1 < pageIndex) {
                    --pageIndex;
                    setHelpImage();
                }
                break;
            case R.id.ButtonNext:
                if (pageIndex < MAX_PAGE) {
                    ++pageIndex;
                    setHelpImage();
                }
                break;
            default:
                return ret;
        }
        // Reached for Prev and Next even when the bound check blocked the move; other message IDs
        // returned false above without touching the view.
        ret = true;
        setPageText(pageIndex, MAX_PAGE);
        // Example: page 2 then Prev gives page 1, so Prev is hidden and Next shown; page 19 then
        // Next gives page 20, hiding Next.
        if (pageIndex <= 1) {
            mPrevButton.setVisibility(View.INVISIBLE);
        } else {
            mPrevButton.setVisibility(View.VISIBLE);
        }
        if (MAX_PAGE <= pageIndex) {
            mNextButton.setVisibility(View.INVISIBLE);
        } else {
            mNextButton.setVisibility(View.VISIBLE);
        }

        return ret;
    }

    /**
     * ヘルプ文言をセットします
     */
    private void setHelpImage() {
        // Page numbers and file numbers diverge from page 11 on: page 11 loads help20.html and
        // pages 12 to 20 load help11.html to help19.html. Out-of-range indexes hit the default and
        // load nothing.
        switch (pageIndex) {
            case 1:
                webView.loadUrl("file:///android_asset/html/help/help01.html");
                break;
            case 2:
                webView.loadUrl("file:///android_asset/html/help/help02.html");
                break;
            case 3:
                webView.loadUrl("file:///android_asset/html/help/help03.html");
                break;
            case 4:
                webView.loadUrl("file:///android_asset/html/help/help04.html");
                break;
            case 5:
                webView.loadUrl("file:///android_asset/html/help/help05.html");
                break;
            case 6:
                webView.loadUrl("file:///android_asset/html/help/help06.html");
                break;
            case 7:
                webView.loadUrl("file:///android_asset/html/help/help07.html");
                break;
            case 8:
                webView.loadUrl("file:///android_asset/html/help/help08.html");
                break;
            case 9:
                webView.loadUrl("file:///android_asset/html/help/help09.html");
                break;
            case 10:
                webView.loadUrl("file:///android_asset/html/help/help10.html");
                break;
            case 11:
                webView.loadUrl("file:///android_asset/html/help/help20.html");
                break;
            case 12:
                webView.loadUrl("file:///android_asset/html/help/help11.html");
                break;
            case 13:
                webView.loadUrl("file:///android_asset/html/help/help12.html");
                break;
            case 14:
                webView.loadUrl("file:///android_asset/html/help/help13.html");
                break;
            case 15:
                webView.loadUrl("file:///android_asset/html/help/help14.html");
                break;
            case 16:
                webView.loadUrl("file:///android_asset/html/help/help15.html");
                break;
            case 17:
                webView.loadUrl("file:///android_asset/html/help/help16.html");
                break;
            case 18:
                webView.loadUrl("file:///android_asset/html/help/help17.html");
                break;
            case 19:
                webView.loadUrl("file:///android_asset/html/help/help18.html");
                break;
            case 20:
                webView.loadUrl("file:///android_asset/html/help/help19.html");
                break;
            default:
                break;
        }
    }

    /**
     * ページテキストをセットします
     */
    private void setPageText(int currentPage, int maxPage) {
        // The max page is concatenated into the pattern, so currentPage 3 with maxPage 20 formats
        // as "3/20"; %01d adds no padding.
        mPageTextView.setText(String.format("%01d/" + maxPage, currentPage));
    }

    @Override
    public void onClick(View v) {
        // The view ID becomes msg.what, which myHandleMessage matches against ButtonPrev and
        // ButtonNext.
        mHandler.sendEmptyMessage(v.getId());

    }

}
