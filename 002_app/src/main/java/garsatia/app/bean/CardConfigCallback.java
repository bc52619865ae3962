/*
 * A listener handed a CardConfigsData whenever card configuration changes.
 */
package garsatia.app.bean;

public interface CardConfigCallback {
    void onCardConfigChanged(CardConfigsData cardConfigsData);
}
