// Stand-in for the support library's RecyclerView adapter (obfuscated name ci).
package android.support.v7.widget;

import android.view.ViewGroup;

public abstract class ci {

    // onCreateViewHolder
    public abstract de a(ViewGroup parent);

    // onBindViewHolder
    public abstract void a(de holder, int position);

    // getItemCount
    public abstract int a();
}
