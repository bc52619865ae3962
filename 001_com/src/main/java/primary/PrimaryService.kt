package primary

/**
 * The app's basic component service; UmsApplication binds it in its Koin base module.
 */
interface PrimaryService
