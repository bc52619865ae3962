package fenrolia.dao

/** The decision database's second DAO type, which the database registers with no converters. */
interface DecisionTypeConverter
