// Stand-in for github.ankushsachdeva.emojicon.emoji.Emojicon (ankushsachdeva's emojicon library,
// not served by any registry): one emoji of the popup's grid, as the text it inserts.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {

    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
