// Stand-in for the support library's activity base (obfuscated name o): hands on to the framework Activity and its action bar.
package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class o extends Activity {

    // setSupportActionBar
    public void a(Toolbar toolbar) { setActionBar(toolbar); }

    public void setSupportActionBar(Toolbar toolbar) { setActionBar(toolbar); }

    // getDelegate
    public Delegate d() { return new Delegate(); }

    // supportInvalidateOptionsMenu
    public void e() { invalidateOptionsMenu(); }

    public FragmentManager getSupportFragmentManager() { return getFragmentManager(); }

    public class Delegate {
        // getSupportActionBar
        public SupportActionBar a() { return new SupportActionBar(); }
    }

    public class SupportActionBar {
        // setDisplayHomeAsUpEnabled
        public void a(boolean homeAsUp) { getActionBar().setDisplayHomeAsUpEnabled(homeAsUp); }
    }
}
