package teltavel.view

/** The change payload that marks a summary item whose text changed, so its holder updates in place. */
object SceneSupportListener
