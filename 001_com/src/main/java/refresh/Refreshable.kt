package refresh

/**
 * A card view that can refresh its content in place; the brief's view loader keeps the one that a
 * card's view creation hands back on the card's BizViewData.
 */
interface Refreshable
