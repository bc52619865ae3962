// Written from its callers: the account SDK's extension that tells its sign-in whether it may show its
// page.
package com.calnotec

import com.heytap.usercenter.accountsdk.AccountSdkExtension

class AccountExtension(@JvmField val isShowPage: Boolean) : AccountSdkExtension()
