// Stand-in for the DeepThinker SDK's service connection, which can't be had: the vendor OS's habit service is absent here, so nothing connects.
package com.oplus.deepthinker.sdk.app;

public class ClientConnection {
}
