/*
 * Holds one compile-time int constant, which javac inlines wherever it is read.
 */
package androidx.lifecycle.runtime;

public final class R$id {
   public static final int view_tree_lifecycle_owner = 2131296960;
}
