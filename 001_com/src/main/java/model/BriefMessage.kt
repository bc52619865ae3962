package model

/** One message of a brief request: who speaks (ROLE's value) and what. */
data class BriefMessage(val role: String, val content: String)
