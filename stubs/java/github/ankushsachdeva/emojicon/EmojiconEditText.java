// Stand-in for github.ankushsachdeva.emojicon.EmojiconEditText (ankushsachdeva's emojicon library,
// not served by any registry): the message field of the chat layouts. Emoji are plain Unicode
// text, so a plain EditText shows them.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
