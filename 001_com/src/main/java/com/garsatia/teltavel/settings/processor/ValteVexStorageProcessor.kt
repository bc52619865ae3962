package com.garsatia.teltavel.settings.processor

import app.brief.storage.ValteVexStorage
import com.garsatia.teltavel.settings.ValteVex
import transform.Processor

class ValteVexStorageProcessor(private val storage: ValteVexStorage) : Processor<ValteVex> {

    override fun process(data: List<ValteVex>): List<ValteVex> {

        val storeData = storage.readAllData()

        // Stored state overrides only isEnabled, matched by the type's id; switches that are
        // absent from storage keep their incoming value, and stored entries with no match in data
        // are dropped.
        return data.map { switch ->
            // Update the switch status based on the stored data. We need to check if the switch exists in the storeData list.
            val storedSwitch = storeData.find { it.switch.id == switch.switch.id }
            if (storedSwitch != null) {
                switch.copy(isEnabled = storedSwitch.isEnabled)
            } else {
                switch
            }
        }
    }
}
