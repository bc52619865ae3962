package userpolicy

/**
 * The parameters that a user policy hands on with an intent; they are only carried along and
 * printed, never read member by member.
 */
class BusinessItem
