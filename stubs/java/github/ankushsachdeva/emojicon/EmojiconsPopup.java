// Stand-in for github.ankushsachdeva.emojicon.EmojiconsPopup (ankushsachdeva's emojicon library,
// not served by any registry): a PopupWindow that takes the soft keyboard's place at the bottom of
// the screen and shows a backspace key over a grid of the Unicode emoticons (U+1F600..U+1F64F).
// The keyboard is measured from the root view: the part of the window the visible display frame
// leaves uncovered at the bottom.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

public class EmojiconsPopup extends PopupWindow {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    private static final int FIRST_EMOJI = 0x1F600;
    private static final int LAST_EMOJI = 0x1F64F;

    private final View rootView;
    private final EmojiconGridView gridView;
    private final float density;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private boolean keyBoardOpen;
    private boolean pendingOpen;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        density = context.getResources().getDisplayMetrics().density;

        String[] emojis = new String[LAST_EMOJI - FIRST_EMOJI + 1];
        for (int i = 0; i < emojis.length; i++) {
            emojis[i] = new String(Character.toChars(FIRST_EMOJI + i));
        }

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);

        gridView = new EmojiconGridView(context, emojis);
        content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(content);
        // Until the keyboard has been measured the popup takes a typical keyboard height.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * density));
    }

    /**
     * Follows the root view's layouts: when the visible frame leaves more than 100dp uncovered at
     * the bottom, the keyboard is open and the popup takes its height; a popup waiting in
     * showAtBottomPending is shown then.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                rootView.getWindowVisibleDisplayFrame(visible);
                int keyBoardHeight = rootView.getRootView().getHeight() - visible.bottom;
                if (keyBoardHeight > 100 * density) {
                    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                    setHeight(keyBoardHeight);
                    if (!keyBoardOpen) {
                        keyBoardOpen = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyBoardHeight);
                        }
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                } else if (keyBoardOpen) {
                    keyBoardOpen = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Shows the popup now if the keyboard is open, else as soon as the keyboard has opened and
     * been measured.
     */
    public void showAtBottomPending() {
        if (keyBoardOpen) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }
}
