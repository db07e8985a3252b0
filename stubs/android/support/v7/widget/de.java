// Stand-in for the support library's RecyclerView view holder (obfuscated name de).
package android.support.v7.widget;

import android.view.View;

public class de {

    public final View itemView;

    public de(View itemView) { this.itemView = itemView; }
}
