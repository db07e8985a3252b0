// Stand-in for the support library LinearLayoutManager: the RecyclerView stand-in is always a vertical list.
package android.support.v7.widget;

public class LinearLayoutManager {

    public void e() { }
}
