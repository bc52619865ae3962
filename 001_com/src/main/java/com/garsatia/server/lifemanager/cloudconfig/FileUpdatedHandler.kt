/*
 * Function adapter that hands each delivered config file to its file updater.
 */
package com.garsatia.server.lifemanager.cloudconfig

import app.update.FileUpdater
import java.io.File

class FileUpdatedHandler(private val fileUpdater: FileUpdater) : (File) -> Unit {
    override fun invoke(file: File) {
        fileUpdater.onFileUpdated(file)
    }
}
