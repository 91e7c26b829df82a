/*
 * Lets a viewer type a chat message in a live room and sends it to the room's group conversation.
 * The host must be a HostLiveActivity. show() opens the dialog and asks for the soft keyboard 200
 * ms later. The Enter key or the confirm image runs trySend(), which rejects empty text and text
 * containing a word from the stored banned-word list, then calls sendChatMessage(). That method
 * builds a message from a text element plus a JSON custom string and sends it. On success the line
 * is appended to the host activity's chat, and either outcome restores the activity's controls and
 * closes the dialog.
 */
package com.brabefen.mrstudio.activity2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brabefen.ahstudio.R;
import com.brabefen.mrstudio.activity.HostLiveActivity;
import com.brabefen.mrstudio.config.PreferencesManager;
import com.brabefen.mrstudio.ilive.model.LiveRoomState;
import com.brabefen.mrstudio.ilive.session.UserSession;
import com.brabefen.mrstudio.model.Option;
import com.brabefen.mrstudio.model.User;
import com.brabefen.mrstudio.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatInputDialogFragment extends DialogFragment implements OnClickListener {

    /**
     * Shared by the key handler, trySend(), the dismiss listener and the delayed keyboard task in
     * show().
     */
    private EditText inputText;
    private ImageView confirmButton;
    private InputMethodManager inputMethodManager;
    /**
     * Used for showOperateLayout() and addChatMessage() after a send and on dismiss.
     */
    private HostLiveActivity hostActivity;

    /**
     * onCreateView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails with ClassCastException if this fragment is shown from any activity other
        // than HostLiveActivity.
        hostActivity = (HostLiveActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = inflater.inflate(R.layout.dialog_live_chat, null);
        inputText = (EditText) layout.findViewById(R.id.input_message);
        // Acts only on ACTION_UP, so one Enter press sends once instead of on both down and up;
        // other keys return false and keep their normal editing behaviour.
        inputText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        // Prepare to send message if enter is pressed.
                        case KeyEvent.KEYCODE_ENTER:
                            trySend();
                            handled = true;
                            break;
                    }
                }
                return handled;
            }
        });
        confirmButton = (ImageView) layout.findViewById(R.id.confrim_btn);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trySend();
            }
        });
        // Kept in a field because trySend() and the dismiss listener both use it to hide the
        // keyboard.
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        builder.setView(layout);
        builder.create();
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible and no
        // dialog frame shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        inputText.requestFocus();
        inputText.setText("");
        // Clearing these two flags lets the EditText inside the dialog window take focus and
        // receive IME input.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The keyboard starts hidden until the timer in show() requests it; ADJUST_RESIZE shrinks
        // the window so the bottom-docked input stays above the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return layout;
    }

    @Override
    public void onClick(View v) {

    }

    // Dock the dialog at the bottom, full width, without dimming
    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        // getDialog() returns null when the fragment is not shown as a dialog; in that case no
        // window settings are applied.
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.dimAmount = 0.0f;
            window.setAttributes(windowParams);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Closing the dialog in any way, including a touch outside, calls showOperateLayout() on the
            // host activity and hides the keyboard.
            getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface arg0) {
                    hostActivity.showOperateLayout();
                    inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            });
        }
    }

    // try send message
    private void trySend() {
        // Only zero-length text is rejected here; text made only of spaces passes on to the
        // banned-word check and is sent.
        if (!TextUtils.isEmpty(inputText.getText())) {
            // The banned words are a JSON array of strings saved under the same key in a
            // preferences file of the same name. If nothing is saved, getString yields null and
            // Gson returns null, so the loop below is skipped.
            SharedPreferences sp = PreferencesManager.getInstance().getPreferences("forbindden_words");
            String finalWords = sp.getString("forbindden_words", null);
            Type type = new TypeToken<List<String>>() {
            }.getType();
            List<String> finalWeb = (List<String>) new Gson().fromJson(finalWords, type);
            boolean flag = false;
            // The check is a case-sensitive substring match. With the list ["ab"], the text "xaby"
            // matches, the input is cleared and the scan stops at the first hit.
            for (int i = 0; finalWeb != null && i < finalWeb.size(); i++) {
                if (inputText.getText().toString().contains(finalWeb.get(i))) {
                    flag = true;
                    inputText.setText("");
                    break;
                }
            }
            if (!flag) {
                // "" + Editable turns the typed text into a String. The nickname comes from the
                // current session.
                sendChatMessage("" + inputText.getText(), UserSession.getInstance().getNickName());
                inputMethodManager.showSoftInput(inputText, InputMethodManager.SHOW_FORCED);
                inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            } else {
                ToastHelper.showMessage("聊天内容包含敏感词汇");
            }
        } else {
            ToastHelper.showMessage("不能输入为空");
        }
    }


    /**
     * show
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The Timer fires once, 200 ms later, on its own background thread. Cancelling inside
        // run() ends that thread. The null check covers a view that has not been created yet.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                if (inputText != null) {
                    InputMethodManager inputManager = (InputMethodManager) inputText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(inputText, 0);
                }
            }
        }, 200);
    }

    /*
    Send chatting data
	 */
    public void sendChatMessage(final String content, final String nickName) {
        // Empty content returns silently, with no toast.
        if (content.length() == 0)
            return;
        try {
            // The limit counts UTF-8 bytes, not characters. 160 ASCII letters pass, but 60 CJK
            // characters at 3 bytes each make 180 bytes and are rejected.
            if (content.getBytes("utf8").length > 160) {
                Toast.makeText(getActivity(), "input message too long", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        User user = User.getCurrent();
        // With no current user, the level is sent as "0".
        String level = "0";
        if (user != null) {
            level = user.getLevel() + "";
        }
        JSONObject json = new JSONObject();
        try {
            // The custom string carries isHost "0", type "1", a nickname (the argument, or the
            // session nickname when it is empty) and userLevel, all as strings.
            json.put("isHost", "0");
            json.put("type", "1");
            json.put("nickName", TextUtils.isEmpty(nickName) ? UserSession.getInstance().getNickName() : nickName);
            json.put("userLevel", level);
        } catch (JSONException e) {
            // Never reach here
            e.printStackTrace();
        }
        String customData = json.toString();
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText(content);
        timMessage.setCustomStr(customData);
        // A non-zero return means the element was not attached; the method returns without
        // sending, and the dialog stays open with its text.
        if (timMessage.addElement(text) != 0) {
            return;
        }
        // The group conversation is looked up by the room id held in LiveRoomState, so that id
        // must be set before a message is sent.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, LiveRoomState.getChatRoomId());
        // Both outcomes call showOperateLayout() and dismiss(). On error the typed text stays and a toast is
        // shown; on success the input is cleared.
        conversation.sendMessage(timMessage, new TIMValueCallBack() {

            @Override
            public void onSuccess(Object arg0) {
                onSentMessage((TIMMessage) arg0);
            }

            @Override
            public void onError(int error_code, String error_string) {
                hostActivity.showOperateLayout();
                dismiss();
                ToastHelper.showMessage("没有发言权限，请联系管理员！");
            }

            // Builds one Option per element of msg, with the typed content as label and a display
            // name as key, and hands it to the host activity. The message built above has a single
            // text element, so one chat line is added.
            public void onSentMessage(TIMMessage msg) {
                hostActivity.showOperateLayout();
                inputText.setText("");
                dismiss();
                Option chatItem = new Option();
                for (int i = 0; i < msg.getElementCount(); ++i) {
                    TIMTextElem textElem = (TIMTextElem) msg.getElement(0);
                    if (msg.isSelf()) {
                        if (hostActivity != null) {
                            chatItem.setLabel(content);
                            chatItem.setKey(TextUtils.isEmpty(nickName) ? UserSession.getInstance().getNickName() : nickName);
                            hostActivity.addChatMessage(chatItem);
                        }
                    } else {
                        String name;
                        // For another sender, the profile nickname is preferred and the raw sender
                        // id is the fallback.
                        TIMUserProfile profile = msg.getSenderProfile();
                        if (profile != null) {
                            name = profile.getNickName();
                        } else {
                            name = msg.getSender();
                        }
                        if (hostActivity != null) {
                            chatItem.setLabel(content);
                            chatItem.setKey(name);
                            hostActivity.addChatMessage(chatItem);
                        }
                    }
                }
            }
        });
    }


}
