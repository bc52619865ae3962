/*
 * Click handler: any tapped view starts the permission manager's guide or privacy activity with
 * the stored context.
 */
package garsatia.appplugin.groupcard

import android.content.Context
import android.view.View
import app.groupcard.permission.GroupCardPermissionManager

internal class GuideOrPrivacyClick(
  private val context: Context,
) : (View) -> Unit {
  override fun invoke(it: View) {
    GroupCardPermissionManager.getInstance().startGuideOrPrivacyActivity(context)
  }
}
