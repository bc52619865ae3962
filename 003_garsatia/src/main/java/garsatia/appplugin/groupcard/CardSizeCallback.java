/*
 * Callback that reports a card's new width and height, its corner radius, and updates to its
 * children.
 */
package garsatia.appplugin.groupcard;

public interface CardSizeCallback {
    void onSizeChanged(float width, float height);

    void onRadiusChanged(float radius);

    void onChildUpdated(String id, int index, float radius);
}
