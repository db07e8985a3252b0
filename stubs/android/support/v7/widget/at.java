// Stand-in for the support library's item animator (obfuscated name at): animates nothing.
package android.support.v7.widget;

public class at { }
