package androidx.media3.exoplayer

import com.nearme.instant.xcard.ICardMessageCallback
import garsatia.app.instant.engine.InstantCardEngine

/** The quick-app card's message callback of an engine: it stands for the host's callback that the engine keeps. */
internal class CardMessageCallback(val engine: InstantCardEngine) : ICardMessageCallback
