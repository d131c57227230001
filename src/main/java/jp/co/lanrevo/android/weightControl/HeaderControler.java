/*
 * Builds the four-button header shared by the app's screens and turns header clicks into handler
 * messages. getView inflates the header layout, picks a four-entry tag array by the concrete type
 * of the given activity, then applies each entry to Button01 to Button04: -1 hides the button, 0
 * disables it, and any other value is a string message ID. That ID is stored as the button's tag
 * and mapped to a drawable by getBackgroundResId. onClick sends the stored ID to the handler given
 * at construction, and onDestroy drops the handler and inflater.
 */
package jp.co.lanrevo.android.weightControl;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

public class HeaderControler implements View.OnClickListener {

    private LayoutInflater mInflater;
    private Handler mHandler;
    /**
     * Only the HelpActivity and MeasureActivity headers read this flag, and for those two it acts
     * in opposite directions on the fourth button.
     */
    private final boolean confirmStatusFlg;

    /**
     * ヘッダーの制御を初期化します
     * 
     * @param act
     * @param handler
     * @param statusFlg
     */
    public HeaderControler(Activity act, Handler handler, boolean statusFlg) {
        mHandler = handler;
        mInflater = act.getLayoutInflater();
        confirmStatusFlg = statusFlg;
    }

    /**
     * 画面に応じたヘッダーViewを作成します
     * 
     * @param act
     * @return
     */
    public View getView(Activity act) {
        View v = mInflater.inflate(R.layout.header, null);
        final int[] ids = { R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04 };
        int[] tags = null;
        boolean isRegisteredBasicInfo = false;

        act.getApplicationContext();
        boolean isConfirmedToRegist = WeightDB.isBasicInfoConfirmPreference(act.getBaseContext(),
                "REGIST_ALL");
        // Registration counts only when both the stored basic info check and the "REGIST_ALL"
        // confirmation preference pass; it decides whether Back and Record become active.
        isRegisteredBasicInfo = WeightDB.isRegisteredBasicInfo(act) && isConfirmedToRegist
                && true;

        // tagsの値: -1は非表示、0は非活性、それ以外はメッセージID
        // 基本設定画面のヘッダー
        // 初回表示時以外は「戻る」ボタンを活性に。
        if (act instanceof BasicInfoActivity) {
            // The first matching branch wins, so a subclass of a listed activity gets the header
            // of whichever type is tested first. Example: an unregistered BasicInfoActivity gets
            // {-1, help, -1, 0}, so Back and the third button are hidden, help shows and the
            // fourth button is disabled.
            tags = new int[] { isRegisteredBasicInfo ? R.string.msg_onClick_Back
                    : -1, R.string.msg_onClick_help, -1,
                    isRegisteredBasicInfo ? R.string.msg_onClick_Record : 0 };
        } else if (act instanceof HelpActivity && !confirmStatusFlg) {
            // Without the flag the help screen's fourth button is always disabled; with it, Record
            // is enabled once registration is complete.
            tags = new int[] { R.string.msg_onClick_Back, -1, -1, 0, };

        } else if (act instanceof HelpActivity && confirmStatusFlg) {
            tags = new int[] { R.string.msg_onClick_Back, -1, -1,
                    isRegisteredBasicInfo ? R.string.msg_onClick_Record : 0 };

        } else if (act instanceof SelectActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0, };
        } else if (act instanceof MeasureActivity && confirmStatusFlg) {
            // 　記録　体重記録画面
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0, };
        } else if (act instanceof MeasureActivity && !confirmStatusFlg) {
            // Here the flag is reversed relative to HelpActivity: without it Record follows
            // registration, with it the fourth button stays disabled.
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, isRegisteredBasicInfo ? R.string.msg_onClick_Record
                            : 0, };
        } else if (act instanceof DrumActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0 };
        } else if (act instanceof SettingsActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0, };
        } else if (act instanceof UnRegisterPassCordActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0, };
        } else if (act instanceof RecordActivity) {
            tags = new int[] { R.string.msg_onClick_Information, R.string.msg_onClick_help,
                    R.string.msg_onClick_today, R.string.msg_onClick_BasicSettings, };
        } else if (act instanceof InformationActivity) {
            tags = new int[] { R.string.msg_onClick_Back, -1, -1,
                    -1, };
        } else if (act instanceof CommentActivity) {
            tags = new int[] { -1, -1, -1,
                    R.string.msg_onClick_Ok, };
        } else if (act instanceof AuthenticationActivity) {
            tags = new int[] { -1, -1, -1,
                    -1, };
        } else if (act instanceof ListActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, R.string.msg_onClick_BasicSettings, };
        } else if (act instanceof BackupActivity || act instanceof RestoreActivity
                || act instanceof NotifySettingActivity) {
            tags = new int[] { R.string.msg_onClick_Back, R.string.msg_onClick_help,
                    -1, 0, };
        }

        // An activity type not listed above leaves tags null, so the header keeps the layout's
        // defaults and no button gets a click listener.
        if (tags != null)
            for (int i = 0; i < ids.length; i++) {
                View button = v.findViewById(ids[i]);
                button.setOnClickListener(this);
                if (tags[i] < 0)
                    button.setVisibility(View.INVISIBLE);
                else if (tags[i] == 0) {
                    // A disabled button gets no tag; getBackgroundResId(0) returns 0, and a
                    // resource ID of 0 clears the background.
                    button.setEnabled(false);
                    button.setBackgroundResource(getBackgroundResId(tags[i]));
                } else {
                    // The int is boxed to Integer here, and onClick unboxes it back into the
                    // message's what value.
                    button.setTag(tags[i]);
                    button.setBackgroundResource(getBackgroundResId(tags[i]));
                }
            }

        return v;
    }

    /**
     * メッセージIDに対応するボタン背景を返します
     * 
     * @param msg
     * @return
     */
    private int getBackgroundResId(int msg) {
        // Message IDs with no case below, including 0, fall through to this 0.
        int returnID = 0;

        switch (msg) {
            case R.string.msg_onClick_Back:
                returnID = R.drawable.selector_btn_back;
                break;

            case R.string.msg_onClick_help:
                returnID = R.drawable.selector_btn_help;
                break;

            case R.string.msg_onClick_Record:
                returnID = R.drawable.selector_btn_record;
                break;

            case R.string.msg_onClick_Information:
                returnID = R.drawable.selector_btn_header_info;
                break;
            case R.string.msg_onClick_today:
                returnID = R.drawable.selector_btn_today;
                break;
            case R.string.msg_onClick_BasicSettings:
                returnID = R.drawable.selector_btn_setting;
                break;
            case R.string.msg_onClick_Ok:
                returnID = R.drawable.selector_btn_ok_circle;
                break;
        }
        return returnID;
    }

    @Override
    public void onClick(View v) {
        // Buttons given a message ID carry the Integer tag cast here; the null check turns clicks
        // after onDestroy into no-ops.
        if (mHandler != null)
            mHandler.sendEmptyMessage((Integer) v.getTag());
    }

    /**
     * Releases the handler and inflater; getView would then fail on the null inflater, so call
     * this only when the header is no longer needed.
     */
    public void onDestroy() {
        mHandler = null;
        mInflater = null;
    }

}
