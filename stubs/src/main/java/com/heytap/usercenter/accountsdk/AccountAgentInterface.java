// Stand-in for the vendor account SDK's agent interface, which can't be had: the type of a brand's own
// account agent that the SDK may register.
package com.heytap.usercenter.accountsdk;

public interface AccountAgentInterface {
}
