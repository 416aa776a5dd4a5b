/*
 * Stand-in for the GreenDroid library's NormalActionBarItem, which no registry serves: a plain
 * action bar button.
 */
package greendroid.widget;

public class NormalActionBarItem extends ActionBarItem {
}
