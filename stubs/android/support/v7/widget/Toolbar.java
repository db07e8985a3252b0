// Stand-in for the support library Toolbar: the framework Toolbar; a(menuRes) is inflateMenu.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(int menuRes) { inflateMenu(menuRes); }
}
