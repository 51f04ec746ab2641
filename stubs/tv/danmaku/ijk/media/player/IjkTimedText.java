// Stand-in for ijkplayer's IjkTimedText (a native renderer, not rebuilt): one subtitle line.
package tv.danmaku.ijk.media.player;

public class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
