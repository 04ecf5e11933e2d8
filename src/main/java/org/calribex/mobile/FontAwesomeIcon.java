/*
 * TextView that draws its text in an icon font stored as a raw resource. The font is loaded once
 * per process into a static field that all instances share. Loading copies the raw resource to a
 * temporary file in the cache directory, builds the Typeface from that file, and then deletes the
 * file.
 */
package org.calribex.mobile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontAwesomeIcon extends TextView {
    static Typeface font;

    public FontAwesomeIcon(Context context) {
        super(context);
        // The layout editor skips font loading and shows the default typeface.
        if(!isInEditMode()) init(context);
    }

    public FontAwesomeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode()) init(context);
    }

    public FontAwesomeIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(!isInEditMode()) init(context);
    }

    private void init(Context context) {
        // Only the first view loads the font; if loading fails, font stays null and the next view
        // tries again.
        if(font == null) font = loadFontFromResource(context, R.raw.fontawesome);
        this.setTypeface(font);
    }

    private Typeface loadFontFromResource(Context context, int resource) {
        InputStream is = this.getResources().openRawResource(resource);
        // The current time in the name gives each copy its own path.
        String path = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";

        try {
            byte[] buffer = new byte[is.available()];
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
            for(int read; (read = is.read(buffer)) > 0; bos.write(buffer, 0, read));
            bos.close();

            Typeface font = Typeface.createFromFile(path);
            new File(path).delete();
            return font;
        } catch(IOException e) {
            // On an IO failure it returns null, and setTypeface(null) then uses the default
            // typeface.
            return null;
        }
    }
}
