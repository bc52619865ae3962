package settingsui

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that colour the system bars themselves (the AI settings screen).
 */
open class SystemBarActivity : AppCompatActivity()
