/*
 * Stand-in for net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher, whose native library
 * does not load on a JVM): the cursor of android.database.sqlite under SQLCipher's name.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
