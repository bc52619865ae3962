/*
 * Binder stub for IHeadsetInterface that adds no members of its own.
 */
package com.oplus.garsatia.ums.headset

import com.oplus.pantanal.ms.headset.IHeadsetInterface

class HeadsetInterfaceStub : IHeadsetInterface.Stub()
