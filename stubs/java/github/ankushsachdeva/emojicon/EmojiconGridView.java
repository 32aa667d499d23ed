// Stand-in for github.ankushsachdeva.emojicon.EmojiconGridView (ankushsachdeva's emojicon library,
// not served by any registry): the grid of emoji inside EmojiconsPopup. A click on a cell hands
// that emoji to the OnEmojiconClickedListener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private OnEmojiconClickedListener onEmojiconClickedListener;

    public EmojiconGridView(Context context, final String[] emojis) {
        super(context);
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, 0, emojis) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(24);
                cell.setText(getItem(position));
                return cell;
            }
        });
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(new Emojicon(emojis[position]));
                }
            }
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }
}
