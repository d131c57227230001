/*
 * Compound view that shows a record's comment in a scroll box with up and down arrow buttons. It
 * picks a layout variant for a 1024x600 display, cuts text to 110 characters and hides the box
 * when the text is empty. A tap on the comment button is posted to the registered
 * OnCommentClickListener. After destroy() drops the listener and view references, setText and
 * getComment must not be called.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.lanrevo.android.weightControl.R;

public class CommentLayout extends LinearLayout implements View.OnClickListener {

	private RelativeLayout mRelativeLayout;
	private TextView mTextView;
	private OnCommentClickListener mCommentClickListener = null;

	public void setOnCommentClickListener(
			OnCommentClickListener l) {
		this.mCommentClickListener = l;
	}

	public interface OnCommentClickListener {
		void onCommentClicked(View v);
	}

	/**スクロールするview*/
	private ScrollView	mCommentScroll;
	/**上矢印のボタン*/
	private Button scrollUp;
	/**下矢印のボタン*/
	private Button scrollDown;

	private Display disp;

	private static final int DISPLAY_HEIGHT_GALAXY_TAB = 1024;

	private static final int DISPLAY_WIDTH_GALAXY_TAB = 600;


	public CommentLayout(Context context, AttributeSet attrs) {

		super(context, attrs);

		disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		View child = View.inflate(context, R.layout.comment, null);


		// Only an exact height of 1024 and width of 600 match. Every other size, including
		// 600x1024, gets the default layout.
		if (disp.getHeight() == DISPLAY_HEIGHT_GALAXY_TAB
				&& disp.getWidth() == DISPLAY_WIDTH_GALAXY_TAB) {

			child = View.inflate(context, R.layout.comment_1024x600, null);
		} else {

			child = View.inflate(context, R.layout.comment, null);
		}

		super.addView(child, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		mRelativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayoutComment);
		mTextView = (TextView)findViewById(R.id.TextViewComment);

		// Needs mTextView and mRelativeLayout to be found first. The empty text hides the box
		// until a comment is set.
		this.setText("");
		findViewById(R.id.ButtonComment).setOnClickListener(this);

		this.mCommentScroll = (ScrollView)findViewById(R.id.commentScroll);
		this.scrollUp = (Button) findViewById(R.id.scroll_up);
		this.scrollDown = (Button) findViewById(R.id.scroll_down);

		//上矢印ボタンで上へスクロール
		scrollUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// arrowScroll moves one step toward the next focusable item or page in that
				// direction.
				mCommentScroll.arrowScroll(View.FOCUS_UP);
			}
		});

		//下矢印ボタンで下へスクロール
		scrollDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mCommentScroll.arrowScroll(View.FOCUS_DOWN);
			}
		});

	}

	private static final int MAX_COMMENT_LENGTH = 110;
	public void setText(CharSequence text) {

		if (text == null ||
			text.length() <= 0) {
			mTextView.setText("");
			mRelativeLayout.setVisibility(View.GONE);
		} else {
			CharSequence str;
			// For example, a 150-character comment shows its first 110 characters, while exactly
			// 110 is kept whole. getComment then returns the cut text.
			if (MAX_COMMENT_LENGTH < text.length()) {
				str = text.subSequence(0, MAX_COMMENT_LENGTH);
			} else {
				str = text;
			}
			mTextView.setText(str);
			mRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(final View v) {
		if (mCommentClickListener != null) {
			// The callback is posted so it runs after the current click has been handled. v is
			// final so the Runnable can capture it.
			post(new Runnable() {
				public void run() {
					mCommentClickListener.onCommentClicked(v);
				}
			});
		}
	}

	public CharSequence getComment() {
		return mTextView.getText();
	}

	public void destroy() {
		this.mCommentClickListener = null;
		this.mRelativeLayout = null;
		this.mTextView = null;
		this.mCommentScroll = null;
		this.scrollUp = null;
		this.scrollDown = null;
	}
}
