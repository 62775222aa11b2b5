/*
 * Holds one attribute row's text and its drawable resource id.
 */
package dorlelia.timetracker;

class Item {
  public final String content;
  public final int icon;

  Item(String text, int icon) {
    this.content = text;
    this.icon = icon;
  }
}
