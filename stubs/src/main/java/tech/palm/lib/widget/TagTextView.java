/*
 * Size, colour and background setters do nothing; any tagsIndex other than TAGS_INDEX_AT_END puts
 * the tags first.
 */
package tech.palm.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/** Stand-in for the host library's tag text view: shows the tags in brackets before or after the content. */
public class TagTextView extends TextView {
    public static final int TAGS_INDEX_AT_START = 0;
    public static final int TAGS_INDEX_AT_END = 1;
    private int tagsIndex = TAGS_INDEX_AT_START;

    public TagTextView(Context context) {
        super(context);
    }

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTagsIndex(int index) {
        tagsIndex = index;
    }

    public void setTagTextSize(int size) {
    }

    public void setTagTextColor(int color) {
    }

    public void setTagsBackgroundStyle(int style) {
    }

    public void setSingleTagAndContent(String tag, String content) {
        setText(tagsIndex == TAGS_INDEX_AT_END ? content + " [" + tag + "]" : "[" + tag + "] " + content);
    }

    public void setMultiTagAndContent(List<String> tags, String content) {
        StringBuilder sb = new StringBuilder();
        for (String t : tags) {
            sb.append('[').append(t).append(']');
        }
        setText(tagsIndex == TAGS_INDEX_AT_END ? content + " " + sb : sb + " " + content);
    }
}
