package garsatia.app.instant

/** A host's listener of the messages of its quick-app card, which the card's engine keeps while the card loads. */
interface CardMessageCallback
