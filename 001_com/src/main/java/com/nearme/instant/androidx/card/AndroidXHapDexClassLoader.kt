// Written from its callers: part of the bundled quick-app card client that the tree lacks.
package com.nearme.instant.androidx.card

import dalvik.system.DexClassLoader

/** Loads the card engine's dex (copied out of its APK) with the app's loader as parent. */
open class AndroidXHapDexClassLoader(dexPath: String, optimizedDirectory: String?, librarySearchPath: String?, parent: ClassLoader?) :
    DexClassLoader(dexPath, optimizedDirectory, librarySearchPath, parent)
