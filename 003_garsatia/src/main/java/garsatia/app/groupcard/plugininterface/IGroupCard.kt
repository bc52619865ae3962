package garsatia.app.groupcard.plugininterface

import garsatia.app.Card

/** The group card that the plug-in creates for the host; the host drives it like its other cards. */
interface IGroupCard : Card
